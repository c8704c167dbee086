// Stand-in for the BuzzAdBenefit SDK (not served by any registry): one request to the ad server (GET v3/ads).
package com.zenvitec.buzzad.benefit.core.ad.domain.model

import com.zenvitec.buzzad.benefit.core.models.UserProfile

class AdRequest private constructor(builder: Builder) {
    val unitId = builder.unitId
    val supportedTypes = builder.supportedTypes
    val userProfile = builder.userProfile
    val size = builder.size
    val pagingKey = builder.pagingKey
    val isAnonymous = builder.isAnonymous
    val revenueTypes = builder.revenueTypes
    val cpsCategory = builder.cpsCategory

    class Builder(val unitId: String, val supportedTypes: List<String>, val userProfile: UserProfile?) {
        var size: Int? = null; private set
        var pagingKey: String? = null; private set
        var isAnonymous = false; private set
        var revenueTypes: List<String>? = null; private set
        var cpsCategory: String? = null; private set

        fun size(value: Int?) = apply { size = value }
        fun pagingKey(value: String?) = apply { pagingKey = value }
        fun isAnonymous(value: Boolean) = apply { isAnonymous = value }
        fun revenueTypes(value: List<String>?) = apply { revenueTypes = value }
        fun cpsCategory(value: String?) = apply { cpsCategory = value }
        fun build() = AdRequest(this)
    }
}
