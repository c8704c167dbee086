// Stand-in for the old IGAWorks adbrix analytics API (not served by any registry): cohort names.
package com.igaworks.adbrix.interfaces;

public interface ADBrixInterface {
    enum CohortVariable { COHORT_1, COHORT_2 }
}
