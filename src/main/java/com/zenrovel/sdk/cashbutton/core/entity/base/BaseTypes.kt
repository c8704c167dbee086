/*
 * Enums shared across the SDK. Several carry an Int value used when storing or parcelling them.
 * Two have a lenient from that falls back to NONE.
 */
package com.zenrovel.sdk.cashbutton.core.entity.base

import android.app.Activity

enum class ActivityTransitionType(val value: Int) { NONE(0), SLIDE(1) }

enum class AppLandingType {
    OFFERWALL, NEWSPICK, ITEMPICK, INVENTORY, NOTICE, EXTERNAL_LINK, NONE;

    companion object {
        /**
         * Matches the enum name ignoring case, so "offerwall" gives OFFERWALL. An empty or unknown
         * string gives NONE, where valueOf would throw.
         */
        fun from(value: String): AppLandingType = values().firstOrNull { it.name.equals(value, true) } ?: NONE
    }
}

enum class AppMarketType { SAMSUNG, ONESTORE, SKT, KT, LGT, AMAZON, HUAWEI, GOOGLEPLAY, UNKNOWN }

enum class BottomTabMenuType { OFFERWALL, NEWS, PICK, INVENTORY, NONE }

enum class CashBoxType { BOX_NON_INITIALIZED, BOX_READY, BOX_WELCOME, BOX, BOX_OPEN_COMPLETE }

enum class DashboardItemType { OFFERWALL, PICK, PURCHASE, BANKING, DEFAULT_FRIEND_INVITE }

enum class OfferwallJourneyType(val value: Int) {
    NONE(0), PARTICIPATE(1), COMPLETED_NOT_REWARDED(2), COMPLETED_REWARDED(3), COMPLETED_FAILED(4);

    companion object {
        /**
         * Looks up by value: 3 gives COMPLETED_REWARDED and 7 gives NONE. OfferwallActionParcel
         * relies on this when reading.
         */
        fun from(value: Int): OfferwallJourneyType = values().firstOrNull { it.value == value } ?: NONE
    }
}

enum class OfferwallSectionType(val value: Int) { SECTION_PARTICIPATE(0), SECTION_FIRST(1), SECTION_COMPLETED(2), SECTION_ETC(3) }

enum class UserGenderType { MALE, FEMALE, NONE }

enum class UserProviderType { GUEST, RECOVERY, MEMBER }

enum class WindowStyleType { POPUP, NORMAL }
