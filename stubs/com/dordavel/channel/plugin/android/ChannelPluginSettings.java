// Stand-in for the Channel chat plugin (not served by any registry): the chat service cannot be reached, so boot never succeeds.
package com.dordavel.channel.plugin.android;

public class ChannelPluginSettings {
    private final String pluginKey;
    private String memberId;

    public ChannelPluginSettings(String pluginKey) { this.pluginKey = pluginKey; }

    public ChannelPluginSettings setMemberId(String value) { memberId = value; return this; }
}
