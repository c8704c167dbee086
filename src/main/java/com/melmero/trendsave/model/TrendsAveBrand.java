/*
 * Holds one brand notice ad: its id, notice text, text color, top and bottom background colors,
 * image ids and an optional ad parameter. Values are set through the constructor and read back
 * through getters, and toString prints every field for logging.
 */
package com.melmero.trendsave.model;

public class TrendsAveBrand {

    String adv_id;  //광고 id
    String st;      // 브랜드 공지 문구
    String lg;      // 공지 글자색
    String dt1;     //배경색 상
    String dt2;     //배경색 하
    String sid;      //상품이미지aid (aid목록)
    String apt;      //광고파라머터 optional



    /**
     * The no-argument constructor leaves every field null, so the getters return null until the
     * fields are filled in.
     */
    public TrendsAveBrand() {};

    public TrendsAveBrand(String adv_id, String st, String lg, String dt1, String dt2, String sid, String apt) {
        this.adv_id = adv_id;
        this.st = st;
        this.lg = lg;
        this.dt1 = dt1;
        this.dt2 = dt2;
        this.sid = sid;
        this.apt = apt;
    }

    public String getAdv_id() {
        return adv_id;
    }

    public String getSt() {
        return st;
    }

    public String getLg() {
        return lg;
    }

    public String getDt1() {
        return dt1;
    }

    public String getDt2() {
        return dt2;
    }

    public String getSid() {
        return sid;
    }

    public String getApt() { return apt; }

    @Override
    public String toString() {
        return "TrendsAveBrand [adv_id=" + adv_id + ", st=" + st + ", " +
                "lg=" + lg + ", dt1=" + dt1 + ", dt2=" + dt2 + ", sid=" + sid +", apt="+apt+ "]";
    }
}
