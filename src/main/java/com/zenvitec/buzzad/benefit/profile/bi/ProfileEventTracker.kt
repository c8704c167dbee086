/*
 * Reports profile form events to BenefitBI for one unit id fixed at construction. The enums supply
 * the wire strings through their toString overrides. Each type and name pair is looked up in a
 * fixed table to attach an event class id and version. trackEvent merges those with any caller
 * attributes before handing everything to BenefitBI.trackEvent.
 */
package com.zenvitec.buzzad.benefit.profile.bi

import com.zenvitec.buzzad.benefit.BenefitBI

class ProfileEventTracker(private val unitId: String) {
    enum class EventType(private val key: String) {
        PROFILE("profile");

        override fun toString(): String {
            return key
        }
    }

    enum class EventName(private val key: String) {
        SHOW("show"),
        SKIP("skip"),
        CLOSE("close"),
        TRY_SUBMIT("try_submit"),
        SUBMIT_SUCCESS("submit_success"),
        SUBMIT_FAILED("submit_failed");

        override fun toString(): String {
            return key
        }
    }

    enum class EventAttributesKey(private val key: String) {
        REASON("reason");

        override fun toString(): String {
            return key
        }
    }

    enum class EventAttributesReasonValue(private val key: String) {
        BIRTH_YEAR("birth_year"),
        GENDER("gender"),
        UNKNOWN("unknown");

        override fun toString(): String {
            return key
        }
    }
    data class EventClass(val eventType: EventType, val eventName: EventName)
    data class EventClassInfo(val uuid: String, val version: Int)

    /**
     * Covers every pair the enums allow today, the one PROFILE type times six names, each at
     * version 1; a pair left out would get no class fields.
     */
    private val eventClassInfos = mapOf(
        EventClass(EventType.PROFILE, EventName.SHOW) to EventClassInfo("e291d456-64d0-4be4-a612-2e5fdddb3039", 1),
        EventClass(EventType.PROFILE, EventName.SKIP) to EventClassInfo("05dbb7ae-bc37-42b6-ae83-9ce436263eb6", 1),
        EventClass(EventType.PROFILE, EventName.CLOSE) to EventClassInfo("fc80513b-45f1-4192-9097-7ee4cc1380fd", 1),
        EventClass(EventType.PROFILE, EventName.TRY_SUBMIT) to EventClassInfo("b98f0fdc-81d8-41e8-963c-28e4d6f3fee3", 1),
        EventClass(EventType.PROFILE, EventName.SUBMIT_SUCCESS) to EventClassInfo("a175afac-ba5a-4216-a140-9064712c42a9", 1),
        EventClass(EventType.PROFILE, EventName.SUBMIT_FAILED) to EventClassInfo("1a84d003-dd0e-45e5-a21b-11e7eeb118eb", 1)
    ).withDefault { null }

    /**
     * For PROFILE and SKIP with null attributes, this returns a map holding only event_class_id
     * and an event_class_version of 1.
     */
    private fun buildAttributes(
        eventType: EventType,
        eventName: EventName,
        attributes: Map<String, Any>?
    ): Map<String, Any>? {
        val map = mutableMapOf<String, Any>()
        attributes?.let {
            map.putAll(it)
        }
        // These are written after the caller's entries, so the two keys overwrite any caller
        // values under the same names.
        eventClassInfos[EventClass(eventType, eventName)]?.let {
            map["event_class_id"] = it.uuid
            map["event_class_version"] = it.version
        }

        // With the table complete, the map is never empty today; the null branch only matters if a
        // pair is dropped from the table.
        return if (map.isEmpty()) {
            null
        } else {
            map
        }
    }

    fun trackEvent(eventType: EventType, eventName: EventName) {
        trackEvent(eventType, eventName, null)
    }

    fun trackEvent(
        eventType: EventType,
        eventName: EventName,
        attributes: Map<String, Any>?
    ) {
        val finalAttributes = buildAttributes(eventType, eventName, attributes)

        BenefitBI.trackEvent(unitId, eventType.toString(), eventName.toString(), finalAttributes)
    }
}
