package com.account.presenter

import android.content.Context
import java.util.Locale

/** Locale facts of the device. */
object LocaleUtils {
    @JvmStatic
    fun getLocaleTag(): String = Locale.getDefault().toLanguageTag()

    /** The locale's country, used when the SIM gives none. */
    @JvmStatic
    fun getSimCountry(context: Context): String = context.resources.configuration.locales[0].country.lowercase(Locale.ROOT)

    /** True for an ISO 3166 country code. */
    @JvmStatic
    fun isCountrySupported(countryCode: String): Boolean = Locale.getISOCountries().contains(countryCode.uppercase(Locale.ROOT))
}
