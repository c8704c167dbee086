/*
 * Gives every SDK screen a lazily built loading dialog and a receiver for the SDK's flow
 * broadcasts. The receiver is registered in onCreate and unregistered in onDestroy, and its
 * actions reach subclasses through onReceiveFlower. showPlainScreen builds the simple
 * title-and-text layout used by the info screens.
 */
package com.zenrovel.sdk.cashbutton.ui.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.zenrovel.sdk.cashbutton.core.flow.Flower
import com.zenrovel.sdk.cashbutton.core.widget.dialog.LoadingDialog

/** Base of the SDK's screens: a loading dialog, and the SDK's flow broadcasts while the screen lives. */
open class AppBaseActivity : AppCompatActivity() {
    /**
     * lazy builds the dialog on first use; onDestroy touches it, so it is built then if not
     * before.
     */
    val loadingDialog: LoadingDialog by lazy { LoadingDialog(this) }

    private val flower = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.action?.let { onReceiveFlower(it) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
        ContextCompat.registerReceiver(this, flower, Flower.makeFlowerFilter(), ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    override fun onDestroy() {
        // Closing the dialog before the window goes away keeps it from leaking.
        loadingDialog.dismiss()
        unregisterReceiver(flower)
        super.onDestroy()
    }

    open fun onReceiveFlower(actionName: String) {}

    /** A simple screen: a title and lines of text. */
    protected fun showPlainScreen(@StringRes title: Int, vararg lines: CharSequence) {
        setTitle(title)
        // 16 dp in pixels; at density 3.0 that is 48 px.
        val padding = (16 * resources.displayMetrics.density).toInt()
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(TextView(this@AppBaseActivity).apply { setText(title); textSize = 20f; gravity = Gravity.START })
            lines.forEach { line -> addView(TextView(this@AppBaseActivity).apply { text = line }) }
        })
    }
}
