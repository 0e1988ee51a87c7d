/*
 * Holds the single provider, chosen once at initialization, that AppLocale uses.
 */
package locale

internal val localeProvider: LocaleProvider = createLocaleProvider()
