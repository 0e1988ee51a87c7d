/*
 * Attribute keys, each with text returned by getKey.
 */
package com.telleria.circlehome

enum class AttributeType(private val key: String) {
    LOCK_PIN_ENABLED("Lock Pin Enabled"),
    IOS_DELETE_PREVENTION_VIEWED("iOS Delete Prevention Viewed"),
    /**
     * The backslash escapes the dollar sign, so the key is literally $email.
     */
    EMAIL("\$email"),
    FIRST_SIGN_IN_DATE("First Sign In");

    fun getKey(): String {
        return key
    }
}
