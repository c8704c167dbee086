/*
 * Models one row of the main feed list and derives its view type, an ordinal of Type, from the
 * content the row carries.
 */
package com.zenvitec.buzzad.benefit.presentation.feed.tab

import com.zenvitec.buzzad.benefit.core.ad.AdRevenueType
import com.zenvitec.buzzad.benefit.core.models.CreativeSdk
import com.zenvitec.buzzad.benefit.presentation.article.NativeArticle
import com.zenvitec.buzzad.benefit.presentation.nativead.NativeAd

class FeedListItem(
    val nativeAd: NativeAd? = null,
    val nativeArticle: NativeArticle? = null,
    val categories: MutableList<String>? = null,
    val showPrivacyPolicy: Boolean = false
) {
    /**
     * Recomputed on each read. An article wins first, then an ad classed as CPS by its revenue
     * type, then an ad with an SDK creative, then any other ad. With neither ad nor article,
     * categories give FILTER, then privacy policy, else AD (ordinal 0).
     */
    val viewType: Int
        get() =
            if (nativeArticle != null) {
                Type.ARTICLE.ordinal
            } else {
                if (nativeAd != null) {
                    if (AdRevenueType.CPS == AdRevenueType.getAdRevenueTypeFromName(nativeAd.ad.revenueType)) {
                        Type.CPS.ordinal
                    } else {
                        if ((nativeAd.ad.creative is CreativeSdk)) {
                            Type.SDK.ordinal
                        } else {
                            Type.AD.ordinal
                        }
                    }
                } else {
                    if (categories != null) {
                        Type.FILTER.ordinal
                    } else if (showPrivacyPolicy) {
                        Type.PRIVACY_POLICY.ordinal
                    } else {
                        Type.AD.ordinal
                    }
                }
            }

    /**
     * Reordering these entries changes every viewType value.
     */
    enum class Type {
        AD, CPS, ARTICLE, SDK, FILTER, PRIVACY_POLICY
    }
}
