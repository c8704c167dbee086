/*
 * A FrameLayout that stacks a RecyclerView, a centred spinner and a full-size retry text, with
 * status choosing which one shows. It starts in LOADING. An adapter set through listAdapter is
 * observed, so notifyDataSetChanged switches the view to COMPLETE; callers set ERROR themselves.
 * Tapping the error text returns to LOADING and runs the action given to actionRetry.
 */
package com.zenrovel.sdk.cashbutton.core.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenrovel.sdk.cashbutton.R
import com.zenrovel.sdk.cashbutton.core.extension.toVisible

/** A list with a loading state and an error state that offers a retry; data from the adapter shows the list. */
class ComplexListView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    enum class ComplexStatus { LOADING, ERROR, COMPLETE }

    private val recyclerView = RecyclerView(context)
    private val progress = ProgressBar(context)
    private val errorView = TextView(context).apply {
        gravity = Gravity.CENTER
        setText(R.string.zenrovel_string_message_error_retry)
    }
    private var retry: () -> Unit = {}

    /**
     * Only onChanged is overridden, so range notifications such as notifyItemInserted leave the
     * status unchanged.
     */
    private val dataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() { status = ComplexStatus.COMPLETE }
    }

    var status: ComplexStatus = ComplexStatus.LOADING
        set(value) {
            field = value
            progress.toVisible(value == ComplexStatus.LOADING)
            errorView.toVisible(value == ComplexStatus.ERROR)
            recyclerView.toVisible(value == ComplexStatus.COMPLETE)
        }

    var listHasFixedSize: Boolean
        get() = recyclerView.hasFixedSize()
        set(value) = recyclerView.setHasFixedSize(value)

    var listAdapter: RecyclerView.Adapter<*>?
        get() = recyclerView.adapter
        set(value) {
            // Unregisters from the old adapter first. Otherwise the old adapter would keep
            // changing this status, and registering the same adapter twice throws
            // IllegalStateException.
            recyclerView.adapter?.unregisterAdapterDataObserver(dataObserver)
            value?.registerAdapterDataObserver(dataObserver)
            recyclerView.adapter = value
        }

    var listLayoutManager: RecyclerView.LayoutManager?
        get() = recyclerView.layoutManager
        set(value) { recyclerView.layoutManager = value }

    /**
     * Keeps the last listener so that replacing it removes the old one; setting null only removes.
     */
    var listAddOnScrollListener: RecyclerView.OnScrollListener? = null
        set(value) {
            field?.let { recyclerView.removeOnScrollListener(it) }
            field = value
            value?.let { recyclerView.addOnScrollListener(it) }
        }

    /**
     * Each assignment scrolls, even to the position already set.
     */
    var listSmoothScrollToPosition: Int = 0
        set(value) {
            field = value
            recyclerView.smoothScrollToPosition(value)
        }

    init {
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(progress, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(errorView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        errorView.setOnClickListener {
            status = ComplexStatus.LOADING
            retry()
        }
        // Assigned in init so the setter runs and hides the error text and the list; the field
        // initializer alone does not call the setter.
        status = ComplexStatus.LOADING
    }

    fun actionRetry(action: () -> Unit) { retry = action }

    fun requestListPost(action: () -> Unit) { recyclerView.post(action) }

    fun requestListPostDelayed(action: () -> Unit, delay: Long) { recyclerView.postDelayed(action, delay) }
}
