/*
 * Declares a sealed font family type extending FontFamilyBase with fixed constructor arguments.
 */
package font

sealed class FontFamily : FontFamilyBase(true, null)
