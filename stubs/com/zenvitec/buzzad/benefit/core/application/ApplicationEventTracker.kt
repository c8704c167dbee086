// Stand-in for the BuzzAd SDK's application event tracker (not served by any registry): sends one BI event
// for each screen shown, through BenefitBI.
package com.zenvitec.buzzad.benefit.core.application

import com.zenvitec.buzzad.benefit.BenefitBI

open class ApplicationEventTracker {
    enum class EventType { BUZZAD, PUBLISHERAPP }

    open fun trackEvent(eventType: EventType, name: String) {
        BenefitBI.trackEvent("", "application", eventType.name.lowercase(), mapOf("activity" to name))
    }
}
