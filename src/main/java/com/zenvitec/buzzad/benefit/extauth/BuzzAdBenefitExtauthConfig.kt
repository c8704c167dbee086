/*
 * Immutable feature configuration holding the publisher app icon, a theme color and a comeback
 * deeplink. It also derives a pressed variant of the theme color when constructed. Instances come
 * from Builder, whose chained setters record values and whose build fills in defaults for anything
 * left unset. After that, build passes the values to the constructor.
 */
package com.zenvitec.buzzad.benefit.extauth

import android.content.Context

import androidx.core.content.ContextCompat

import com.zenvitec.buzzad.benefit.FeatureConfig
import com.zenvitec.buzzad.benefit.extauth.presentation.util.ColorUtil

class BuzzAdBenefitExtauthConfig(
    val publisherAppIcon: Int?,
    val themeColor: Int,
    val comebackDeeplink: String
) : FeatureConfig {
    /**
     * Computed once, from the theme color given at construction.
     */
    val themeColorPressed = ColorUtil(-0.2F, 0.06F).getPressedColor(themeColor)

    class Builder(private val context: Context) {
        private var appIcon: Int? = null
        private var themeColor: Int? = null
        private var comebackDeeplink: String? = null

        // Fills only the fields that are still null. The defaults are the application's icon, the
        // extauth default color resource and a deeplink that closes the window through JavaScript.
        // The icon stays null if applicationInfo is null. These writes persist, so later build
        // calls on the same Builder reuse them.
        private fun applyDefaults() {
            if (appIcon == null) {
                appIcon = context.applicationInfo?.icon
            }

            if (themeColor == null) {
                themeColor =
                    ContextCompat.getColor(context, R.color.bz_extauth_default_theme_color)
            }

            if (comebackDeeplink == null) {
                comebackDeeplink = "javascript:window.close()"
            }
        }

        fun build(): BuzzAdBenefitExtauthConfig {
            // This must run before the constructor call so that the !! on themeColor and
            // comebackDeeplink cannot throw. appIcon may still be null, and it is passed through
            // as is.
            applyDefaults()

            return BuzzAdBenefitExtauthConfig(
                publisherAppIcon = appIcon,
                themeColor = themeColor!!,
                comebackDeeplink = comebackDeeplink!!
            )
        }

        fun setAppIcon(publisherAppIcon: Int): Builder {
            appIcon = publisherAppIcon

            return this
        }

        fun setComebackDeeplink(comebackDeeplink: String): Builder {
            this.comebackDeeplink = comebackDeeplink

            return this
        }

        fun setThemeColor(themeColor: Int): Builder {
            this.themeColor = themeColor

            return this
        }
    }
}
