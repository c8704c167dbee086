// Stand-in for the BuzzAdBenefit SDK (not served by any registry): the shopping (CPS) categories the feed filters by.
package com.zenvitec.buzzad.benefit.core.ad.domain.repository

import io.reactivex.Single

interface CpsCategoryRepository {
    fun fetchCpsCategories(): Single<List<String>>
}
