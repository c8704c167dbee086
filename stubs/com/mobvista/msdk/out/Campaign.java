// Stand-in for the Mobvista ad SDK (not served by any registry): one ad of a native response.
package com.mobvista.msdk.out;

public class Campaign {
    private String imageUrl;
    private String iconUrl;
    private String appName;
    private String adCall;
    private String appDesc;

    public String getImageUrl() { return imageUrl; }

    public String getIconUrl() { return iconUrl; }

    public String getAppName() { return appName; }

    public String getAdCall() { return adCall; }

    public String getAppDesc() { return appDesc; }
}
