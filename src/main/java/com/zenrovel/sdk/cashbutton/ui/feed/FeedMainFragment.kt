/*
 * Hosts a two-page ViewPager under a header with a close action: page 0 is a FeedFragment and page
 * 1 is a NewsPickMainFragment. Feed scroll events show or hide an inquiry button through
 * setFeedScrollDown. The tab buttons, onClick and onPageSelected keep the enabled tabs and the
 * feed header in step with the current page. A feed preload picks the starting page: success
 * selects page 0 and an error selects page 1. onCreate must run before onViewCreated, because the
 * lateinit feedConfig is read when the preload handler is built.
 */
package com.zenrovel.sdk.cashbutton.ui.feed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.zenrovel.sdk.cashbutton.R
import com.zenrovel.sdk.cashbutton.core.common.BuzzFeedHelper
import com.zenrovel.sdk.cashbutton.core.common.MessageDialogHelper
import com.zenrovel.sdk.cashbutton.core.extension.isAlwaysFinishActivitiesEnabled
import com.zenrovel.sdk.cashbutton.core.extension.toVisible
import com.zenrovel.sdk.cashbutton.core.platform.LogTracer
import com.zenrovel.sdk.cashbutton.core.widget.HeaderBaseView
import com.zenrovel.sdk.cashbutton.core.widget.ticker.TickerView
import com.zenrovel.sdk.cashbutton.ui.main.MainBaseFragment
import com.zenrovel.sdk.cashbutton.ui.newspick.NewsPickMainFragment
import com.zenvitec.buzzad.benefit.core.ad.AdError
import com.zenvitec.buzzad.benefit.presentation.feed.FeedConfig
import com.zenvitec.buzzad.benefit.presentation.feed.FeedFragment
import com.zenvitec.buzzad.benefit.presentation.feed.FeedHandler

class FeedMainFragment : MainBaseFragment(), View.OnClickListener {

    /**
     * Set in onCreate from parentActivity; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var feedConfig: FeedConfig
    /**
     * Holds the last value passed to setFeedScrollDown.
     */
    private var isFeedScrollDown: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        feedConfig = BuzzFeedHelper.getFeedConfig(parentActivity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.feed_main_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.requireView().findViewById<HeaderBaseView>(R.id.avt_cp_fmf_header).actionClose {
            parentActivity.actionClose()
        }

        val feedFragment = FeedFragment()
        // Captured by the scroll listener, so it keeps its value between onScroll calls; it starts
        // at 0.
        var prevPositionY = 0
        feedFragment.setFeedHeaderAnimationSettings(object : FeedFragment.FeedScrollListener {
            // Acts only when the position moves by more than 10 since the last event. For example,
            // with prev 100 and element 80 the difference is 20, which shows the button; element
            // 115 gives -15, which hides it; element 95 gives 5 and does nothing. prevPositionY is
            // updated on every event, so steps of 10 or less never toggle the button.
            override fun onScroll(element: Int, extra: Int) {
                // show the inquiry button when scrolling up, hide it when scrolling down
                when (prevPositionY - element) {
                    in 11..Int.MAX_VALUE -> setFeedScrollDown(false)
                    in Int.MIN_VALUE..-11 -> setFeedScrollDown(true)
                    else -> Unit
                }
                prevPositionY = element
            }
        }, 0)

        // The pages are added through the child manager, so they are nested in this fragment's
        // lifecycle.
        val fragmentManager = childFragmentManager
        val adapter = ScreenSlidePagerAdapter(fragmentManager, feedFragment)
        this.requireView().findViewById<ViewPager>(R.id.avt_cp_cfhl_vp_content).adapter = adapter
        this.requireView().findViewById<ViewPager>(R.id.avt_cp_cfhl_vp_content)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int,
                ) {}

