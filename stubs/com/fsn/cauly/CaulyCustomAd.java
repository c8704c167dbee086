// Stand-in for the Cauly ad SDK (not served by any registry): a custom ad that never fills; each request
// ends, on the main thread, in onFailedAd.
package com.fsn.cauly;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class CaulyCustomAd {
    public static final int NO_FILL = 200;

    private CaulyCustomAdListener listener;

    public CaulyCustomAd(Context context) {
    }

    public void setAdInfo(CaulyAdInfo adInfo) {
    }

    public void setCustomAdListener(CaulyCustomAdListener listener) {
        this.listener = listener;
    }

    public void requestAd(int count) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onFailedAd(NO_FILL, "No fill");
            }
        });
    }

    public Bitmap getImageBitmap() {
        return null;
    }

    public void attachLayout(ViewGroup layout) {
    }
}
