/*
 * Holds one collection receipt: customer name and numbers, receipt index, consumed units, and the
 * paid amount with its tariff, event and discount parts, plus its source, creation time and
 * creator.
 */
package com.example.habib.metermarkcustomer.admin.modelClass

class CollectionBreakDownDTO {
    var fullName: String? = null
    var oldCustomerId: String? = null
    var customerNumber: String? = null
    var receiptIndex: String? = null
    var consumedUnits: Double = 0.toDouble()
    var paidAmount: Double = 0.toDouble()
    var tariffAmount: Double = 0.toDouble()
    var eventAmount: Double = 0.toDouble()
    var discountAmount: Double = 0.toDouble()
    var specialDiscountAmount: Double = 0.toDouble()
    var source: String? = null
    var createdDate: String? = null
    var createdBy: String? = null
}
