/*
 * Abstracts listing the current locales and parsing a language tag into a PlatformLocale.
 */
package locale

interface LocaleProvider {
    fun getLocales(): List<PlatformLocale>

    fun fromLanguageTag(languageTag: String): PlatformLocale
}
