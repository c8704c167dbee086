/*
 * Wraps a Picasso instance behind ImageLoaderAdapter, turning each call into a Picasso
 * RequestCreator. The options overload layers per-request Options over the shared Config
 * (placeholder, error image, cache policies, bitmap processor, priority, bitmap format), then
 * binds the request to the view with or without a listener. The Picasso instance is owned here, so
 * destroy shuts it down and no requests should follow.
 */
package com.zenvitec.imageloader.picasso

import android.graphics.Bitmap
import android.widget.ImageView
import com.zenvitec.imageloader.Config
import com.zenvitec.imageloader.ImageLoader
import com.zenvitec.imageloader.ImageLoaderAdapter
import com.zenvitec.imageloader.Options
import com.squareup.picasso.Callback
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import com.squareup.picasso.Transformation

class PicassoAdapter(private val picasso: Picasso, private val config: Config) :
    ImageLoaderAdapter {
    override fun destroy() {
        picasso.shutdown()
    }

    override fun displayImage(url: String?, view: ImageView) {
        // Empty strings become null because Picasso throws on an empty path, while a null path is
        // treated as no image.
        val imageUrl = url.takeUnless { it.isNullOrEmpty() }
        picasso
            .load(imageUrl)
            .into(view)
    }

    override fun preloadImage(url: String?) {
        val imageUrl = url.takeUnless { it.isNullOrEmpty() }
        picasso
            .load(imageUrl)
            .fetch()
    }

    override fun displayImage(url: String?, view: ImageView, options: Options) {
        val imageUrl = url.takeUnless { it.isNullOrEmpty() }
        // The fallback resource is used only when the URL is null or empty and a resource is set;
        // otherwise a missing URL goes to Picasso as null.
        var requestCreator = if (imageUrl == null && options.imageOptions.emptyUrlImageResourceId != null) {
            picasso.load(options.imageOptions.emptyUrlImageResourceId!!)
        } else {
            picasso.load(imageUrl)
        }
        // An explicit "false" in the options wins; otherwise the global config decides
        val isMemoryCached = options.cacheOptions.isMemoryCached
        // Memory caching is skipped when the option is explicitly false or the config turns it
        // off, so an option of true cannot re-enable it against a config of false; with an option
        // of null and a config of true, Picasso's default policy stays.
        if (isMemoryCached != null && !isMemoryCached
            || !config.cacheConfig.isMemoryCached
        ) {
            requestCreator = requestCreator
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
        }
        val isDiskCached = options.cacheOptions.isDiskCached
        // Disk rules mirror the memory ones: NO_CACHE and NO_STORE make the OkHttp layer neither
        // read nor write its HTTP cache.
        if (isDiskCached != null && !isDiskCached
            || !config.cacheConfig.isDiskCached
        ) {
            requestCreator = requestCreator
                .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
        }
        if (options.imageOptions.bitmapProcessor != null) {
            requestCreator = requestCreator
                .transform(BitmapTransformation(options.imageOptions.bitmapProcessor!!, options.imageOptions.bitmapProcessorKey))
        }
        if (options.priority != null) {
            // MEDIUM maps to Picasso's NORMAL; for example, an option of HIGH wins even when the
            // config says LOW.
            when (options.priority!!) {
                ImageLoader.Priority.LOW -> requestCreator = requestCreator.priority(Picasso.Priority.LOW)
                ImageLoader.Priority.MEDIUM -> requestCreator = requestCreator.priority(Picasso.Priority.NORMAL)
                ImageLoader.Priority.HIGH -> requestCreator = requestCreator.priority(Picasso.Priority.HIGH)
            }
        } else if (config.priority != ImageLoader.Priority.MEDIUM) {
            when (config.priority) {
                ImageLoader.Priority.LOW -> requestCreator = requestCreator.priority(Picasso.Priority.LOW)
                ImageLoader.Priority.HIGH -> requestCreator = requestCreator.priority(Picasso.Priority.HIGH)
                else -> requestCreator = requestCreator.priority(Picasso.Priority.NORMAL)
            }
        }
        if (options.imageOptions.loadingImageResourceId != null) {
            requestCreator = requestCreator.placeholder(options.imageOptions.loadingImageResourceId!!)
        }
        if (options.imageOptions.errorImageResourceId != null) {
            requestCreator = requestCreator.error(options.imageOptions.errorImageResourceId!!)
        }
        if (options.imageOptions.bitmapConfig != null) {
            requestCreator = requestCreator.config(options.imageOptions.bitmapConfig!!)
        }
        if (options.imageLoaderListener != null) {
            // onStart fires synchronously before the request is queued, and the callback forwards
            // Picasso's outcome to the same listener.
            options.imageLoaderListener!!.onStart()
            requestCreator.into(view, object : Callback {
                override fun onSuccess() {
                    options.imageLoaderListener!!.onSuccess()
                }

                override fun onError(e: Exception) {
                    options.imageLoaderListener!!.onError(e)
                }
            })
        } else {
            requestCreator.into(view)
        }
    }

    inner class BitmapTransformation(private val bitmapProcessor: Options.BitmapProcessor, private val key: String?) :
        Transformation {
        /**
         * Picasso uses this key to tell transformed results apart in its memory cache, so
         * processors sharing a bitmapProcessorKey share cached bitmaps.
         */
        override fun key(): String {
            return "com.zenvitec.imageloader.picasso.BitmapTransformation.$key"
        }

        override fun transform(source: Bitmap): Bitmap {
            val bitmap = bitmapProcessor.process(source)
            // Picasso requires the source to be recycled when a different bitmap is returned, and
            // forbids recycling it when the same one comes back.
            if (bitmap != source) {
                source.recycle()
            }
            return bitmap
        }
    }

    companion object
}
