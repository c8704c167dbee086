// Stand-in for the Channel chat plugin (not served by any registry): the chat service cannot be reached, so boot never succeeds.
package com.dordavel.channel.plugin.android;

import com.dordavel.channel.plugin.android.enumerate.ChannelPluginCompletionStatus;

public interface OnBootListener {
    void onCompletion(ChannelPluginCompletionStatus status, Object user);
}
