// Stand-in for the BuzzAdBenefit SDK (not served by any registry): where the shopping (CPS) categories come from.
package com.zenvitec.buzzad.benefit.core.ad.data.source

import io.reactivex.Single

interface CpsCategoryDataSource {
    fun fetchCpsCategories(): Single<List<String>>
}
