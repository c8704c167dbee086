/*
 * Base of every MainActivity tab. It gives typed access to the host activity and its loading
 * dialog, plus a Glide manager bound to the fragment. Its three no-op hooks are what
 * MainActivity.onReceiveFlower calls on the current tab.
 */
package com.zenrovel.sdk.cashbutton.ui.main

import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.zenrovel.sdk.cashbutton.core.widget.dialog.LoadingDialog

/** A tab of MainActivity; MainActivity hands the SDK's flow broadcasts on to it. */
open class MainBaseFragment : Fragment() {
    /**
     * requireActivity throws when the fragment is detached, and the cast fails under any other
     * host.
     */
    val parentActivity: MainActivity get() = requireActivity() as MainActivity

    val loadingDialog: LoadingDialog get() = parentActivity.loadingDialog

    /**
     * Glide.with(fragment) ties the requests to this fragment's lifecycle.
     */
    val glider: RequestManager get() = Glide.with(this)

    /**
     * Check this before touching views from asynchronous callbacks.
     */
    fun isAvailable(): Boolean = isAdded && view != null && activity?.isFinishing == false

    open fun receiveBalanceUpdate() {}
    open fun receiveOnMark() {}
    open fun receiveProfileUpdate() {}
}
