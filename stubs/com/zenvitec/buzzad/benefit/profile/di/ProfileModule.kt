// Stand-in for the BuzzAd SDK's profile module (not served by any registry).
package com.zenvitec.buzzad.benefit.profile.di

import android.content.Context

import com.zenvitec.buzzad.benefit.profile.domain.usecase.GetProfileViewClosedObservableUsecase

class ProfileModule(private val context: Context, private val unitId: String) {
    fun provideGetProfileViewClosedObservableUsecase() = GetProfileViewClosedObservableUsecase()
}
