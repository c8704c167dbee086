/*
 * Holds one click report: the ad position, a type, the image id and the ad group id. All four
 * values are given to the constructor, read through getters and printed by toString.
 */
package com.melmero.trendsave.model;

public class TrendsAveClickReport {
    String adPosition;  //광고 포지션
    String ty;          //type
    String sid;         //이미지 아이디
    String gd;      //광고그룹id


    public TrendsAveClickReport(String adPosition, String ty, String sid, String gd) {
        this.adPosition = adPosition;
        this.ty = ty;
        this.sid = sid;
        this.gd = gd;
    }

    public String getAdPosition() {
        return adPosition;
    }
    public String getTy() {
        return ty;
    }
    public String getSid() {
        return sid;
    }

    public String getGd() {
        return gd;
    }

    @Override
    public String toString() {
        return "TrendsAveClickReport [adPosition=" + adPosition +
                ", ty=" + ty + ", sid=" + sid + ", gd=" + gd + "]";
    }


}
