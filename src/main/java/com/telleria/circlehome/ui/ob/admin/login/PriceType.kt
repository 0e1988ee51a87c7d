/*
 * Names three price variants, each paired with a string key.
 */
package com.telleria.circlehome.ui.ob.admin.login

enum class PriceType(val type: String) {
    PRICE_SHORT("priceShort"),
    PRICE_LONG("priceLong"),
    PRICE_INTRO("priceIntro")
}
