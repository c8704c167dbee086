/*
 * Builds PicassoAdapter instances around a Picasso whose downloads go through an OkHttp client
 * configured from Config. The no-argument create uses the config from an empty imageLoaderConfig
 * block, and the two-argument create takes a ready Picasso, skipping downloader setup.
 */
package com.zenvitec.imageloader.picasso

import android.content.Context
import com.zenvitec.imageloader.Config
import com.zenvitec.imageloader.ImageLoaderAdapter
import com.zenvitec.imageloader.ImageLoaderAdapterFactory
import com.zenvitec.imageloader.imageLoaderConfig
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import okhttp3.Cache
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

class PicassoAdapterFactory(private val context: Context) : ImageLoaderAdapterFactory {
    private fun createDownloader(config: Config): OkHttp3Downloader {
        // Timeouts are read as milliseconds, and the OkHttp Cache keeps responses in
        // cacheDirectory up to maxCacheSize bytes, which is where the adapter's disk policies act.
        val client = OkHttpClient.Builder()
            .connectTimeout(
                config.timeoutConfig.connectTimeoutLimit,
                TimeUnit.MILLISECONDS
            )
            .readTimeout(config.timeoutConfig.readTimeoutLimit, TimeUnit.MILLISECONDS)
            .cache(
                Cache(
                    config.cacheConfig.cacheDirectory,
                    config.cacheConfig.maxCacheSize
                )
            )
            .build()
        return OkHttp3Downloader(client)
    }

    override fun create(): ImageLoaderAdapter {
        return create(imageLoaderConfig { })
    }

    override fun create(config: Config): ImageLoaderAdapter {
        // defaultBitmapConfig applies to every request unless Options.bitmapConfig overrides it.
        val picasso = Picasso.Builder(context)
            .defaultBitmapConfig(config.bitmapConfig)
            .downloader(createDownloader(config))
            .build()
        return create(picasso, config)
    }

    fun create(picasso: Picasso, config: Config): ImageLoaderAdapter {
        return PicassoAdapter(picasso, config)
    }
}
