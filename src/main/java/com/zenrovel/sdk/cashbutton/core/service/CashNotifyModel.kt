/*
 * Carries a context and notification settings; allowNotify defaults to false and both drawable IDs
 * to 0.
 */
package com.zenrovel.sdk.cashbutton.core.service

import android.content.Context
import androidx.annotation.DrawableRes

data class CashNotifyModel(
    val context: Context,
    val allowNotify: Boolean = false,
    val name: String? = null,
    @DrawableRes val appIconResourceId: Int = 0,
    @DrawableRes val statusIconResourceId: Int = 0,
)
