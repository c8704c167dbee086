package com.zenrovel.sdk.cashbutton.ui.feed.adapter

/** Ads adapter class handed to the feed SDK's FeedConfig (the feed instantiates it). */
open class FeedCustomAdsAdapterForJava
