package com.dorvario.core.utils

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Puts the app language on a context. An empty language leaves the device language in place.
 */
object LocaleHelper {

    fun setLocale(context: Context, language: String): Context =
            if (language.isEmpty()) context else setLocale(context, Locale(language))

    /**
     * Changes the resources of the given context and the default locale, and returns a context
     * built for the locale.
     */
    @Suppress("DEPRECATION")
    fun setLocale(context: Context, locale: Locale): Context {
        // This changes the default locale of the whole process, not only of this context.
        Locale.setDefault(locale)
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        // The given context's resources change too, for code that keeps using it instead of the
        // returned context.
        context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
        return context.createConfigurationContext(configuration)
    }

    @Suppress("DEPRECATION")
    fun getLocale(context: Context): Locale = context.resources.configuration.locale
}
