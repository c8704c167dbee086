/*
 * Exposes three methods to page JavaScript in a WebView: checking whether a package is installed,
 * starting that package's launch activity, and loading a link in the same WebView. The Context
 * used for package lookups and activity starts is taken from the WebView once, at construction.
 */
package com.zenvitec.buzzad.benefit.core.js

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.zenvitec.buzzad.browser.BuzzAdJavascriptInterface

class OfferWallJavascriptInterface(
    webView: WebView
) : BuzzAdJavascriptInterface(webView) {

    private val context = webView.context

    override fun getInterfaceName(): String {
        return INTERFACE_NAME
    }

    /**
     * A null name is looked up as an empty string. Only NameNotFoundException is turned into
     * false; any other exception reaches the caller.
     */
    private fun isPackageInstalled(context: Context, packageName: String?): Boolean {
        try {
            context.packageManager.getPackageInfo(packageName.orEmpty(), 0)
            return true
        } catch (ignored: PackageManager.NameNotFoundException) {
        }

        return false
    }

    @JavascriptInterface
    fun checkInstall(packageName: String?): Boolean {
        return isPackageInstalled(context, packageName)
    }

    @JavascriptInterface
    fun launchPackage(packageName: String?): Boolean {
        try {
            val packageManager = context.packageManager
            // Each !! throws when the name is null or the package has no launch activity. The
            // catch below turns that into false.
            val intent = packageManager.getLaunchIntentForPackage(packageName!!)!!

            // This replaces any flags the launch intent already carried. It also lets
            // startActivity work when the context is not an Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)

            return true
        } catch (e: Exception) {
        }

        return false
    }

    @JavascriptInterface
    fun openLink(link: String?) {
        // A null link returns without loading anything.
        webView.loadUrl(link ?: return)
    }

    companion object {
        /**
         * getInterfaceName returns this name.
         */
        const val INTERFACE_NAME = "BuzzAd"
        const val TAG = "OfferWallJavascriptInterface"
    }
}
