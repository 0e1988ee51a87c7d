/*
 * Adapts java.util.Locale to PlatformLocale and derives the language tag again on each access.
 */
package locale

import java.util.Locale

class JavaLocaleWrapper(val javaLocale: Locale) : PlatformLocale {
    override val languageTag: String get() = javaLocale.toLanguageTag()
}
