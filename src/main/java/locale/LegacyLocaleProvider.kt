/*
 * Provides locales backed only by java.util.Locale.
 */
package locale

import java.util.Locale

class LegacyLocaleProvider : LocaleProvider {
    override fun getLocales(): List<PlatformLocale> {
        // Returns a one-element list that holds only the JVM default locale.
        return listOf(JavaLocaleWrapper(Locale.getDefault()))
    }

    override fun fromLanguageTag(languageTag: String): PlatformLocale {
        return JavaLocaleWrapper(Locale.forLanguageTag(languageTag))
    }
}
