/*
 * Retrofit service with two GET endpoints, relative to the client's base URL, each returning an
 * RxJava Single: an ads request whose query string is built from the given map, and a list of
 * shopping category strings.
 */
package com.zenvitec.buzzad.benefit.core.network

import com.zenvitec.buzzad.benefit.core.ad.domain.model.AdResponse

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.QueryMap

interface CampaignHttpClient {
    @GET("v3/ads")
    fun requestAds(@QueryMap params: Map<String, String>): Single<AdResponse>

    @GET("shopping/categories/")
    fun getCpsCategories(): Single<List<String>>
}
