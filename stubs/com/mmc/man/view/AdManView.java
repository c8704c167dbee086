// Stand-in for the AdMan ad view (not served by any registry): an ad view that never fills.
package com.mmc.man.view;

import android.content.Context;
import android.os.Handler;
import android.widget.FrameLayout;

public class AdManView extends FrameLayout {
    public AdManView(Context context) { super(context); }

    /** Sets up the ad network once per process; nothing to do without a network. */
    public static void init(Context context, Handler handler) {}
}
