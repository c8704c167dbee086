/*
 * Holds a shop entry made of strings, an optional nested news object and a list of
 * TrendsAveProduct items, and carries it through a Parcel. writeToParcel and readFromParcel follow
 * one sequence: four strings, the news object, the product list, then apt, adv_id and ads_id. Both
 * the Parcel constructor and CREATOR rebuild through readFromParcel. The nested TrendsAveShopNews
 * is Parcelable itself and is written with writeParcelable, so on read it is resolved with its own
 * class loader.
 */
package com.melmero.trendsave.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TrendsAveShopList implements Parcelable {
    String sid;
    String profile;
    String su;
    String st;

    TrendsAveShopNews news;
    ArrayList<TrendsAveProduct> taProducts;
    String apt;
    String adv_id;
    String ads_id;

    /**
     * Leaves news and taProducts null until their setters are called.
     */
    public TrendsAveShopList() {
    }

    public TrendsAveShopList(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Sets six strings; news, taProducts and apt stay null.
     */
    public TrendsAveShopList(String sid, String profile, String su, String st, String adv_id, String ads_id) {
        this.sid = sid;
        this.profile = profile;
        this.su = su;
        this.st = st;
        this.adv_id = adv_id;
        this.ads_id = ads_id;
    }

    public String getSid() {
        return sid;
    }

    public String getProfile() {
        return profile;
    }

    public String getSu() {
        return su;
    }

    public String getSt() {
        return st;
    }

    public ArrayList<TrendsAveProduct> getTaProducts() {
        return taProducts;
    }

    /**
     * Keeps the caller's list reference as given, without copying it.
     */
    public void setTaProducts(ArrayList<TrendsAveProduct> taProducts) {
        this.taProducts = taProducts;
    }

    public TrendsAveShopNews getNews() {
        return news;
    }

    public void setNews(TrendsAveShopNews news) {
        this.news = news;
    }

    public String getApt() {
        return apt;
    }

    public void setApt(String apt) {
        this.apt = apt;
    }

    public String getAdv_id() {
        return adv_id;
    }

    public void setAdv_id(String adv_id) {
        this.adv_id = adv_id;
    }

    public String getAds_id() {
        return ads_id;
    }

    public void setAds_id(String ads_id) {
        this.ads_id = ads_id;
    }

    @Override
    public String toString() {
        return "TrendsAveShopList{" +
                "sid='" + sid + '\'' +
                ", profile='" + profile + '\'' +
                ", su='" + su + '\'' +
                ", st='" + st + '\'' +
                ", news=" + news +
                ", taProducts=" + taProducts +
                ", apt='" + apt + '\'' +
                ", adv_id='" + adv_id + '\'' +
                ", ads_id='" + ads_id + '\'' +
                '}';
    }

    public static final Creator<TrendsAveShopList> CREATOR = new Creator<TrendsAveShopList>() {
        @Override
        public TrendsAveShopList createFromParcel(Parcel source) {
            return new TrendsAveShopList(source);
        }

        @Override
        public TrendsAveShopList[] newArray(int size) {
            return new TrendsAveShopList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sid);
        dest.writeString(profile);
        dest.writeString(su);
        dest.writeString(st);
        // writeParcelable records the object's class along with its data, which readParcelable
        // resolves at the matching read step.
        dest.writeParcelable(news, flags);
        dest.writeTypedList(taProducts);
        dest.writeString(apt);
        dest.writeString(adv_id);
        dest.writeString(ads_id);
    }

    private void readFromParcel(Parcel in) {
        sid = in.readString();
        profile = in.readString();
        su = in.readString();
        st = in.readString();
        news = in.readParcelable(TrendsAveShopNews.class.getClassLoader());
        // readTypedList appends into an existing list, so a fresh ArrayList is assigned first and
        // then filled through the getter.
        taProducts = new ArrayList<>();
        in.readTypedList(getTaProducts(), TrendsAveProduct.CREATOR);
        apt = in.readString();
        adv_id = in.readString();
        ads_id = in.readString();
    }

    /**
     * A two-string Parcelable for a shop's news entry. It has no no-arg constructor, so it is
     * built from values or from a Parcel only.
     */
    public static class TrendsAveShopNews implements Parcelable {
        String url;
        String sub;

        public TrendsAveShopNews(String url, String sub) {
            this.url = url;
            this.sub = sub;
        }

        public TrendsAveShopNews(Parcel in) {
            readFromParcel(in);
        }

        public String getUrl() {
            return url;
        }

        public String getSub() {
            return sub;
        }

        @Override
        public String toString() {
            return "TrendsAveShopNews [url=" + url + ", sub=" + sub + "]";
        }

        public static final Creator<TrendsAveShopNews> CREATOR = new Creator<TrendsAveShopNews>() {
            @Override
            public TrendsAveShopNews createFromParcel(Parcel source) {
                return new TrendsAveShopNews(source);
            }

            @Override
            public TrendsAveShopNews[] newArray(int size) {
                return new TrendsAveShopNews[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes url then sub; readFromParcel below reads them in the same order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
            dest.writeString(sub);
        }

        private void readFromParcel(Parcel in) {
            url = in.readString();
            sub = in.readString();
        }

    }
}
