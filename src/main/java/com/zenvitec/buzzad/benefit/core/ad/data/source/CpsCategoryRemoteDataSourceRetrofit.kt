/*
 * Fetches the CPS category list from the campaign HTTP service and fails if the request takes more
 * than five seconds.
 */
package com.zenvitec.buzzad.benefit.core.ad.data.source

import com.zenvitec.buzzad.benefit.core.network.CampaignHttpClient
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import retrofit2.Retrofit

class CpsCategoryRemoteDataSourceRetrofit @Inject constructor(
    private val retrofit: Retrofit
) : CpsCategoryDataSource {
    override fun fetchCpsCategories(): Single<List<String>> {
        // Requests run on io, and the list, or any error including the timeout, arrives on the
        // main thread.
        return retrofit.create(CampaignHttpClient::class.java).getCpsCategories()
            .timeout(5000, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
