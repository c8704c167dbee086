/*
 * Carries a new-item count for one ad between Android components as a Parcelable: the ad id, a
 * label and the count. The Parcel constructor is its only constructor, so instances come from
 * unparcelling and can then be changed through the setters. writeToParcel and readFromParcel use
 * the same order: adv_id, then lg, then ct.
 */
package com.melmero.trendsave.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TrendsAveNewItem implements Parcelable {
    String adv_id;  // 광고아이디
    String lg;  // 라벨
    /**
     * Written with writeInt and read with readInt, so the count survives as a plain 32-bit int.
     */
    int ct;   // 갯수

    public TrendsAveNewItem(Parcel in) {
        readFromParcel(in);
    }

    public String getAdv_id() {
        return adv_id;
    }

    public void setAdv_id(String adv_id) {
        this.adv_id = adv_id;
    }

    public String getLg() {
        return lg;
    }

    public void setLg(String lg) {
        this.lg = lg;
    }

    public int getCt() {
        return ct;
    }

    public void setCt(int ct) {
        this.ct = ct;
    }

    @Override
    public String toString() {
        return "TrendsAveNewItemCount [adv_id=" + adv_id + ", lg=" + lg + ", ct=" + ct + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(adv_id);
        dest.writeString(lg);
        dest.writeInt(ct);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them. Reordering either method alone would
     * put the label into the id and misread the count.
     */
    private void readFromParcel(Parcel in){
        adv_id = in.readString();
        lg = in.readString();
        ct = in.readInt();
    }

    /**
     * Android finds this factory through the static field named CREATOR. createFromParcel rebuilds
     * an item through the Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public TrendsAveNewItem createFromParcel(Parcel in) {
            return new TrendsAveNewItem(in);
        }

        @Override
        public TrendsAveNewItem[] newArray(int size) {
            return new TrendsAveNewItem[size];
        }
    };
}
