/*
 * Holds one product's details, which Gson fills from billing JSON with matching keys.
 */
package com.ixsarex.getmerated.iap

class PurchasableProductModel{

    var productId = ""

    var price = ""

    var title = ""

    var description = ""

    var price_amount_micros = ""

    var price_currency_code = ""
}
