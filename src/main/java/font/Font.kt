/*
 * Declares the weight and style that every font implementation must expose.
 */
package font

interface Font {
    val weight: FontWeight
    val style: FontStyle
}
