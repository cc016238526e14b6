/*
 * Holds one stock item's identity and categories with closing quantity, rate and amount, all zero
 * until set.
 */
package com.example.habib.metermarkcustomer.admin.modelClass

class ClosingStockDTO {
    var name: String? = null
    var code: String? = null
    var category: String? = null
    var subCategory: String? = null
    var closingQty: Double = 0.toDouble()
    var rate: Double = 0.toDouble()
    var amount: Double = 0.toDouble()
}
