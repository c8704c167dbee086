// Stand-in for the BuzzAdBenefit SDK (not served by any registry): no ads ever fill; only the members the cash button SDK calls.
package com.zenvitec.buzzad.benefit.core.models;

public class Ad {
    private final Creative creative;
    private final String title, description, iconUrl, callToAction;
    private final int reward;
    private String revenueType; // named by the ad server's response; no ad ever comes here

    public Ad(Creative creative, String title, String description, String iconUrl, String callToAction, int reward) {
        this.creative = creative; this.title = title; this.description = description;
        this.iconUrl = iconUrl; this.callToAction = callToAction; this.reward = reward;
    }

    public Creative getCreative() { return creative; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getIconUrl() { return iconUrl; }
    public String getCallToAction() { return callToAction; }
    public int getReward() { return reward; }
    public String getRevenueType() { return revenueType; }
}
