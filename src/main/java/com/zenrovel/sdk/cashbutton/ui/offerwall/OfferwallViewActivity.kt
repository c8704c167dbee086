/*
 * A single offer screen, started for a result from the offerwall list. It shows the offer's title
 * and reward and a participate button. participate posts the advertiseID with the loading dialog
 * up. On success, it reads journeyState and returns it with the row's list position as an
 * OfferwallActionParcel under "parcel:offerwall-action-result", then finishes. On failure it stays
 * open with a toast, so the user can retry.
 */
package com.zenrovel.sdk.cashbutton.ui.offerwall

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.zenrovel.sdk.cashbutton.R
import com.zenrovel.sdk.cashbutton.core.entity.base.OfferwallJourneyType
import com.zenrovel.sdk.cashbutton.core.entity.network.response.ResObject
import com.zenrovel.sdk.cashbutton.core.entity.parcel.OfferwallActionParcel
import com.zenrovel.sdk.cashbutton.core.entity.parcel.OfferwallParcel
import com.zenrovel.sdk.cashbutton.core.extension.getToLocale
import com.zenrovel.sdk.cashbutton.core.network.ApiClient
import com.zenrovel.sdk.cashbutton.core.network.EnvelopeFailure
import com.zenrovel.sdk.cashbutton.core.network.IEnvelopeCallback
import com.zenrovel.sdk.cashbutton.core.network.showToast
import com.zenrovel.sdk.cashbutton.ui.base.AppBaseActivity
import org.json.JSONObject

/** One offer: its title and reward, and joining it; the offer's new journey state goes back to the list. */
internal class OfferwallViewActivity : AppBaseActivity() {
    companion object {
        /**
         * The caller matches this code in onActivityResult, which MainActivity forwards to its
         * current tab.
         */
        const val REQUEST_CODE = 11001

        @Suppress("DEPRECATION")
        fun start(activity: Activity, parcel: OfferwallParcel, options: Bundle?) {
            activity.startActivityForResult(
                Intent(activity, OfferwallViewActivity::class.java).putExtra(OfferwallParcel::class.java.name, parcel),
                REQUEST_CODE, options
            )
        }
    }

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a parcel the screen closes at once; return finish() returns Unit.
        val parcel = intent.getParcelableExtra<OfferwallParcel>(OfferwallParcel::class.java.name) ?: return finish()
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { text = parcel.title; textSize = 20f })
            // The reward is formatted by getToLocale before it fills the reward string.
            addView(TextView(context).apply { text = getString(R.string.zenrovel_string_offerwall_reward, parcel.reward.getToLocale()) })
            addView(Button(context).apply {
                setText(R.string.zenrovel_string_offerwall_participate)
                setOnClickListener { participate(parcel) }
            })
        })
    }

    private fun participate(parcel: OfferwallParcel) {
        // Both callbacks dismiss the dialog, so it never stays up after a response.
        loadingDialog.show()
        ApiClient.post("/advertising/participate", JSONObject().put("advertiseID", parcel.advertiseID), ResObject(),
            object : IEnvelopeCallback<ResObject> {
                override fun onSuccess(success: ResObject) {
                    loadingDialog.dismiss()
                    val journey = OfferwallJourneyType.from(success.body.optInt("journeyState"))
                    // The position lets the list update the row that was opened. The key must
                    // match the one the reader uses.
                    setResult(RESULT_OK, Intent().putExtra("parcel:offerwall-action-result", OfferwallActionParcel(journey, parcel.position)))
                    finish()
                }

                override fun onFailure(failure: EnvelopeFailure) {
                    loadingDialog.dismiss()
                    // No result is set here; leaving with back returns the default
                    // RESULT_CANCELED.
                    failure.showToast(this@OfferwallViewActivity)
                }
            })
    }
}
