// Stand-in for the BuzzAdBenefit SDK (not served by any registry): the user's profile and the ad server session
// opened for it.
package com.zenvitec.buzzad.benefit.core.auth

import com.zenvitec.buzzad.benefit.core.models.UserProfile

import io.reactivex.Single

interface BuzzAdSessionRepository {
    fun getUserProfile(): UserProfile?
    fun requestSession(userProfile: UserProfile?): Single<String>
}
