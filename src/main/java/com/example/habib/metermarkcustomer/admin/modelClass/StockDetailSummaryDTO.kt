/*
 * One item's stock movement over a period: opening stock, purchases, sales and consumption with
 * their returns between the dates, and the quantity available.
 */
package com.example.habib.metermarkcustomer.admin.modelClass

class StockDetailSummaryDTO {
    var itemName: String? = null
    var openingStock: Double = 0.toDouble()
    var purchaseBetween: Double = 0.toDouble()
    var purchaseReturnBetween: Double = 0.toDouble()
    var salesBetween: Double = 0.toDouble()
    var salesReturnBetween: Double = 0.toDouble()
    var consumeBetween: Double = 0.toDouble()
    var available: Double = 0.toDouble()
}
