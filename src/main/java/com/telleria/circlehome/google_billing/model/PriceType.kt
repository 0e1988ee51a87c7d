/*
 * Enumerates three price kinds, each paired with a string key.
 */
package com.telleria.circlehome.google_billing.model

enum class PriceType(val type: String) {
    PRICE_SHORT("priceShort"),
    PRICE_LONG("priceLong"),
    PRICE_INTRO("priceIntro")
}