                // Page 1 triggers a news refresh. Each tab button is enabled only while the other
                // page is shown. The feed header is visible only on page 0.
                override fun onPageSelected(position: Int) {
                    adapter.refresh(position)
                    this@FeedMainFragment.requireView().findViewById<Button>(R.id.avt_cp_cfhl_button_feed).isEnabled = position == 1
                    this@FeedMainFragment.requireView().findViewById<Button>(R.id.avt_cp_cfhl_button_news).isEnabled = position == 0
                    this@FeedMainFragment.requireView().findViewById<LinearLayout>(R.id.avt_cp_cfhl_feed_header).toVisible(position == 0)
                }
            })

        // The inquiry button starts visible, before any scroll event.
        this.requireView().findViewById<Button>(R.id.avt_cp_cfhl_feed_inquiry).toVisible(true)
        this.requireView().findViewById<Button>(R.id.avt_cp_cfhl_button_feed).setOnClickListener(this)
        this.requireView().findViewById<Button>(R.id.avt_cp_cfhl_button_news).setOnClickListener(this)
        this.requireView().findViewById<Button>(R.id.avt_cp_cfhl_feed_inquiry).setOnClickListener(this)
        // Both callbacks check isAvailable() before using requireView(), and both switch pages
        // without animation.
        FeedHandler(feedConfig).preload(object : FeedHandler.FeedPreloadListener {
            override fun onPreloaded() {
                if (isAvailable()) {
                    this@FeedMainFragment.requireView().findViewById<ViewPager>(R.id.avt_cp_cfhl_vp_content).setCurrentItem(0, false)
                }
            }

            override fun onError(error: AdError?) {
                LogTracer.e { "FeedMainFragment -> FeedHandler -> onError -> { ${error?.message} }" }
                if (isAvailable()) {
                    this@FeedMainFragment.requireView().findViewById<ViewPager>(R.id.avt_cp_cfhl_vp_content).setCurrentItem(1, false)
                }
            }
        })

        // Warns once per view creation when the device setting to always finish activities is on.
        if (isAvailable() && parentActivity.isAlwaysFinishActivitiesEnabled()) {
            MessageDialogHelper.confirm(parentActivity, R.string.zenrovel_string_message_is_always_activity_finished_on_warn_text_2).show()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun receiveBalanceUpdate() {
        // Refreshes the header's balance display; requireView() throws if the view has not been
        // created.
        this.requireView().findViewById<HeaderBaseView>(R.id.avt_cp_fmf_header)?.let {
            it.refreshBalance()
        }
    }

    override fun receiveOnMark() {
        // Any exception from updateMark is logged and swallowed, so it never reaches the caller.
        try {
            this.updateMark()
        } catch (e: Exception) {
            LogTracer.e { "FeedMainFragment -> receiveOnMark -> { ${e.message} }" }
        }
    }

    private fun updateMark() {

    }

    fun feedTotalReward(reward: String) {
        // The text changes only while the ticker is visible; a hidden ticker keeps its old value.
        if (this.requireView().findViewById<TickerView>(R.id.avt_cp_cfhl_tv_total_reward).visibility == View.VISIBLE) {
            this.requireView().findViewById<TickerView>(R.id.avt_cp_cfhl_tv_total_reward).text = reward
        }
    }

    override fun onClick(view: View?) {
        // A null view does nothing. The inquiry button opens the inquiry page and leaves the pager
        // alone.
        view?.let { view1 ->
            if (view1.id == R.id.avt_cp_cfhl_feed_inquiry) {
                BuzzFeedHelper.showInquiryPage(view1.context)
            } else {
                // Maps the feed tab to 0, the news tab to 1, and any other id to 0.
                val currentItem = when (view1.id) {
                    R.id.avt_cp_cfhl_button_feed -> 0
                    R.id.avt_cp_cfhl_button_news -> 1
                    else -> 0
                }
                // Going to page 1 passes true, which hides the inquiry button; going to page 0
                // shows it.
                setFeedScrollDown(!(currentItem == 0))
                // An animated switch; onPageSelected then updates the tabs and header.
                this.requireView().findViewById<ViewPager>(R.id.avt_cp_cfhl_vp_content).setCurrentItem(currentItem, true)
            }
        }
    }

    /**
     * Returns the same two fragment instances every time instead of creating new ones.
     */
    private inner class ScreenSlidePagerAdapter(fm: FragmentManager, val feedFragment: FeedFragment) : FragmentStatePagerAdapter(fm) {

        val newsPickFragment: NewsPickMainFragment = NewsPickMainFragment()

        var initialized = false

        override fun getItem(position: Int): Fragment {
            return if (position == 0) {
                // initialized becomes true only when the posted task runs on the view's queue, not
                // during getItem itself.
                this@FeedMainFragment.requireView().findViewById<ViewPager>(R.id.avt_cp_cfhl_vp_content).post {
                    initialized = true
                }
                feedFragment
            } else {
                newsPickFragment
            }
        }

        fun refresh(position: Int) {
            // Only the news page has a refresh; page 0 is ignored.
            if (position == 1) {
                if (isAvailable()) {
                    newsPickFragment.refresh()
                }
            }
        }

        /**
         * The page count is fixed at 2, and the indices 0 and 1 in onClick, onPageSelected and the
         * preload callbacks depend on it.
         */
        override fun getCount(): Int = 2
    }

    private fun setFeedScrollDown(value: Boolean) {
        // Passing true hides the inquiry button and false shows it.
        this.isFeedScrollDown = value

        this.requireView().findViewById<Button>(R.id.avt_cp_cfhl_feed_inquiry).toVisible(!value)
    }

    companion object {
        const val NAME = "FeedMainFragment"
        const val CODE = "00000"

        /**
         * Passes no arguments; the fragment loads its config in onCreate.
         */
        fun createInstance(): FeedMainFragment = FeedMainFragment()
    }
}
