// Stand-in for the BuzzAdBenefit SDK (not served by any registry): a source of ads for the repository.
package com.zenvitec.buzzad.benefit.core.ad.data.source

import com.zenvitec.buzzad.benefit.core.ad.domain.model.AdRequest
import com.zenvitec.buzzad.benefit.core.ad.domain.model.AdResult

import io.reactivex.Single

interface AdDataSource {
    fun fetchAds(adRequest: AdRequest): Single<AdResult>
}
