/*
 * Small UI helpers shared across the SDK: a once-a-day attendance claim with its reward dialog, a
 * scale-and-fade animator, a drag shadow built from a drawable, simple alert dialogs, and a queue
 * of server notices. AttendanceMissionHelper posts to the server and, when there is a reward, adds
 * it through AppDataStore.Cash and shows a dialog. PopupDialogHelper is filled by
 * AppConstants.update and hands out one notice per requestPopups call. The state these objects
 * hold (the checked day, the popup flag, the notice queue) lives in memory only and is shared by
 * every caller.
 */
package com.zenrovel.sdk.cashbutton.core.common

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.zenrovel.sdk.cashbutton.R
import com.zenrovel.sdk.cashbutton.core.AppDataStore
import com.zenrovel.sdk.cashbutton.core.entity.miscellaneous.AnimatorEventCallback
import com.zenrovel.sdk.cashbutton.core.entity.network.response.ResObject
import com.zenrovel.sdk.cashbutton.core.extension.getToLocale
import com.zenrovel.sdk.cashbutton.core.network.ApiClient
import com.zenrovel.sdk.cashbutton.core.network.EnvelopeFailure
import com.zenrovel.sdk.cashbutton.core.network.IEnvelopeCallback
import org.joda.time.LocalDate
import org.json.JSONObject

/** The daily attendance check: the first dock opening of a day claims the day's reward from the server. */
internal object AttendanceMissionHelper {
    /**
     * Date of the last claim attempt in yyyy-MM-dd form. It is empty when nothing has been tried
     * yet or after a failure.
     */
    private var checkedDay = ""

    /** True while the attendance reward popup is on screen. */
    var hasPopup = false
        private set

    fun action(activity: Activity) {
        val today = LocalDate.now().toString()
        // A second call on the same device date returns here without a request. For example, calls
        // at 09:00 and 18:00 on one day send a single post.
        if (checkedDay == today) return
        // Set before the reply arrives, so calls made while the request is in flight do not post
        // again.
        checkedDay = today
        ApiClient.post("/mission/attendance", JSONObject(), ResObject(), object : IEnvelopeCallback<ResObject> {
            override fun onSuccess(success: ResObject) {
                val reward = success.body.optInt("reward")
                // With no reward, or an activity already finishing, the call ends here. No cash is
                // added, no dialog appears, and the day stays claimed.
                if (reward <= 0 || activity.isFinishing) return
                AppDataStore.Cash.plus(reward)
                // Set just before show and cleared by the dismiss listener, so hasPopup covers the
                // whole time the dialog is up.
                hasPopup = true
                AlertDialog.Builder(activity)
                    .setMessage(activity.getString(R.string.zenrovel_string_attendance_reward_message, reward.getToLocale()))
                    .setPositiveButton(android.R.string.ok, null)
                    .setOnDismissListener { hasPopup = false }
                    .show()
            }

            override fun onFailure(failure: EnvelopeFailure) {
                // Clearing the day lets the next call on the same day try again.
                checkedDay = ""
            }
        })
    }
}

internal object CashButtonActionAnimator {
    fun showAnimation(view: View, onEnd: () -> Unit) = animate(view, 0f, 1f, onEnd)

    fun dismissAnimation(view: View, onEnd: () -> Unit) = animate(view, 1f, 0f, onEnd)

    /**
     * Scale and alpha run together from from to to over 250 ms. So 0→1 grows and fades the view
     * in, and 1→0 shrinks and fades it out.
     */
    private fun animate(view: View, from: Float, to: Float, onEnd: () -> Unit) {
        AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", from, to),
                ObjectAnimator.ofFloat(view, "scaleY", from, to),
                ObjectAnimator.ofFloat(view, "alpha", from, to)
            )
            duration = 250L
            addListener(object : AnimatorEventCallback() {
                override fun onAnimationEnd(animation: Animator) {
                    // Android also calls onAnimationEnd after a cancel. In both directions the
                    // view is set back to full size and opacity before onEnd runs, so a dismissed
                    // view stays visible unless onEnd hides or removes it.
                    view.scaleX = 1f
                    view.scaleY = 1f
                    view.alpha = 1f
                    onEnd()
                }
            })
        }.start()
    }
}

/** A drag shadow drawn from a drawable resource, held at the finger's point. */
internal class DrawableDragShadowBuilder private constructor(private val drawable: Drawable, private val touchPoint: Point) :
    View.DragShadowBuilder() {

    override fun onProvideShadowMetrics(outShadowSize: Point, outShadowTouchPoint: Point) {
        // Drawables without an intrinsic size report -1. Clamping to 1 keeps the shadow size
        // positive, which the platform requires when a drag starts.
        val width = drawable.intrinsicWidth.coerceAtLeast(1)
        val height = drawable.intrinsicHeight.coerceAtLeast(1)
        drawable.setBounds(0, 0, width, height)
        outShadowSize.set(width, height)
        // The touch point is clamped into the shadow. For example, a 40×40 drawable touched at
        // (55, -3) is held at (40, 0).
        outShadowTouchPoint.set(touchPoint.x.coerceIn(0, width), touchPoint.y.coerceIn(0, height))
    }

    override fun onDrawShadow(canvas: Canvas) = drawable.draw(canvas)

    companion object {
        // Throws NullPointerException when resID does not load a drawable.
        fun createResource(context: Context, resID: Int, touchPoint: Point): View.DragShadowBuilder =
            DrawableDragShadowBuilder(ContextCompat.getDrawable(context, resID)!!, touchPoint)
    }
}

internal object MessageDialogHelper {
    /**
     * Returns the dialog without showing it, so the caller must call show. Back and outside
     * touches cannot dismiss it, and callback runs only on OK.
     */
    fun confirm(activity: Activity, @StringRes message: Int, callback: () -> Unit = {}): Dialog =
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ -> callback() }
            .create()

    /** Opens a mail to the SDK's contact address (the chat is not available). */
    fun requestSuggestion(activity: Activity) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.zenrovel_link_cash_button_contact)))
        try {
            activity.startActivity(intent)
        } catch (e: Exception) {
        }
    }
}

/** Notices the server attached to the settings (appInfo.popups), shown one per dock opening. */
internal object PopupDialogHelper {
    /**
     * First-in, first-out queue of notice texts.
     */
    private val popups = ArrayDeque<String>()

    val hasAppPopups: Boolean get() = popups.isNotEmpty()

    /**
     * Replaces the whole queue, dropping any notices not yet shown.
     */
    fun update(messages: List<String>) {
        popups.clear()
        popups.addAll(messages)
    }

    fun requestPopups(activity: Activity) {
        // Takes one notice per call; with the queue empty, nothing happens.
        val message = popups.removeFirstOrNull() ?: return
        if (!activity.isFinishing) AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show()
    }
}
