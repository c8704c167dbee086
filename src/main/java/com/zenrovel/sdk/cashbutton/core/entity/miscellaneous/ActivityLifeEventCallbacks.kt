package com.zenrovel.sdk.cashbutton.core.entity.miscellaneous

import android.app.Application

/** Activity lifecycle events that CashButtonConfig hands on to the attached cash button layout. */
internal interface ActivityLifeEventCallbacks : Application.ActivityLifecycleCallbacks
