// Stand-in for the Channel chat plugin (not served by any registry): the chat service cannot be reached, so boot never succeeds.
package com.dordavel.channel.plugin.android;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import com.dordavel.channel.plugin.android.enumerate.ChannelPluginCompletionStatus;

public final class ChannelIO {
    private static boolean initialized;
    private static boolean booted;

    private ChannelIO() {}

    public static void initialize(Application application) { initialized = true; }

    public static boolean isBooted() { return booted; }

    /** Answers on the main thread: NOT_INITIALIZED before initialize(), otherwise SERVICE_UNAVAILABLE. */
    public static void boot(ChannelPluginSettings settings, Profile profile, OnBootListener listener) {
        ChannelPluginCompletionStatus status = initialized
                ? ChannelPluginCompletionStatus.SERVICE_UNAVAILABLE : ChannelPluginCompletionStatus.NOT_INITIALIZED;
        new Handler(Looper.getMainLooper()).post(() -> { if (listener != null) listener.onCompletion(status, null); });
    }

    public static void open(Activity activity) {}

    public static void shutdown() { booted = false; }
}
