/*
 * Hosts one tab fragment in a container above a BottomTabMenuView and switches it by tab type. The
 * tab comes from the MainParcel extra, read in onCreate and again in onNewIntent, because the
 * launch flags reuse a running instance. Taps on the tab row come back through onSelected. Flow
 * broadcasts refresh the tab row and are handed to the current fragment through MainBaseFragment's
 * hooks, and some of them close the screen. Activity results are passed on to the same fragment.
 */
package com.zenrovel.sdk.cashbutton.ui.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.zenrovel.sdk.cashbutton.core.entity.base.BottomTabMenuType
import com.zenrovel.sdk.cashbutton.core.entity.parcel.MainParcel
import com.zenrovel.sdk.cashbutton.core.flow.Flower
import com.zenrovel.sdk.cashbutton.core.widget.bottomtab.BottomTabMenuView
import com.zenrovel.sdk.cashbutton.core.widget.bottomtab.IBottomTabCallback
import com.zenrovel.sdk.cashbutton.ui.base.AppBaseActivity
import com.zenrovel.sdk.cashbutton.ui.feed.FeedMainFragment
import com.zenrovel.sdk.cashbutton.ui.more.MoreMainFragment
import com.zenrovel.sdk.cashbutton.ui.offerwall.OfferwallMainFragment

/** The SDK's main screen: offerwall, feed (news and pick) and more tabs over a tab row. */
class MainActivity : AppBaseActivity(), IBottomTabCallback {
    companion object {
        fun start(activity: Activity, parcel: MainParcel) {
            // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the task has the
            // activities above it cleared and receives this intent in onNewIntent instead of being
            // created again. The parcel is keyed by its class name, which is the key openParcel
            // reads back.
            activity.startActivity(Intent(activity, MainActivity::class.java).putExtra(MainParcel::class.java.name, parcel)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
        }
    }

    /** The offer to open once the offerwall list is loaded (from an offerwall landing). */
    var landingAdvertiseID: String? = null
    /**
     * The id is made at runtime and is unique within this hierarchy; showTab and currentFragment
     * both find the tab fragment through it.
     */
    private val containerId = View.generateViewId()
    private lateinit var tabMenu: BottomTabMenuView
    /**
     * Stays NONE until the first showTab, so the first call never takes the early return.
     */
    private var currentTab = BottomTabMenuType.NONE

    /**
     * This is null when the container is empty or holds a fragment that is not a MainBaseFragment,
     * and then broadcasts and results are silently dropped.
     */
    private val currentFragment: MainBaseFragment?
        get() = supportFragmentManager.findFragmentById(containerId) as? MainBaseFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tabMenu = BottomTabMenuView(this).also { it.setCallback(this) }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // A height of 0 with weight 1 gives the container all the height the tab row leaves
            // over.
            addView(FrameLayout(this@MainActivity).apply { id = containerId }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(tabMenu)
        })
        openParcel(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The new intent is passed on directly, because getIntent() still returns the old one
        // here.
        openParcel(intent)
    }

    @Suppress("DEPRECATION")
    private fun openParcel(intent: Intent?) {
        // A null intent or a missing extra falls back to the offerwall tab.
        val parcel = intent?.getParcelableExtra<MainParcel>(MainParcel::class.java.name) ?: MainParcel(BottomTabMenuType.OFFERWALL)
        // The landing id is set only for the offerwall tab with a non-empty code; otherwise any
        // earlier value is left as it was.
        if (parcel.tab == BottomTabMenuType.OFFERWALL && parcel.code.isNotEmpty()) landingAdvertiseID = parcel.code
        showTab(if (parcel.tab == BottomTabMenuType.NONE) BottomTabMenuType.OFFERWALL else parcel.tab)
    }

    override fun onSelected(selectTab: BottomTabMenuType) = showTab(selectTab)

    private fun showTab(tab: BottomTabMenuType) {
        // A repeated tap on the shown tab is ignored, but the same tab is rebuilt if its fragment
        // is gone.
        if (tab == currentTab && currentFragment != null) return
        currentTab = tab
        // NEWS and PICK share the feed fragment, INVENTORY opens more, and every other value,
        // OFFERWALL included, opens the offerwall. Each switch makes a fresh instance, so the old
        // tab's state is not kept.
        val fragment: Fragment = when (tab) {
            BottomTabMenuType.NEWS, BottomTabMenuType.PICK -> FeedMainFragment.createInstance()
            BottomTabMenuType.INVENTORY -> MoreMainFragment.createInstance()
            else -> OfferwallMainFragment.createInstance()
        }
        // commitNow runs at once, so currentFragment already returns the new tab. Allowing state
        // loss lets this run after the state is saved, for example from onNewIntent.
        supportFragmentManager.beginTransaction().replace(containerId, fragment).commitNowAllowingStateLoss()
        tabMenu.setCurrentTab(tab)
    }

    fun actionClose() = finish()

    override fun onReceiveFlower(actionName: String) {
        when (actionName) {
            Flower.ACTION_NAME_CASH_UPDATE, Flower.ACTION_NAME_COIN_UPDATE, Flower.ACTION_NAME_WITHDRAW -> {
                tabMenu.updateCoinValue()
                currentFragment?.receiveBalanceUpdate()
            }
            Flower.ACTION_NAME_MENU_ON_MARK -> {
                tabMenu.updateOnMark()
                currentFragment?.receiveOnMark()
            }
            Flower.ACTION_NAME_PROFILE_UPDATE -> currentFragment?.receiveProfileUpdate()
            // These actions close the whole main screen instead of updating it.
            Flower.ACTION_NAME_INSPECTION, Flower.ACTION_NAME_FORBIDDEN, Flower.ACTION_NAME_CONFIG_UPDATE -> finish()
        }
    }

    /** Results of screens the tabs started through this activity go back to the tab. */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Child screens such as OfferwallViewActivity are started from this activity, so their
        // results arrive here and must be forwarded. An example is request code 11001.
        @Suppress("DEPRECATION")
        currentFragment?.onActivityResult(requestCode, resultCode, data)
    }
}
