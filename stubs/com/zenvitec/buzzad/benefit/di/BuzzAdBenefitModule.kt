// Stand-in for the BuzzAd SDK's Dagger module (not served by any registry): provides the SDK's Volley queue.
package com.zenvitec.buzzad.benefit.di

import android.content.Context

import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

object BuzzAdBenefitModule {
    fun provideRequestQueue(context: Context): RequestQueue = Volley.newRequestQueue(context)
}
