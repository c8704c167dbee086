// Stand-in for the BuzzAd SDK's feed screen tracker (not served by any registry): sends a session event with
// the time the feed screen stayed in front each time it leaves the front.
package com.zenvitec.buzzad.benefit.presentation.bi

import android.os.SystemClock

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class FeedActivityEventTracker(
    private val eventTracker: FeedEventTracker,
    private val commonParams: Map<String, Any>
) : DefaultLifecycleObserver {
    private var resumedAt = 0L

    override fun onResume(owner: LifecycleOwner) {
        resumedAt = SystemClock.elapsedRealtime()
    }

    override fun onPause(owner: LifecycleOwner) {
        val params = commonParams + (FeedEventTracker.EventAttributeKey.DURATION.toString() to SystemClock.elapsedRealtime() - resumedAt)
        eventTracker.trackEvent(FeedEventTracker.EventType.FEED, FeedEventTracker.EventName.SESSION, params)
    }
}
