/*
 * Holds one product record as strings, ints and flags, derives display values from it, and carries
 * it between Android components through a Parcel. Two values are computed on demand: getPrice
 * formats pr with comma grouping and a currency prefix, and getWidth/getHeight parse size once and
 * cache both numbers in the width and height fields. writeToParcel and readFromParcel must list
 * the fields in the same order with matching types, because a Parcel is read back by position.
 * CREATOR rebuilds instances through the Parcel constructor. Booleans travel as the ints 1 and 0,
 * and itemDetails travels as a typed list of TrendsAveItemDetail.
 */
package com.melmero.trendsave.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * at : 해쉬태그
 * amii : 이미지 하단에 라벨정보(우측상단에 추가정보 표시)
 * gd: 상품 고유 ID
 * iu : 이미지 URL
 * tt : 상품 명
 *
 * pr : 상품 가격
 * size : 상품 이미지 사이즈($Widht)X($Height)
 * sid : 샵 아이디
 * bgc : 이미지 뷰 백그라운드 컬러
 * rk : 상품 랭크
 *
 */
public class TrendsAveProduct implements Parcelable {
    String at;
    String amii;
    String gd;
    String iu;
    String tt;
    String pr;
    String size;
    String sid;
    String bgc;

    /**
     * A value of 0 means not yet parsed. getWidth/getHeight fill both from size on first use, or a
     * Parcel restores them.
     */
    int height;
    int width;

    int wh;//가로세로 비율

    boolean isLike;//좋아요 눌렀는지
    boolean isEntry;//응모한 썸네일인지 여부
    int entryCnt;//응모 수
    boolean isEntryEnd;//응모 종료 썸네일인지 여부

    String rk;
    String gurl;

    List<TrendsAveItemDetail> itemDetails;

    String ads_id;
    String adv_id;

    String st;
    String detail;
    int nw;
    String pt;
    String apt;
    String gd2;

    String ik_url;

    /**
     * Leaves every field at its Java default: null strings, 0 ints and false flags.
     */
    public TrendsAveProduct() {
    }

    /**
     * Delegates so that the Parcel field order is defined in one place, readFromParcel.
     */
    public TrendsAveProduct(Parcel in) {
        readFromParcel(in);
    }

    public void setSid(String sid){
        this.sid =sid;
    }

    /**
     * Sets only the eleven string fields. height and width stay 0, so the first dimension request
     * parses them from size.
     */
    public TrendsAveProduct(String at, String amii, String gd, String iu, String tt, String pr, String size, String sid, String bgc, String gurl, String st) {
        this.at = at;
        this.amii = amii;

        this.gd = gd;
        this.iu = iu;

        this.tt = tt;
        this.pr = pr;

        this.size = size;
        this.sid = sid;

        this.bgc = bgc;
        this.gurl = gurl;

        this.st = st;
    }

    public String getAt() {
        return at;
    }

    public String getGd() {
        return gd;
    }

    public String getAmii() {
        return amii;
    }

    public String getIu() {
        return iu;
    }

    public String getTitle() {
        return tt;
    }

    /**
     * Returns an empty string when pr is exactly "0" or "1". Any other value, null included, goes
     * to getTousandSeparator and must parse as a number there.
     */
    public String getPrice() {
        String result = "";
        if (!TextUtils.equals(pr , "0") && !TextUtils.equals(pr , "1")) {
            result = getTousandSeparator(pr);
        }

        return result;
    }

    /**
     * Rounds num up to a whole number, groups it in threes with commas and adds the prefix. For
     * example "1234567.01" becomes 1234568, then "1,234,568", then the prefixed text.
     */
    public String getTousandSeparator(String num) {
        DecimalFormat df = new DecimalFormat("#,##0");
        // Forcing ',' as the grouping separator keeps the output the same whatever the device
        // locale's symbols are.
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setGroupingSeparator(',');
        df.setGroupingSize(3);
        df.setDecimalFormatSymbols(dfs);
        // Math.ceil rounds any fraction up, so "9999.1" becomes 10000 and is shown as "10,000". A
        // non-numeric string throws NumberFormatException here.
        double inputNum = Math.ceil(Double.parseDouble(num));
        String result = df.format(inputNum).toString();

        return String.format("\uffe6 %s", result);
    }

    /**
     * Returns pr unformatted, including the "0" and "1" values that getPrice hides.
     */
    public String getDraftPrice() {
        return pr;
    }

    public String getSize() {
        return size;
    }

    public String getBgc() {
        return bgc;
    }

    public String getSid() {
        return sid;
    }

    /**
     * size must be two integers joined by an uppercase X. For example "300X450" gives width 300
     * and height 450. Both fields are set in one pass, so the other getter then skips parsing. A
     * missing X throws ArrayIndexOutOfBoundsException, and a non-integer part throws
     * NumberFormatException.
     */
    public int getHeight() {
        if (height == 0) {
            String[] strings = size.split("X");
            width = Integer.parseInt(strings[0]);
            height = Integer.parseInt(strings[1]);
        }


        return height;
    }

    /**
     * Uses the same parse as getHeight. If size has a 0 width, such as "0X450", the field stays 0
     * and the string is parsed again on every call.
     */
    public int getWidth() {
        if (width == 0) {
            String[] strings = size.split("X");
            width = Integer.parseInt(strings[0]);
            height = Integer.parseInt(strings[1]);
        }

        return width;
    }

    public boolean isLike() {
        return isLike;
    }

    public void setLike(boolean like) {
        isLike = like;
    }

    public boolean isEntry() {
        return isEntry;
    }

    public void setEntry(boolean entry) {
        isEntry = entry;
    }

    public int getEntryCnt() {
        return entryCnt;
    }

