// Stand-in for the BuzzAdBenefit SDK (not served by any registry): what a feed asks the ad server for.
package com.zenvitec.buzzad.benefit.core.ad

class AdRequestParams(
    val unitId: String,
    val supportedTypes: List<String>,
    val isAnonymous: Boolean = false,
    val size: Int? = null,
    val pagingKey: String? = null,
    val revenueTypes: List<String>? = null,
    val cpsCategory: String? = null
)
