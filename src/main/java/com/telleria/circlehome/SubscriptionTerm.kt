/*
 * Subscription lengths from monthly to lifetime, each with a label returned by getTerm.
 */
package com.telleria.circlehome

enum class SubscriptionTerm(private val term: String) {
    ANNUAL("Annual"),
    MONTHLY("Monthly"),
    LIFETIME("Lifetime"),
    THREE_MONTH("3 Month"),
    SIX_MONTH("6 Month");

    fun getTerm(): String {
        return term
    }
}
