/*
 * Sends feed analytics events for one unit id to BenefitBI. Each event is sent as a type key, a
 * name key and an optional attribute map. The three enums give their wire keys through toString. A
 * fixed table maps certain (type, name) pairs to an event class id and version. When building
 * attributes, trackEvent adds those to the caller's attributes, and the result becomes null when
 * nothing was gathered.
 */
package com.zenvitec.buzzad.benefit.presentation.bi

import com.zenvitec.buzzad.benefit.BenefitBI

class FeedEventTracker(private val unitId: String) {
    /**
     * toString returns the wire key, so FEED_SCROLL_DOWN is sent as "feed_scrolldown".
     */
    enum class EventType(private val key: String) {
        FEED("feed"),
        FEED_CREATE("feed_fragment_create"),
        FEED_DESTROY("feed_fragment_destroy"),
        FEED_SCROLL_DOWN("feed_scrolldown"),
        FEED_CLICK("feed_click")
        ;

        override fun toString(): String {
            return key
        }
    }

    enum class EventName(private val key: String) {
        SHOW("show"),
        SESSION("session"),
        PROFILE_BANNER("profile_banner"),
        PROFILE_BANNER_CLICK("profile_banner_click"),
        FIRST_OPEN("first_open"),
        STAY_DURATION("stay_duration"),
        TRIGGER_AUTO_LOADING("trigger_autoloading"),
        TAB_AD("tab_ad"),
        TAB_SHOPPING("tab_shopping"),
        ACTION_FILTER("action_filter"),
        SHOPPING_FILTER("shopping_filter"),
        SHOPPING_SORT("shopping_sort")
        ;

        override fun toString(): String {
            return key
        }
    }

    /**
     * Within this class only EVENT_CLASS_ID and EVENT_CLASS_VERSION are used, as keys for the
     * looked-up class info.
     */
    enum class EventAttributeKey(private val key: String) {
        EVENT_CLASS_ID("event_class_id"),
        EVENT_CLASS_VERSION("event_class_version"),
        UNIT_ID("unit_id"),
        REFERRER("referrer"),
        DURATION("duration"),
        VISIBILITY("visibility"),
        OPTION("option")
        ;

        override fun toString(): String {
            return key
        }
    }

    /**
     * Because it is a data class, equality is by value, so a freshly built key in a lookup matches
     * the matching table entry.
     */
    data class EventClass(val eventType: EventType, val eventName: EventName)

    data class EventClassInfo(val uuid: String, val version: Int)

    /**
     * withDefault only affects getValue and not the [] operator. So a lookup with [] for a pair
     * missing here, such as (FEED_CREATE, SHOW), yields null and adds no class attributes.
     */
    val eventClassDictionary: Map<EventClass, EventClassInfo> = mapOf(
        EventClass(EventType.FEED_DESTROY, EventName.STAY_DURATION) to EventClassInfo(
            "90fb74c0-562d-4da1-ad70-8edbbdd35a00",
            1
        ),
        EventClass(EventType.FEED_SCROLL_DOWN, EventName.TRIGGER_AUTO_LOADING) to EventClassInfo(
            "eaec0a4c-d5f1-11ea-87d0-0242ac130003",
            1
        ),
        EventClass(EventType.FEED_CLICK, EventName.TAB_AD) to EventClassInfo(
            "7617d71e-d5f1-11ea-87d0-0242ac130003",
            1
        ),
        EventClass(EventType.FEED_CLICK, EventName.TAB_SHOPPING) to EventClassInfo(
            "7fb827ec-d5f1-11ea-87d0-0242ac130003",
            1
        ),
        EventClass(EventType.FEED_CLICK, EventName.ACTION_FILTER) to EventClassInfo(
            "199ab8ee-d5f6-11ea-87d0-0242ac130003",
            1
        ),
        EventClass(EventType.FEED_CLICK, EventName.SHOPPING_FILTER) to EventClassInfo(
            "3fcdd880-d61d-11ea-87d0-0242ac130003",
            1
        ),
        EventClass(EventType.FEED_CLICK, EventName.SHOPPING_SORT) to EventClassInfo(
            "e08b6b48-d61d-11ea-87d0-0242ac130003",
            1
        ),
        EventClass(EventType.FEED_CREATE, EventName.FIRST_OPEN) to EventClassInfo(
            "9fc360ca-cb99-4ec8-96e2-d50ad8867f56",
            1
        ),
        EventClass(EventType.FEED, EventName.SHOW) to EventClassInfo(
            "6ad0ddc9-760a-4eb6-ae51-81f2738398fc",
            1
        ),
        EventClass(EventType.FEED, EventName.SESSION) to EventClassInfo(
            "6c2f740a-d0ee-4d82-94a9-80b026ab2bda",
            1
        ),
        EventClass(EventType.FEED, EventName.PROFILE_BANNER) to EventClassInfo(
            "af2bf6aa-9956-4fb4-9b07-3954c3aa8b0b",
            1
        ),

        EventClass(EventType.FEED, EventName.PROFILE_BANNER_CLICK) to EventClassInfo(
            "87192bed-9e86-4c65-82aa-5ccd3a05efce",
            1
        )
    ).withDefault { EventClassInfo("", 0) }

    private fun buildEventAttributes(
        eventType: EventType, eventName: EventName, eventAttributes: Map<String, Any>?
    ): Map<String, Any>? {
        // Attributes are copied into a new map, so the caller's map is never modified.
        val mergedEventAttributes = mutableMapOf<String, Any>()

        if (eventAttributes != null) {
            mergedEventAttributes.putAll(eventAttributes)
        }

        val eventClassInfo =
            eventClassDictionary[EventClass(eventType = eventType, eventName = eventName)]
        // Table values overwrite any caller-supplied entries under the same two keys.
        eventClassInfo?.let {
            mergedEventAttributes[EventAttributeKey.EVENT_CLASS_ID.toString()] =
                eventClassInfo.uuid
            mergedEventAttributes[EventAttributeKey.EVENT_CLASS_VERSION.toString()] =
                eventClassInfo.version
        }

        // For example, (FEED, SHOW) with null attributes yields a two-entry map: that pair's id
        // and version 1. An unlisted pair with null or empty attributes yields null rather than an
        // empty map.
        return if (mergedEventAttributes.isEmpty()) null else mergedEventAttributes
    }

    /**
     * Same as the three-argument overload with no caller attributes.
     */
    fun trackEvent(eventType: EventType, eventName: EventName) {
        trackEvent(
            eventType = eventType,
            eventName = eventName,
            attributes = null
        )
    }

    fun trackEvent(
        eventType: EventType, eventName: EventName, attributes: Map<String, Any>?
    ) {
        // The enums are sent as their string keys, together with this tracker's unit id.
        BenefitBI.trackEvent(
            unitId,
            eventType.toString(),
            eventName.toString(),
            buildEventAttributes(eventType, eventName, attributes)
        )
    }
}
