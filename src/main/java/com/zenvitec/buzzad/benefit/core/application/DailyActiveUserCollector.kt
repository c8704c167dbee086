/*
 * Watches activity lifecycle events and, on each resume, reports the resumed activity to an
 * ApplicationEventTracker. It tags the report as BUZZAD when the activity's class name starts with
 * the benefit package prefix and as PUBLISHERAPP otherwise. Every other lifecycle callback is
 * empty.
 */
package com.zenvitec.buzzad.benefit.core.application

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.zenvitec.lib.BuzzLog

class DailyActiveUserCollector(
    private val eventTracker: ApplicationEventTracker = ApplicationEventTracker()
) : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityResumed(activity: Activity) {
        // Any exception from resolving or tracking is caught and logged, so it never propagates
        // into the activity's resume.
        try {
            val className = activity.javaClass.name
            val eventType = resolveEventType(className)

            eventTracker.trackEvent(eventType, className)
        } catch (e: Exception) {
            BuzzLog.e(logTag, e)
        }
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    /**
     * This is a plain string prefix test. For example,
     * "com.zenvitec.buzzad.benefit.feed.FeedActivity" gives BUZZAD and "com.example.MainActivity"
     * gives PUBLISHERAPP.
     */
    private fun resolveEventType(className: String): ApplicationEventTracker.EventType =
        if (className.startsWith(benefitPackagePrefix)) {
            ApplicationEventTracker.EventType.BUZZAD
        } else {
            ApplicationEventTracker.EventType.PUBLISHERAPP
        }

    companion object {
        private const val logTag = "DailyActiveUserCollector"
        private const val benefitPackagePrefix = "com.zenvitec.buzzad.benefit"
    }
}
