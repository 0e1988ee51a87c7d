/*
 * Wraps a PlatformLocale obtained from the shared localeProvider and identifies each locale only
 * by its language tag for equality, hashing and printing.
 */
package locale

class AppLocale(val platformLocale: PlatformLocale) {

    companion object {
        /**
         * Builds a fresh instance on every read from the provider's first locale, so an empty
         * locale list would throw here.
         */
        val current: AppLocale
            get() = AppLocale(localeProvider.getLocales()[0])
    }

    constructor(languageTag: String) : this(localeProvider.fromLanguageTag(languageTag))

    val languageTag: String
        get() = platformLocale.languageTag

    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (other !is AppLocale) return false
        if (this === other) return true
        return languageTag == other.languageTag
    }

    override fun hashCode(): Int {
        return languageTag.hashCode()
    }

    override fun toString(): String = languageTag
}
