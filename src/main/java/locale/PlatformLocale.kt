package locale

/**
 * Represents a platform locale. This is a container to a platform-dependent class that stores
 * the locale information. For Android, it's an instance of [java.util.Locale].
 */
interface PlatformLocale {
    /**
     * Language tag from Locale.toLanguageTag, for example "en-US".
     */
    val languageTag: String
}
