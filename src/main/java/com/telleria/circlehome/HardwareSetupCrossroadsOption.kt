/*
 * Continue or skip options, each with a label returned by getType.
 */
package com.telleria.circlehome

enum class HardwareSetupCrossroadsOption(private val type: String) {
    CONTINUE("Continue"),
    SKIP("Skip");

    fun getType(): String {
        return type
    }
}
