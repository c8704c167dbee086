// Stand-in for the BuzzAdBenefit SDK (not served by any registry): whether the user's profile still lacks the
// gender or the birth year that ads are targeted by.
package com.zenvitec.buzzad.benefit.profile.util

import com.zenvitec.buzzad.benefit.BuzzAdBenefit

class BuzzUserProfileUtil {
    fun needMoreInformation(): Boolean {
        val profile = BuzzAdBenefit.getUserProfile()
        return profile?.gender == null || profile.birthYear == 0
    }
}
