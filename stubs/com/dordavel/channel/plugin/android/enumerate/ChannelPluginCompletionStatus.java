// Stand-in for the Channel chat plugin (not served by any registry): the chat service cannot be reached, so boot never succeeds.
package com.dordavel.channel.plugin.android.enumerate;

public enum ChannelPluginCompletionStatus { SUCCESS, NOT_INITIALIZED, SERVICE_UNAVAILABLE, ACCESS_DENIED }
