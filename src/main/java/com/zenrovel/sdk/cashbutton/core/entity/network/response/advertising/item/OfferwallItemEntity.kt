/*
 * Holds one offerwall advertisement as plain values; every field has a default, so an instance can
 * be built from partial data.
 */
package com.zenrovel.sdk.cashbutton.core.entity.network.response.advertising.item

import com.zenrovel.sdk.cashbutton.core.entity.base.OfferwallJourneyType
import com.zenrovel.sdk.cashbutton.core.entity.base.OfferwallSectionType

/**
 * Only the last four fields are var, so section and journey data can be reassigned after
 * construction while the rest stay fixed.
 */
data class OfferwallItemEntity(
    val advertiseID: String = "",
    val productID: String = "",
    val title: String = "",
    val iconUrl: String = "",
    val state: Int = 0,
    val userGuide: String = "",
    val actionName: String = "",
    val reward: Int = 0,
    val packageName: String = "",
    var journeyState: OfferwallJourneyType = OfferwallJourneyType.NONE,
    var sectionCode: OfferwallSectionType = OfferwallSectionType.SECTION_ETC,
    var sectionName: String = "",
    var sectionOfferwallCount: Int = 0
)
