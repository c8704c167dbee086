package com.zenrovel.sdk.cashbutton.ui.feed

/** Article list adapter class handed to the feed SDK's FeedConfig (the feed instantiates it). */
open class CustomArticleAdapter

/** Feed header adapter class handed to the feed SDK's FeedConfig (the feed instantiates it). */
open class CustomFeedHeaderViewAdapter
