/*
 * Keys for app mode, account type and account status, returned by getKey.
 */
package com.telleria.circlehome

enum class SuperAttributeType(private val key: String) {
    APP_MODE("App Mode"),
    ACCOUNT_TYPE("Account Type"),
    ACCOUNT_STATUS("Account Status");

    fun getKey(): String {
        return key
    }
}
