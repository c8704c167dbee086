package com.zenrovel.sdk.cashbutton.core.entity.settings

/** Server maintenance notice: shown while the reward service is inspecting. */
internal data class InspectionSetting(val title: String, val message: String)
