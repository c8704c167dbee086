// Stand-in for the BuzzAd SDK's image loader API (not served by any registry): the types its Picasso
// adapter implements and reads. The loading itself is Picasso's (com.zenvitec.imageloader.picasso).
package com.zenvitec.imageloader

import android.graphics.Bitmap
import android.widget.ImageView

import java.io.File

interface ImageLoader {
    enum class Priority { LOW, MEDIUM, HIGH }
}

interface ImageLoaderAdapter {
    fun destroy()
    fun displayImage(url: String?, view: ImageView)
    fun displayImage(url: String?, view: ImageView, options: Options)
    fun preloadImage(url: String?)
}

interface ImageLoaderAdapterFactory {
    fun create(): ImageLoaderAdapter
    fun create(config: Config): ImageLoaderAdapter
}

class Config {
    class CacheConfig {
        var isMemoryCached = true
        var isDiskCached = true
        var cacheDirectory = File(System.getProperty("java.io.tmpdir"), "imageloader")
        var maxCacheSize = 50L * 1024 * 1024
    }

    class TimeoutConfig {
        var connectTimeoutLimit = 15_000L
        var readTimeoutLimit = 20_000L
    }

    val cacheConfig = CacheConfig()
    val timeoutConfig = TimeoutConfig()
    var priority = ImageLoader.Priority.MEDIUM
    var bitmapConfig = Bitmap.Config.ARGB_8888
}

fun imageLoaderConfig(block: Config.() -> Unit): Config = Config().apply(block)

class Options(
    val imageOptions: ImageOptions = ImageOptions(),
    val cacheOptions: CacheOptions = CacheOptions(),
    val priority: ImageLoader.Priority? = null,
    val imageLoaderListener: ImageLoaderListener? = null
) {
    class ImageOptions(
        val emptyUrlImageResourceId: Int? = null,
        val loadingImageResourceId: Int? = null,
        val errorImageResourceId: Int? = null,
        val bitmapConfig: Bitmap.Config? = null,
        val bitmapProcessor: BitmapProcessor? = null,
        val bitmapProcessorKey: String? = null
    )

    class CacheOptions(val isMemoryCached: Boolean? = null, val isDiskCached: Boolean? = null)

    interface BitmapProcessor {
        fun process(bitmap: Bitmap): Bitmap
    }

    interface ImageLoaderListener {
        fun onStart()
        fun onSuccess()
        fun onError(e: Exception)
    }
}
