/*
 * Shows a feed header banner that opens a profile form when clicked, and refreshes the feed once
 * the form closes with a complete profile. onCreateView inflates the header and keeps the context,
 * and onBindView later needs that context for the banner text, so onCreateView must run first. The
 * click hands the form a ProfileFormClosedCallback. That callback subscribes to the form's close
 * signal on the main thread and then calls refreshFeedIfProfileComplete, which disposes the
 * subscription and asks the injected FeedRefresher to reload.
 */
package com.zenvitec.buzzad.benefit.presentation.feed.header

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.text.HtmlCompat

import com.zenvitec.buzzad.benefit.presentation.bi.FeedEventTracker
import com.zenvitec.buzzad.benefit.presentation.feed.R
import com.zenvitec.buzzad.benefit.profile.presentation.ProfileFormViewManager
import com.zenvitec.buzzad.benefit.profile.util.BuzzUserProfileUtil
import com.zenvitec.lib.BuzzLog

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class ProfileFeedHeaderViewAdapter(
    private val unitId: String,
    private val refresher: FeedRefresher
) : FeedHeaderViewAdapter {

    private var context: Context? = null

    private var bannerContainer: ViewGroup? = null
    private var bannerText: TextView? = null

    /**
     * Set by ProfileFormClosedCallback and cleared only after a complete profile triggers a
     * refresh.
     */
    private var profileFormClosedDisposable: Disposable? = null

    private val eventTracker: FeedEventTracker = FeedEventTracker(unitId)

    override fun onBindView(view: View, reward: Int) {
        bannerContainer = view.findViewById(R.id.profileBanner)
        bannerText = view.findViewById(R.id.profileBannerText)
        bannerContainer?.setOnClickListener {
            ProfileFormViewManager(it.context, unitId)
                .launchProfileForm(ProfileFormClosedCallback())
            eventTracker.trackEvent(
                FeedEventTracker.EventType.FEED,
                FeedEventTracker.EventName.PROFILE_BANNER_CLICK
            )
        }

        // context!! throws if onCreateView has not been called on this adapter first.
        setBannerText(context!!.getString(R.string.bz_feed_profile_banner), 100000, "원")
    }

    override fun onCreateView(context: Context, parent: ViewGroup?): View {
        this.context = context
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        return inflater.inflate(R.layout.bz_view_feed_profile_header, parent, false)
    }

    private fun refreshFeed() {
        BuzzLog.d(TAG, "refreshFeed()")
        refresher.refresh()
    }

    private fun refreshFeedIfProfileComplete() {
        // Nothing happens while more information is still needed, so closing an unfinished form
        // leaves the feed and the subscription as they are.
        if (!BuzzUserProfileUtil().needMoreInformation()) {
            profileFormClosedDisposable?.dispose()
            profileFormClosedDisposable = null

            refreshFeed()
        }
    }

    interface FeedRefresher {
        fun refresh()
    }

    inner class ProfileFormClosedCallback : (Single<Boolean>) -> Unit {

        override fun invoke(closedObservable: Single<Boolean>) {
            subscribeToClosed(closedObservable)
        }

        private fun subscribeToClosed(closedObservable: Single<Boolean>) {
            profileFormClosedDisposable = closedObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { _, _ ->
                    refreshFeedIfProfileComplete()
                }
        }
    }

    private fun setBannerText(format: String, amount: Int, unit: String) {
        bannerText?.let {
            // The format string receives amount and then unit as its two arguments, and the result
            // is parsed as HTML so that markup in the string resource is rendered.
            it.text = HtmlCompat.fromHtml(String.format(format, amount, unit), HtmlCompat.FROM_HTML_MODE_LEGACY)
        }
    }

    companion object {
        private const val TAG = "ProfileFeedHeaderViewAdapter"
    }
}
