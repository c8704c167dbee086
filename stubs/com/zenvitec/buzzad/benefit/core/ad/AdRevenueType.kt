// Stand-in for the BuzzAdBenefit SDK (not served by any registry): how an ad pays; the ad server names it.
package com.zenvitec.buzzad.benefit.core.ad

enum class AdRevenueType {
    CPA, CPC, CPM, CPS;

    companion object {
        fun getAdRevenueTypeFromName(name: String?): AdRevenueType? = values().firstOrNull { it.name.equals(name, ignoreCase = true) }
    }
}
