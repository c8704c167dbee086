// Stand-in for the Kakao AdFit SDK's error reporter (not served by any registry; its report server can't be
// had): each reported error is logged.
package com.kakao.adfit.common.matrix

import android.util.Log

object MatrixReporter {
    fun report(throwable: Throwable) {
        Log.w("AdFitMatrix", "reported", throwable)
    }
}
