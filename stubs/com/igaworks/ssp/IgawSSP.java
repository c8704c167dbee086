// Stand-in for the old IGAWorks SSP ad API (not served by any registry; Central has only the renamed AdPopcornSSP): ads never fill.
package com.igaworks.ssp;

import android.content.Context;

public final class IgawSSP {
    private static boolean initialized;

    private IgawSSP() {}

    public static void init(Context context) { initialized = true; }

    public static void destroy() { initialized = false; }

    public static boolean isInitialized() { return initialized; }
}
