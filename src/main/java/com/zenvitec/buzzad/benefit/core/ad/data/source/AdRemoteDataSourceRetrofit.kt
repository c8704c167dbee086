/*
 * Fetches ads from the campaign HTTP service and turns the response into an AdResult. fetchAds
 * builds a flat string parameter map from the injected context, the app id and the AdRequest, then
 * sends it on the io scheduler. On the main thread, ResponseMapper takes the response and fails
 * the Single when it carries no result.
 */
package com.zenvitec.buzzad.benefit.core.ad.data.source

import android.content.Context
import com.zenvitec.buzzad.benefit.core.ad.domain.model.AdRequest
import com.zenvitec.buzzad.benefit.core.ad.domain.model.AdResponse
import com.zenvitec.buzzad.benefit.core.ad.domain.model.AdResult
import com.zenvitec.buzzad.benefit.core.network.ApiException
import com.zenvitec.buzzad.benefit.core.network.CampaignHttpClient
import com.zenvitec.buzzad.benefit.core.network.ParamsBuilder
import com.zenvitec.lib.BuzzLog
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import retrofit2.Retrofit

class AdRemoteDataSourceRetrofit @Inject constructor(
    private val context: Context,
    private val appId: String,
    private val retrofit: Retrofit
) : AdDataSource {

    /**
     * Optional fields come first: the anonymous flag and the size are added only when set, so a
     * non-anonymous request without a size sends neither key.
     */
    private fun buildParams(context: Context, appId: String, request: AdRequest): Map<String, String> {
        val paramsBuilder = ParamsBuilder(context)

        if (request.isAnonymous) {
            paramsBuilder.add(ParamsBuilder.Key.Anonymous, "true")
            BuzzLog.d("AdRequest", "Request ads anonymously")
        }
        request.size?.let {
            paramsBuilder.add(ParamsBuilder.Key.Size, it.toString())
        }

        // Keys added without a value are left for ParamsBuilder to fill in. The user profile,
        // paging key, revenue types and CPS category go through the same builder before compact
        // and build produce the final map.
        return paramsBuilder
            .add(ParamsBuilder.Key.OsVersion)
            .add(ParamsBuilder.Key.UserAgent)
            .add(ParamsBuilder.Key.AppId, appId)
            .add(ParamsBuilder.Key.UnitId, request.unitId)
            .add(ParamsBuilder.Key.SdkVersion)
            .add(ParamsBuilder.Key.Locale)
            .add(ParamsBuilder.Key.TimeZone)
            .add(ParamsBuilder.Key.DeviceName)
            .add(ParamsBuilder.Key.Types, request.supportedTypes)
            .add(ParamsBuilder.Key.MccMnc)
            .add(ParamsBuilder.Key.NetworkType)
            .userProfile(request.userProfile)
            .pagingKey(request.pagingKey)
            .add(ParamsBuilder.Key.RevenueTypes, request.revenueTypes)
            .add(ParamsBuilder.Key.CpsCategory, request.cpsCategory)
            .compact()
            .build()
    }

    override fun fetchAds(adRequest: AdRequest): Single<AdResult> =
        retrofit.create(CampaignHttpClient::class.java)
            .requestAds(buildParams(context, appId, adRequest))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap(ResponseMapper)

    companion object {
        // This is a stateless singleton, so one instance serves every fetch.
        private object ResponseMapper : Function<AdResponse, Single<AdResult>> {
            private class ResultSubscriber(private val response: AdResponse) :
                SingleOnSubscribe<AdResult> {

                override fun subscribe(emitter: SingleEmitter<AdResult>) {
                    // A response without a result body becomes a SERVER_ERROR ApiException rather
                    // than an empty AdResult; otherwise its ads and paging key are passed into the
                    // AdResult.
                    if (response.result == null) {
                        emitter.onError(ApiException(ApiException.ErrorType.SERVER_ERROR))
                    } else {
                        emitter.onSuccess(AdResult(response.result.ads, response.result.pagingKey))
                    }
                }
            }

            override fun apply(response: AdResponse): Single<AdResult> =
                Single.create(ResultSubscriber(response))
        }
    }
}