    public void setEntryCnt(int entryCnt) {
        this.entryCnt = entryCnt;
    }

    public boolean isEntryEnd() {
        return isEntryEnd;
    }

    public void setEntryEnd(boolean entryEnd) {
        isEntryEnd = entryEnd;
    }

    public int getWh() {
        return wh;
    }

    public String getRk() {
        return rk;
    }

    public void setRk(String rk) {
        this.rk = rk;
    }

    public String getAds_id() {
        return ads_id;
    }

    public String getGurl() {
        return gurl;
    }

    public List<TrendsAveItemDetail> getItemDetails() {
        return itemDetails;
    }

    public void setItemDetails(List<TrendsAveItemDetail> itemDetails) {
        this.itemDetails = itemDetails;
    }


    public String getSt() {
        return st;
    }

    public void setSt(String st) {
        this.st = st;
    }

    public String getDetail() {
        return detail;
    }


    /**
     * Only the stored value 1 counts as true; 0, 2 or any other value gives false.
     */
    public boolean isNw() {
        if (nw == 1) {
            return true;
        }
        return false;
    }

    public void setNw(int nw) {
        this.nw = nw;
    }

    /**
     * Stores 1 or 0, so a flag set here reads back the same through isNw.
     */
    public void setNw(boolean nw) {
        if (nw) {
            this.nw = 1;
        } else {
            this.nw = 0;
        }

    }

    public String getPt() {
        return pt;
    }

    public void setPt(String pt) {
        this.pt = pt;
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

    public String getGd2() {
        return gd2;
    }

    public void setGd2(String gd2) {
        this.gd2 = gd2;
    }

    public String getIk_url() {
        return ik_url;
    }

    public void setIk_url(String ik_url) {
        this.ik_url = ik_url;
    }

    @Override
    public String toString() {
        return "TrendsAveProduct{" +
                "at='" + at + '\'' +
                ", amii='" + amii + '\'' +
                ", gd='" + gd + '\'' +
                ", iu='" + iu + '\'' +
                ", tt='" + tt + '\'' +
                ", pr='" + pr + '\'' +
                ", size='" + size + '\'' +
                ", sid='" + sid + '\'' +
                ", bgc='" + bgc + '\'' +
                ", height=" + height +
                ", width=" + width +
                ", wh=" + wh +
                ", isLike=" + isLike +
                ", isEntry=" + isEntry +
                ", entryCnt=" + entryCnt +
                ", isEntryEnd=" + isEntryEnd +
                ", rk='" + rk + '\'' +
                ", ads_id='" + ads_id + '\'' +
                ", gurl='" + gurl + '\'' +
                ", itemDetails=" + itemDetails +
                ", st='" + st + '\'' +
                ", adv_id='" + adv_id + '\'' +
                ", detail='" + detail + '\'' +
                ", nw=" + nw +
                ", pt='" + pt + '\'' +
                ", apt='" + apt + '\'' +
                ", gd2='" + gd2 + '\'' +
                ", ik_url='" + ik_url + '\'' +
                '}';
    }

    /**
     * Parcel readers use this to rebuild single instances through the Parcel constructor and to
     * allocate typed arrays.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public TrendsAveProduct createFromParcel(Parcel source) {
            return new TrendsAveProduct(source);
        }

        @Override
        public TrendsAveProduct[] newArray(int size) {
            return new TrendsAveProduct[size];
        }
    };


    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(at);
        dest.writeString(amii);
        dest.writeString(gd);
        dest.writeString(iu);
        dest.writeString(tt);
        dest.writeString(pr);
        dest.writeString(size);
        dest.writeString(sid);

        dest.writeString(bgc);
        dest.writeInt(height);
        dest.writeInt(width);
        dest.writeInt(wh);

        // Each flag is written as 1 or 0. The reader treats only 1 as true.
        if (isLike) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
        }

        if (isEntry) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
        }

        dest.writeInt(entryCnt);

        if (isEntryEnd) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
        }

        dest.writeString(rk);
        dest.writeString(ads_id);
        dest.writeString(gurl);

        // writeTypedList writes the element count followed by each TrendsAveItemDetail's own
        // parcel data.
        dest.writeTypedList(itemDetails);

        dest.writeString(st);
        dest.writeString(adv_id);
        dest.writeString(detail);
        dest.writeInt(nw);
        dest.writeString(pt);
        dest.writeString(apt);
        dest.writeString(gd2);
        dest.writeString(ik_url);

    }

    /**
     * Reads back in exactly the order writeToParcel used; any mismatch shifts every later field.
     */
    private void readFromParcel(Parcel in) {
        at = in.readString();
        amii = in.readString();
        gd = in.readString();
        iu = in.readString();
        tt = in.readString();
        pr = in.readString();
        size = in.readString();
        sid = in.readString();
        bgc = in.readString();
        height = in.readInt();
        width = in.readInt();

        wh = in.readInt();
        if (in.readInt() == 1) {
            isLike = true;
        } else {
            isLike = false;

        }
        if (in.readInt() == 1) {
            isEntry = true;
        } else {
            isEntry = false;
        }

        entryCnt = in.readInt();

        if (in.readInt() == 1) {
            isEntryEnd = true;
        } else {
            isEntryEnd = false;
        }

        rk = in.readString();

        ads_id = in.readString();
        gurl = in.readString();

        // readTypedList fills the list it is given, so an empty list must exist first. This
        // replaces any earlier itemDetails.
        itemDetails = new ArrayList<>();
        in.readTypedList(getItemDetails(), TrendsAveItemDetail.CREATOR);

        st = in.readString();
        adv_id = in.readString();
        detail = in.readString();

        nw = in.readInt();
        pt = in.readString();
        apt = in.readString();
        gd2 = in.readString();
        ik_url = in.readString();
    }

}
