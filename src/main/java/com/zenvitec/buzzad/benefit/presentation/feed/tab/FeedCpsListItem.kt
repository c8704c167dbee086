/*
 * Models one row of a CPS feed list, with a builder that gives each row exactly one kind of
 * content. getViewType maps the set fields to an ordinal of Type by a fixed priority, so the enum
 * order is part of the values a list adapter receives.
 */
package com.zenvitec.buzzad.benefit.presentation.feed.tab

import com.zenvitec.buzzad.benefit.core.ad.AdRevenueType
import com.zenvitec.buzzad.benefit.core.models.CreativeSdk
import com.zenvitec.buzzad.benefit.presentation.nativead.NativeAd

class FeedCpsListItem(
    val nativeAd: NativeAd? = null,
    val categories: MutableList<String>? = null,
    val showSpotlighted: Boolean? = null,
    val sort: Boolean? = null,
    val showPrivacyPolicy: Boolean = false
) {

    /**
     * Priority is nativeAd, then categories, spotlighted, sort and privacy policy, else AD. For
     * example, categories set together with sort true gives FILTER (ordinal 2).
     */
    fun getViewType(): Int {
        // Every path under a non-null nativeAd returns AD, whatever its revenue type or creative.
        if (nativeAd != null) {
            return if (AdRevenueType.CPS == AdRevenueType.getAdRevenueTypeFromName(nativeAd.ad.revenueType)) {
                Type.AD.ordinal
            } else {
                if ((nativeAd.ad.getCreative() is CreativeSdk)) {
                    Type.AD.ordinal
                } else {
                    Type.AD.ordinal
                }
            }
        }
        return if (categories != null) {
            Type.FILTER.ordinal
        } else if (showSpotlighted == true) {
            Type.SPOTLIGHTED.ordinal
        } else if (sort == true) {
            Type.SORT.ordinal
        } else if (showPrivacyPolicy) {
            Type.PRIVACY_POLICY.ordinal
        } else {
            Type.AD.ordinal
        }
    }

    enum class Type {
        AD, SPOTLIGHTED, FILTER, SORT, PRIVACY_POLICY
    }

    class Builder() {
        private var nativeAd: NativeAd? = null

        private var categories: MutableList<String>? = null
        private var showSpotlighted: Boolean? = null
        private var sort: Boolean? = null

        /**
         * Each setter calls this first, so only the most recently chosen content survives. For
         * example, nativeAd(ad) followed by sort() builds a SORT row with no ad.
         */
        private fun reset() {
            nativeAd = null
            categories = null
            showSpotlighted = null
            sort = null
        }

        fun nativeAd(nativeAd: NativeAd): Builder {
            reset()
            this.nativeAd = nativeAd
            return this
        }

        fun categories(categories: MutableList<String>): Builder {
            reset()
            this.categories = categories
            return this
        }

        fun showSpotlighted(): Builder {
            reset()
            this.showSpotlighted = true
            return this
        }

        fun sort(): Builder {
            reset()
            this.sort = true
            return this
        }

        fun build(): FeedCpsListItem {
            if (nativeAd == null &&
                categories == null &&
                showSpotlighted == null &&
                sort == null
            ) {
                throw IllegalArgumentException("cannot build without any data")
            }
            // showPrivacyPolicy is not passed, so built items keep its default of false.
            return FeedCpsListItem(nativeAd, categories, showSpotlighted, sort)
        }
    }
}
