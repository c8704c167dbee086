/*
 * Bundles four strings, wh, sid, gd and apt, set once by the constructor and read through getters.
 * It has no setters and, unlike the other models, does not implement Parcelable.
 */
package com.melmero.trendsave.model;

public class TrendsAveViewReport {
    String wh;
    String sid;
    String gd;
    String apt;

    public TrendsAveViewReport(String wh, String sid, String gd, String apt) {
        this.wh = wh;
        this.sid = sid;
        this.gd = gd;
        this.apt = apt;
    }

    public String getWh() {
        return wh;
    }

    public String getSid() {
        return sid;
    }

    public String getGd() {
        return gd;
    }

    public String getApt() {
        return apt;
    }

    @Override
    public String toString() {
        return "TrendsAveViewReport [wh=" + wh + ", sid=" + sid + ", gd=" + gd + ", apt=" + apt + "]";
    }
}
