/*
 * Picks PlatformLocaleProvider on Android N (API 24) or later, and LegacyLocaleProvider otherwise.
 */
package locale

import android.os.Build

internal fun createLocaleProvider(): LocaleProvider {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        return PlatformLocaleProvider()
    }
    return LegacyLocaleProvider()
}
