/*
 * Exposes CPS category fetching as a callable use case, returning the repository's Single
 * unchanged, so scheduling and errors are whatever the repository applies.
 */
package com.zenvitec.buzzad.benefit.core.ad

import com.zenvitec.buzzad.benefit.core.ad.domain.repository.CpsCategoryRepository
import io.reactivex.Single
import javax.inject.Inject

class FetchCpsCategoryUseCase @Inject constructor(
    private val cpsCategoryRepository: CpsCategoryRepository
){
    operator fun invoke(): Single<List<String>> {
        return cpsCategoryRepository.fetchCpsCategories()
    }
}
