/*
 * Carries one ad list response between Android components as a Parcelable. It holds four strings,
 * the list of TrendsAveProduct items and an isMainListReq flag. writeToParcel and readFromParcel
 * share one field order (md, tu, profile, apt, then the products), which differs from the
 * constructor's argument order. Any new field must go at the same place in both methods. CREATOR
 * rebuilds an instance through the Parcel constructor.
 */
package com.melmero.trendsave.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TrendsAveAdList implements Parcelable {
    String md;
    String profile;
    String tu; // tracking url
    String apt; //Advparam type

    /**
     * Starts as an empty list so getTaProducts is non-null for newly built objects. setTaProducts
     * can replace it with any list, including null.
     */
    List<TrendsAveProduct> taProducts = new ArrayList<TrendsAveProduct>();

    boolean isMainListReq;

    public TrendsAveAdList(){};

    public TrendsAveAdList(Parcel in){
        readFromParcel(in);
    }

    public TrendsAveAdList(String md, String profile, String tu, String apt) {
        this.md = md;
        this.profile = profile;
        this.tu = tu;
        this.apt = apt;
    }

    public String getMd() {
        return md;
    }

    public void setMd(String md) {
        this.md = md;
    }

    public List<TrendsAveProduct> getTaProducts() {
        return taProducts;
    }

    public void setTaProducts(List<TrendsAveProduct> taProducts) {
        this.taProducts = taProducts;
    }

    public boolean isMainListReq() {
        return isMainListReq;
    }

    public void setMainListReq(boolean mainListReq) {
        isMainListReq = mainListReq;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getTu() {
        return tu;
    }

    public void setTu(String tu) {
        this.tu = tu;
    }

    public String getApt() {
        return apt;
    }

    public void setApt(String apt) {
        this.apt = apt;
    }

    @Override
    public String toString() {
        return "TrendsAveAdList [md=" + md + ", profile=" + profile + ", tu=" + tu + ", apt="+ apt+
                ", taProducts=" + taProducts + ", isMainListReq=" + isMainListReq + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match readFromParcel exactly, because Parcel fields are read back by
        // position, not by name.
        dest.writeString(md);
        dest.writeString(tu);
        dest.writeString(profile);
        dest.writeString(apt);
        dest.writeTypedList(taProducts);
    }

    private void readFromParcel(Parcel in){
        md = in.readString();
        tu = in.readString();
        profile = in.readString();
        apt = in.readString();
        // A fresh list is assigned first so readTypedList has a non-null target, which it fills
        // through TrendsAveProduct.CREATOR.
        taProducts = new ArrayList<TrendsAveProduct>();
        in.readTypedList(getTaProducts(), TrendsAveProduct.CREATOR);
    }

    /**
     * The raw Creator type returns TrendsAveAdList through covariant overrides. Android locates it
     * through the static field named CREATOR.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public TrendsAveAdList createFromParcel(Parcel in) {
            return new TrendsAveAdList(in);
        }

        @Override
        public TrendsAveAdList[] newArray(int size) {
            return new TrendsAveAdList[size];
        }
    };
}
