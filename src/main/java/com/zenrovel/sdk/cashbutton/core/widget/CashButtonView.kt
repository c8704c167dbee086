/*
 * Renders a coin-collecting button that shows the stored balance and switches its artwork between
 * inspection, login-needed, collectable and empty looks. Assigning coin drives the redraw: it
 * recomputes allowAcquisition from the balance, and that setter redraws through
 * setButtonStateBind. cashAction asks the data store to save a coin and holds allowRequest false
 * until the reply, then updates the balance and pulses. getAllowAction lets callers pre-check a
 * tap; without login verification it instead limits taps with a 30-second cooldown.
 */
package com.zenrovel.sdk.cashbutton.core.widget

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.zenrovel.sdk.cashbutton.CashButtonConfig
import com.zenrovel.sdk.cashbutton.R
import com.zenrovel.sdk.cashbutton.core.AppDataStore
import com.zenrovel.sdk.cashbutton.core.extension.toVisible
import com.zenrovel.sdk.cashbutton.core.repository.local.PrefRepository

class CashButtonView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val buttonActionAnimation = ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
        duration = 50
        repeatCount = 1
        repeatMode = Animation.REVERSE
    }

    /**
     * A property initializer writes the field directly, so the setter and its redraw first run
     * from init.
     */
    var coin: Int = AppDataStore.Coin.balance
        private set(value) {
            field = value
            // A zero or negative balance disables collecting: 0 gives false, 1 gives true.
            allowAcquisition = value > 0
            // Groups thousands with the default locale's separator, so 12345 shows as 12,345 in an
            // English locale.
            findViewById<TextView>(R.id.avt_cp_cwl_tv_coin).text = String.format("%,d", field)
        }

    private var allowAcquisition: Boolean = true
        set(value) {
            field = value
            setButtonStateBind()
        }

    /**
     * False during the 30-second cooldown that getAllowAction starts when login is not verified.
     */
    private var isLoginVerifyCheckable = true
    /**
     * Held false while a save request is in flight, so a second tap cannot start another.
     */
    private var allowRequest = true

    // runs after the properties above are initialized, since the coin setter relies on them
    init {
        LayoutInflater.from(context).inflate(R.layout.cashbutton_widget_layout, this)
        this.coin = AppDataStore.Coin.balance
    }

    fun getAllowAction(): Boolean {
        // With login verified, the answer is simply allowAcquisition and allowRequest. Otherwise
        // both are ignored and only the cooldown decides.
        return (this.allowAcquisition && this.allowRequest).let { nextAllow ->
            if (CashButtonConfig.isLoginVerify) {
                nextAllow
            } else {
                if (this.isLoginVerifyCheckable) {
                    this.isLoginVerifyCheckable = false
                    // Dims the button for the cooldown. Any setButtonStateBind call before the 30
                    // seconds end, such as one caused by a coin change, restores full opacity
                    // early.
                    alpha = 0.2f
                    // Handler() binds to the calling thread's looper, so the reset runs on that
                    // thread after 30 000 ms.
                    Handler().postDelayed(
                        {
                            this.isLoginVerifyCheckable = true
                            setButtonStateBind()
                        },
                        30000L
                    )
                    // The first tap passes and starts the cooldown; taps before the reset return
                    // false.
                    true
                } else {
                    false
                }
            }
        }
    }

    private fun setButtonStateBind() {
        // Alpha is reset first, then the checks run in priority order: inspection beats missing
        // login, which beats the balance state.
        alpha = 1.0f
        if (CashButtonConfig.inspecting) {
            findViewById<FrameLayout>(R.id.avt_cp_cwl_cashbutton_frame).setBackgroundResource(R.drawable.avtcb_vd_cashbutton_frame_off)
            findViewById<ImageView>(R.id.avt_cp_cwl_cashbutton_hole).setImageResource(R.drawable.avtcb_vd_cashbutton_hole_off)
            findViewById<ImageView>(R.id.avt_cp_cwl_cashbutton_coin).setImageResource(R.drawable.avtcb_vd_cashbutton_coin_off)

            findViewById<TextView>(R.id.avt_cp_cwl_tv_coin).toVisible(false)
            findViewById<ImageView>(R.id.avt_cp_cwl_cashbutton_hole).toVisible(true)
            findViewById<ImageView>(R.id.avt_cp_cwl_cashbutton_coin).toVisible(true)
            findViewById<TextView>(R.id.avt_cp_cwl_tv_coin_inspection).toVisible(true)
            findViewById<ImageView>(R.id.avt_cp_cwl_cashbutton_verify_login).toVisible(false)

            return
        }
        if (CashButtonConfig.isLoginVerify.not()) {
            findViewById<FrameLayout>(R.id.avt_cp_cwl_cashbutton_frame).setBackgroundResource(R.drawable.avtcb_vd_cashbutton_frame_xx)
            findViewById<ImageView>(R.id.avt_cp_cwl_cashbutton_hole).setImageResource(R.drawable.avtcb_vd_cashbutton_hole_on)
            findViewById<ImageView>(R.id.avt_cp_cwl_cashbutton_coin).setImageResource(R.drawable.avtcb_vd_cashbutton_coin_on)

            findViewById<TextView>(R.id.avt_cp_cwl_tv_coin).toVisible(false)
            findViewById<ImageView>(R.id.avt_cp_cwl_cashbutton_hole).toVisible(false)
            findViewById<ImageView>(R.id.avt_cp_cwl_cashbutton_coin).toVisible(false)
            findViewById<TextView>(R.id.avt_cp_cwl_tv_coin_inspection).toVisible(false)
            findViewById<ImageView>(R.id.avt_cp_cwl_cashbutton_verify_login).toVisible(true)
            return
        }
        if (allowAcquisition) {
            findViewById<FrameLayout>(R.id.avt_cp_cwl_cashbutton_frame).setBackgroundResource(R.drawable.avtcb_vd_cashbutton_frame_on)
            findViewById<ImageView>(R.id.avt_cp_cwl_cashbutton_hole).setImageResource(R.drawable.avtcb_vd_cashbutton_hole_on)
            findViewById<ImageView>(R.id.avt_cp_cwl_cashbutton_coin).setImageResource(R.drawable.avtcb_vd_cashbutton_coin_on)

            findViewById<TextView>(R.id.avt_cp_cwl_tv_coin).toVisible(true)
            findViewById<ImageView>(R.id.avt_cp_cwl_cashbutton_coin).toVisible(true)
            findViewById<ImageView>(R.id.avt_cp_cwl_cashbutton_hole).toVisible(true)
            findViewById<TextView>(R.id.avt_cp_cwl_tv_coin_inspection).toVisible(false)
            findViewById<ImageView>(R.id.avt_cp_cwl_cashbutton_verify_login).toVisible(false)
        } else {
            // An empty balance keeps the count visible but switches the frame, hole and coin to
            // their off artwork.
            findViewById<FrameLayout>(R.id.avt_cp_cwl_cashbutton_frame).setBackgroundResource(R.drawable.avtcb_vd_cashbutton_frame_off)
            findViewById<ImageView>(R.id.avt_cp_cwl_cashbutton_hole).setImageResource(R.drawable.avtcb_vd_cashbutton_hole_off)
            findViewById<ImageView>(R.id.avt_cp_cwl_cashbutton_coin).setImageResource(R.drawable.avtcb_vd_cashbutton_coin_off)

            findViewById<TextView>(R.id.avt_cp_cwl_tv_coin).toVisible(true)
            findViewById<ImageView>(R.id.avt_cp_cwl_cashbutton_coin).toVisible(true)
            findViewById<ImageView>(R.id.avt_cp_cwl_cashbutton_hole).toVisible(true)
            findViewById<TextView>(R.id.avt_cp_cwl_tv_coin_inspection).toVisible(false)
            findViewById<ImageView>(R.id.avt_cp_cwl_cashbutton_verify_login).toVisible(false)
        }
    }

    fun updateButtonState() {
        setButtonStateBind()
    }

    fun cashAction(callback: (Int) -> Unit) {
        // During inspection no request is made and callback is never invoked.
        if (CashButtonConfig.inspecting) {
            return
        }
        when (allowRequest && allowAcquisition) {
            true -> {
                allowRequest = false
                // A negative result is treated as failure: coin and animation stay untouched, but
                // allowRequest is still released and callback still receives the value.
                AppDataStore.Coin.requestSaveCoin(context) { result ->
                    if (result >= 0) {
                        this.coin = result
                        this.requestLayout()
                        // Starts whatever animation the view holds, installing the pulse only if
                        // none is set.
                        when (animation) {
                            null -> {
                                animation = buttonActionAnimation
                                animation?.start()
                            }
                            else -> animation?.start()
                        }
                    }
                    this.allowRequest = true
                    callback(result)
                    // The counter goes up after callback, on success and failure alike.
                    PrefRepository.CashButtonAdvertise.mediationOverCount = PrefRepository.CashButtonAdvertise.mediationOverCount + 1
                }
            }
            // When blocked, the tap is dropped silently and callback is not called.
            false -> {
            }
        }
    }

    fun requestRefresh() {
        // Goes through the coin setter, so allowAcquisition and the artwork are recomputed from
        // the stored value.
        this.coin = PrefRepository.Account.coin
    }

    companion object {
        const val NAME = "CashButtonView"
    }
}
