package account

/**
 * The account's subscription status and when the server last changed it, as read from the
 * "account" element of a response. Both are "" when the response carries none.
 */
data class AccountStatus(val status: String, val statusUpdatedTime: String)
