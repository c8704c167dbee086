/*
 * Builds a Single that makes sure a session exists before asking the ad repository for ads. A
 * first step decides whether the session request can be skipped. Any error from that step only
 * routes the chain into the session request. A failed session request is forgiven for anonymous
 * requests and passed on otherwise. Work starts on the io scheduler and results arrive on the main
 * thread.
 */
package com.zenvitec.buzzad.benefit.core.ad

import com.zenvitec.buzzad.benefit.core.ad.domain.model.AdRequest
import com.zenvitec.buzzad.benefit.core.ad.domain.model.AdResult
import com.zenvitec.buzzad.benefit.core.ad.domain.repository.AdRepository
import com.zenvitec.buzzad.benefit.core.auth.BuzzAdSessionRepository
import com.zenvitec.buzzad.benefit.core.network.ApiException
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class FetchAdUseCase @Inject constructor(
    private val adRepository: AdRepository,
    private val buzzAdSessionRepository: BuzzAdSessionRepository
) {
    fun fetchAds(adRequestParams: AdRequestParams): Single<AdResult> =
        Single.create<String> {
            // Anonymous requests without a known user skip the session request
            if (adRequestParams.isAnonymous && buzzAdSessionRepository.getUserProfile()?.userId == null) {
                it.onSuccess("")
            } else {
                // This error never reaches the subscriber, because the onErrorResumeNext below
                // turns it into a session request.
                it.onError(ApiException("UserProfile is Required."))
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorResumeNext {
                buzzAdSessionRepository.requestSession(buzzAdSessionRepository.getUserProfile())
                    .onErrorResumeNext { t: Throwable ->
                        if (adRequestParams.isAnonymous) {
                            // For example, an anonymous request whose user has an id still asks
                            // for a session, but if that fails, ads are fetched anyway.
                            Single.just("")
                        } else {
                            Single.error(t)
                        }
                    }
            }
            .flatMap {
                // The user profile is read here, after any session request, rather than being
                // captured earlier.
                adRepository.fetchAds(
                    AdRequest.Builder(adRequestParams.unitId, adRequestParams.supportedTypes, buzzAdSessionRepository.getUserProfile())
                        .size(adRequestParams.size)
                        .pagingKey(adRequestParams.pagingKey)
                        .isAnonymous(adRequestParams.isAnonymous)
                        .revenueTypes(adRequestParams.revenueTypes)
                        .cpsCategory(adRequestParams.cpsCategory)
                        .build()
                )
            }
}
