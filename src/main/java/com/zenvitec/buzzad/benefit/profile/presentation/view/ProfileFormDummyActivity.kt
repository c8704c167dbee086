/*
 * Hosts the profile form when the launcher has no AppCompatActivity. It reads the unit id from its
 * intent and shows ProfileFormFragment through ProfileFormViewManager.
 */
package com.zenvitec.buzzad.benefit.profile.presentation.view

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.zenvitec.buzzad.benefit.base.R
import com.zenvitec.buzzad.benefit.profile.presentation.ProfileFormViewManager
import com.zenvitec.lib.BuzzLog

internal class ProfileFormDummyActivity : AppCompatActivity() {

    companion object {
        const val KEY_UNIT_ID =
            "com.zenvitec.buzzad.benefit.profile.presentation.view.ProfileFormDummyActivity.KEY_UNIT_ID"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        BuzzLog.d("ProfileFormDummyActivity", "onCreate")
        super.onCreate(savedInstanceState)

        setContentView(R.layout.bz_profile_form_dummy_activity)

        // A recreated activity gets its form back from the fragment manager.
        if (savedInstanceState == null) openProfileForm()
    }

    override fun onDestroy() {
        super.onDestroy()
        BuzzLog.d("ProfileFormDummyActivity", "onDestroy")
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that openProfileForm reads the new unit id, not the one
        // the activity was launched with.
        setIntent(intent)
        openProfileForm()
    }

    fun openProfileForm() {
        // This is null when the extra is missing, and the null is passed on to setUnitId
        // unchanged.
        val unitId = intent.getStringExtra(KEY_UNIT_ID)

        ProfileFormViewManager.openProfileForm(this, unitId)
    }
}
