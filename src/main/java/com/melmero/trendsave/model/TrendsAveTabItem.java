/*
 * Holds one tab entry of seven fields, five strings and two ints, and passes it through a Parcel.
 * The full constructor sets every field, the three-argument one sets only tt, type and url, and
 * the Parcel constructor restores all seven through readFromParcel. writeToParcel and
 * readFromParcel share one order: adv_id, tt, type, profile, isNew, url, apt. Both must change
 * together when a field is added.
 */
package com.melmero.trendsave.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TrendsAveTabItem implements Parcelable {
    /*
 “adv_id” : 광고 아이디,
 “tt” : 탭 아이템 명,
 “type” : 탭 아이템 View Type,
 “profile” : 탭 아이템 아이콘 정보,
 “isNew” : 탭 아이템 New 정보,
 “url” : 탭 아이템 URL
*/

    String adv_id;
    String tt;
    String type;
    /**
     * profile and isNew are plain ints and cross the Parcel with writeInt/readInt, not as strings.
     */
    int profile;
    int isNew;
    String url;
    String apt;

    public TrendsAveTabItem(String adv_id, String tt, String type, int profile, int isNew, String url, String apt) {
        this.adv_id = adv_id;
        this.tt = tt;
        this.type = type;
        this.profile = profile;
        this.isNew = isNew;
        this.url = url;
        this.apt = apt;
    }

    /**
     * adv_id and apt stay null and profile and isNew stay 0, and these defaults are what toString
     * and writeToParcel emit.
     */
    public TrendsAveTabItem(String tt, String type, String url) {
        this.tt = tt;
        this.type = type;
        this.url = url;
    }


    public TrendsAveTabItem(Parcel in) {
        readFromParcel(in);
    }

    public String getAdv_id() {
        return adv_id;
    }

    public void setAdv_id(String adv_id) {
        this.adv_id = adv_id;
    }

    public String getTt() {
        return tt;
    }

    public void setTt(String tt) {
        this.tt = tt;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getProfile() {
        return profile;
    }

    public void setProfile(int profile) {
        this.profile = profile;
    }

    /**
     * Returns the raw int with no mapping to a boolean.
     */
    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getApt() {
        return apt;
    }

    public void setApt(String apt) {
        this.apt = apt;
    }


    @Override
    public String toString() {
        return "TrendsAveTabItem [adv_id=" + adv_id + ", tt=" + tt + ", type=" + type + ", profile="
                + profile + ", isNew=" + isNew + ", url=" + url + ", apt=" + apt + "]";
    }

    /**
     * Parcel readers use this to rebuild tab items and to allocate arrays of them.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public TrendsAveTabItem createFromParcel(Parcel source) {
            return new TrendsAveTabItem(source);
        }

        @Override
        public TrendsAveTabItem[] newArray(int size) {
            return new TrendsAveTabItem[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(adv_id);
        dest.writeString(tt);
        dest.writeString(type);
        dest.writeInt(profile);
        dest.writeInt(isNew);
        dest.writeString(url);
        dest.writeString(apt);
    }

    private void readFromParcel(Parcel in) {
        adv_id = in.readString();
        tt = in.readString();
        type = in.readString();
        profile = in.readInt();
        isNew = in.readInt();
        url = in.readString();
        apt = in.readString();
    }
}
