/*
 * Carries one item's detail between Android components as a Parcelable. It holds text fields,
 * image URLs with their sizes, a like flag and cn. getPrice turns pr into a grouped display string
 * or an empty one. writeToParcel and readFromParcel use one fixed field order, which must stay
 * identical in both.
 */
package com.melmero.trendsave.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

public class TrendsAveItemDetail implements Parcelable {

    String sid;
    String at;
    String ik_url;
    String tt;
    String pr;
    String detail;
    String ssd;     //상세설명 문구(요약문이랑 동일)
    String st;      //요약문
    String gd;
    String adv_id;
    String apt;
    boolean isLike;   //optional

    /**
     * These lists stay null for constructed objects until their setters run. After unparcelling,
     * they are always non-null lists.
     */
    List<String> imgList ;
    List<Size> imgSizeList ;

    String cn;

    public TrendsAveItemDetail(){};
    public TrendsAveItemDetail(Parcel in) {
        readFromParcel(in);
    }

    /**
     * This constructor leaves imgList, imgSizeList, isLike and cn at their defaults.
     */
    public TrendsAveItemDetail(String sid, String at, String ik_url, String tt, String pr, String detail, String ssd, String st, String gd, String adv_id, String apt) {
        this.sid = sid;
        this.at = at;
        this.ik_url = ik_url;
        this.tt = tt;
        this.pr = pr;
        this.detail = detail;
        this.ssd = ssd;
        this.st = st;
        this.gd = gd;
        this.adv_id = adv_id;
        this.apt = apt;
    }

    public String getDetail() {
        return detail;
    }

    public String getIk_url() {
        return ik_url;
    }

    public String getSt() {
        return st;
    }

    public List<String> getImgList() {
        return imgList;
    }

    public void setImgList(List<String> imgList) {
        this.imgList = imgList;
    }

    public String getAt() {
        return at;
    }

    public String getSsd() {
        return ssd;
    }

    public String getTitle() {
        return tt;
    }

    public String getPrice() {
        // Only the exact strings "0" and "1" skip formatting. Every other value goes to
        // getTousandSeparator, which throws NullPointerException for null and
        // NumberFormatException for text that is not a number.
        if(TextUtils.equals(pr,"0") || TextUtils.equals(pr,"1")){
            return "";//시스템PASS.
        }
        return getTousandSeparator(pr);
    }

    public String getTousandSeparator(String pr) {
        // The pattern "#,##0" groups by three and always prints at least one digit. The separator
        // is set to ',' explicitly, because the default DecimalFormatSymbols follows the device
        // locale.
        DecimalFormat df = new DecimalFormat("#,##0");
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setGroupingSeparator(',');
        df.setGroupingSize(3);
        df.setDecimalFormatSymbols(dfs);

        // Fractions are rounded up before formatting. For example, "999.01" gives 1000, then
        // "1,000", and finally the symbol in the format string followed by a space and "1,000".
        double inputNum = Math.ceil(Double.parseDouble(pr));
        String result = df.format(inputNum).toString();

        return String.format("\uFFE6 %s", result);
    }

    public String getSid() {
        return sid;
    }

    public String getGd() {
        return gd;
    }

    public void setGd(String gd) {
        this.gd = gd;
    }

    public boolean isLike() {
        return isLike;
    }

    public void setLike(boolean like) {
        isLike = like;
    }

    public String getAdv_id() {
        return adv_id;
    }

    public void setAdv_id(String adv_id) {
        this.adv_id = adv_id;
    }

    public String getApt() {
        return apt;
    }

    public void setApt(String apt) {
        this.apt = apt;
    }

    public List<Size> getImgSizeList() {
        return imgSizeList;
    }

    public void setImgSizeList(List<Size> imgSizeList) {
        this.imgSizeList = imgSizeList;
    }

    public String getCn() {
        return cn;
    }

    @Override
    public String toString() {
        return "TrendsAveItemDetail{" +
                "sid='" + sid + '\'' +
                ", at='" + at + '\'' +
                ", ik_url='" + ik_url + '\'' +
                ", tt='" + tt + '\'' +
                ", pr='" + pr + '\'' +
                ", detail='" + detail + '\'' +
                ", ssd='" + ssd + '\'' +
                ", st='" + st + '\'' +
                ", gd='" + gd + '\'' +
                ", adv_id='" + adv_id + '\'' +
                ", imgList=" + imgList +
                ", imgSizeList=" + imgSizeList +
                ", isLike=" + isLike +
                ", apt='" + apt + '\'' +
                ", cn='" + cn + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sid);
        dest.writeString(at);
        dest.writeString(ik_url);
        dest.writeString(tt);
        dest.writeString(pr);
        dest.writeString(detail);
        dest.writeString(ssd);
        dest.writeString(st);
        dest.writeString(gd);
        dest.writeString(adv_id);
        // The lists come after the ten strings and before isLike, apt and cn. readFromParcel must
        // read them in this same position.
        dest.writeStringList(imgList);
        dest.writeTypedList(imgSizeList);
        // The boolean is stored as the int 1 or 0.
        if (isLike) {
            dest.writeInt(1); // true
        } else {
            dest.writeInt(0); // false
        }
        dest.writeString(apt);
        dest.writeString(cn);
    }

    private void readFromParcel(Parcel in){
        sid = in.readString();
        at = in.readString();
        ik_url = in.readString();
        tt = in.readString();
        pr = in.readString();
        detail = in.readString();
        ssd = in.readString();
        st = in.readString();
        gd = in.readString();
        adv_id = in.readString();
        imgList = new ArrayList<String>();
        in.readStringList(imgList);
        imgSizeList = new ArrayList<Size>();
        in.readTypedList(imgSizeList, Size.CREATOR);

        // Any value other than 1 is read as false.
        int isLikeInt = in.readInt();
        if (isLikeInt == 1) {
            isLike = true;
        } else { // 0
            isLike = false;
        }

        apt = in.readString();
        cn = in.readString();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public TrendsAveItemDetail createFromParcel(Parcel in) {
            return new TrendsAveItemDetail(in);
        }

        @Override
        public TrendsAveItemDetail[] newArray(int size) {
            return new TrendsAveItemDetail[size];
        }
    };
}
