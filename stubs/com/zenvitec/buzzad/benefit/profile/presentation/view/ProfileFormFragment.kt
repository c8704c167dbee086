// Stand-in for the BuzzAd SDK's profile form (not served by any registry): a dialog about the profile that
// reports its show and close to BI and posts the "profile form closed" event when it goes away.
package com.zenvitec.buzzad.benefit.profile.presentation.view

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.zenvitec.buzzad.benefit.base.R
import com.zenvitec.buzzad.benefit.profile.bi.ProfileEventTracker
import com.zenvitec.buzzad.benefit.profile.domain.model.RxBusEventProfileViewClosed
import com.zenvitec.buzzad.benefit.profile.domain.usecase.GetProfileViewClosedObservableUsecase

class ProfileFormFragment : DialogFragment() {
    private var unitId: String? = null

    fun setUnitId(unitId: String?) {
        this.unitId = unitId
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        ProfileEventTracker(unitId.orEmpty()).trackEvent(ProfileEventTracker.EventType.PROFILE, ProfileEventTracker.EventName.SHOW)
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.bz_profile_form_title)
            .setMessage(R.string.bz_profile_form_message)
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        ProfileEventTracker(unitId.orEmpty()).trackEvent(ProfileEventTracker.EventType.PROFILE, ProfileEventTracker.EventName.CLOSE)
        GetProfileViewClosedObservableUsecase.closedEvents.onNext(RxBusEventProfileViewClosed())
    }
}
