// Stand-in for the BuzzAdBenefit SDK (not served by any registry): the header view of the feed list.
package com.zenvitec.buzzad.benefit.presentation.feed.header

import android.content.Context
import android.view.View
import android.view.ViewGroup

interface FeedHeaderViewAdapter {
    fun onCreateView(context: Context, parent: ViewGroup?): View
    fun onBindView(view: View, reward: Int)
}
