// Stand-in for the BuzzAd SDK's profile form (not served by any registry): a dialog that asks for the
// user's gender and birth year, saves them in the SDK's user profile, reports its show and close to BI and
// posts the "profile form closed" event when it goes away.
package com.zenvitec.buzzad.benefit.profile.presentation.view

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.zenvitec.buzzad.benefit.BuzzAdBenefit
import com.zenvitec.buzzad.benefit.base.R
import com.zenvitec.buzzad.benefit.core.models.UserProfile
import com.zenvitec.buzzad.benefit.profile.bi.ProfileEventTracker
import com.zenvitec.buzzad.benefit.profile.domain.model.RxBusEventProfileViewClosed
import com.zenvitec.buzzad.benefit.profile.domain.usecase.GetProfileViewClosedObservableUsecase

class ProfileFormFragment : DialogFragment() {
    private var unitId: String? = null

    fun setUnitId(unitId: String?) {
        this.unitId = unitId
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val tracker = ProfileEventTracker(unitId.orEmpty())
        tracker.trackEvent(ProfileEventTracker.EventType.PROFILE, ProfileEventTracker.EventName.SHOW)
        val context = requireContext()
        val genders = RadioGroup(context).apply {
            addView(RadioButton(context).apply { id = 1; setText(R.string.bz_profile_form_male) })
            addView(RadioButton(context).apply { id = 2; setText(R.string.bz_profile_form_female) })
        }
        val birthYear = EditText(context).apply {
            inputType = InputType.TYPE_CLASS_NUMBER
            setHint(R.string.bz_profile_form_birth_year)
        }
        val form = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(genders)
            addView(birthYear)
        }
        return AlertDialog.Builder(context)
            .setTitle(R.string.bz_profile_form_title)
            .setView(form)
            .setPositiveButton(R.string.bz_profile_form_submit) { _, _ ->
                val gender = when (genders.checkedRadioButtonId) {
                    1 -> UserProfile.Gender.MALE
                    2 -> UserProfile.Gender.FEMALE
                    else -> null
                }
                val year = birthYear.text.toString().toIntOrNull()
                if (gender == null || year == null) {
                    val reason = if (gender == null) ProfileEventTracker.EventAttributesReasonValue.GENDER
                        else ProfileEventTracker.EventAttributesReasonValue.BIRTH_YEAR
                    tracker.trackEvent(ProfileEventTracker.EventType.PROFILE, ProfileEventTracker.EventName.SUBMIT_FAILED,
                        mapOf(ProfileEventTracker.EventAttributesKey.REASON.toString() to reason.toString()))
                } else {
                    BuzzAdBenefit.setUserProfile(UserProfile.Builder(BuzzAdBenefit.getUserProfile()).gender(gender).birthYear(year).build())
                    tracker.trackEvent(ProfileEventTracker.EventType.PROFILE, ProfileEventTracker.EventName.SUBMIT_SUCCESS)
                }
            }
            .create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        ProfileEventTracker(unitId.orEmpty()).trackEvent(ProfileEventTracker.EventType.PROFILE, ProfileEventTracker.EventName.CLOSE)
        GetProfileViewClosedObservableUsecase.closedEvents.onNext(RxBusEventProfileViewClosed())
    }
}
