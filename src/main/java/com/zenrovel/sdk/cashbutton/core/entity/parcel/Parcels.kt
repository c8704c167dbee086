/*
 * Parcelable carriers for screen arguments and results: which main tab and item to open, the offer
 * to show, an offer's new journey state, and the window style. Each class writes its fields in a
 * fixed order, and its CREATOR reads them back in that same order. Adding or reordering a field
 * therefore means changing both sides. Enums travel by name, except OfferwallJourneyType, which
 * travels by its Int value.
 */
package com.zenrovel.sdk.cashbutton.core.entity.parcel

import android.os.Parcel
import android.os.Parcelable
import com.zenrovel.sdk.cashbutton.core.entity.base.BottomTabMenuType
import com.zenrovel.sdk.cashbutton.core.entity.base.OfferwallJourneyType
import com.zenrovel.sdk.cashbutton.core.entity.base.WindowStyleType

/** Which MainActivity tab to open, and for the offerwall/pick tabs the item to land on. */
class MainParcel(val tab: BottomTabMenuType, val code: String = "") : Parcelable {
    /**
     * tab is written by name and code as a string, in that order, matching createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) { dest.writeString(tab.name); dest.writeString(code) }
    /**
     * Nothing here holds a file descriptor, so describeContents returns 0.
     */
    override fun describeContents() = 0

    companion object {
        /**
         * With only a tab, code stays empty. The offerwall and pick factories fix the tab and
         * carry the code.
         */
        fun createWithTab(tab: BottomTabMenuType) = MainParcel(tab)
        fun createWithOfferwall(code: String) = MainParcel(BottomTabMenuType.OFFERWALL, code)
        fun createWithPick(code: String) = MainParcel(BottomTabMenuType.PICK, code)

        @JvmField
        val CREATOR = object : Parcelable.Creator<MainParcel> {
            // valueOf throws if the name is not a BottomTabMenuType, and a null tab string throws
            // on !!. A null code reads back as an empty string.
            override fun createFromParcel(p: Parcel) = MainParcel(BottomTabMenuType.valueOf(p.readString()!!), p.readString() ?: "")
            override fun newArray(size: Int) = arrayOfNulls<MainParcel>(size)
        }
    }
}

/** The offer that OfferwallViewActivity shows. */
class OfferwallParcel(val advertiseID: String, val position: Int, val title: String, val reward: Int) : Parcelable {
    /**
     * Written in the order id, position, title, reward; createFromParcel reads them in the same
     * order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(advertiseID); dest.writeInt(position); dest.writeString(title); dest.writeInt(reward)
    }
    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OfferwallParcel> {
            // A null id or title throws on !!.
            override fun createFromParcel(p: Parcel) = OfferwallParcel(p.readString()!!, p.readInt(), p.readString()!!, p.readInt())
            override fun newArray(size: Int) = arrayOfNulls<OfferwallParcel>(size)
        }
    }
}

/** Result of OfferwallViewActivity: the offer's new journey state at its list position. */
class OfferwallActionParcel(val journeyType: OfferwallJourneyType, val currentPosition: Int) : Parcelable {
    /**
     * journeyType is written as its Int value. On read, OfferwallJourneyType.from turns an unknown
     * value into NONE rather than failing.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) { dest.writeInt(journeyType.value); dest.writeInt(currentPosition) }
    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OfferwallActionParcel> {
            override fun createFromParcel(p: Parcel) = OfferwallActionParcel(OfferwallJourneyType.from(p.readInt()), p.readInt())
            override fun newArray(size: Int) = arrayOfNulls<OfferwallActionParcel>(size)
        }
    }
}

/** Whether a screen opens as a popup or a full window. */
class WindowStyleParcel(val style: WindowStyleType) : Parcelable {
    /**
     * style is written by name. On read, WindowStyleType.valueOf throws for an unknown name, and a
     * null string throws on !!.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) { dest.writeString(style.name) }
    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<WindowStyleParcel> {
            override fun createFromParcel(p: Parcel) = WindowStyleParcel(WindowStyleType.valueOf(p.readString()!!))
            override fun newArray(size: Int) = arrayOfNulls<WindowStyleParcel>(size)
        }
    }
}
