// Stand-in for the old IGAWorks adbrix analytics API (not served by any registry): the events and
// cohorts the older alarm and average screens report are only written to the log.
package com.igaworks.adbrix;

import android.util.Log;

import com.igaworks.adbrix.interfaces.ADBrixInterface;

public class IgawAdbrix {
    private static final String TAG = "IgawAdbrix";

    public static void retention(String name, String param) {
        Log.d(TAG, "retention " + name + " " + param);
    }

    public static void setCustomCohort(ADBrixInterface.CohortVariable cohort, String value) {
        Log.d(TAG, "cohort " + cohort + " = " + value);
    }
}
