package com.seldezo.ui.fontscale

import android.content.Context
import android.content.res.Configuration
import android.provider.Settings
import android.util.DisplayMetrics
import com.seldezo.platform.ServiceLocator
import kotlin.math.abs

object FontScale {

    // Returns the system font scale multiplied by the app's font size setting
    private fun getEffectiveFontScale(context: Context): Float {
        // The setting is a percentage increase, so 20 gives 20 / 100 + 1 = 1.2. With a system
        // scale of 1.15, the effective scale is 1.38.
        val preferenceFontScale = (ServiceLocator.config.fontBoost().value as Number).toInt() / 100f + 1f
        // If the system font scale setting is absent, 1.0 is used.
        return Settings.System.getFloat(context.contentResolver, Settings.System.FONT_SCALE, 1.0f) * preferenceFontScale
    }

    // Applies current font scale
    fun applyFontScale(context: Context): Float {
        val configuration: Configuration = context.resources.configuration
        val fontScale = getEffectiveFontScale(context)
        configuration.fontScale = fontScale
        val metrics = DisplayMetrics()
        // Changes go into a copy of the display metrics, which is then passed to
        // updateConfiguration.
        metrics.setTo(context.resources.displayMetrics)
        // sp sizes are converted with scaledDensity. It must follow fontScale, or text would keep
        // the old size. For example, density 2.0 and scale 1.2 give 2.4.
        metrics.scaledDensity = metrics.density * fontScale
        context.resources.updateConfiguration(configuration, metrics)
        return fontScale
    }

    // Checks if font scale has stopped being equal to the provided value
    fun isFontScaleChanged(context: Context, fontScale: Float)
        = abs(fontScale - getEffectiveFontScale(context)) >= 0.001f
}
