/*
 * Holds the same nine fields as MeterReadingBreakDownDTO: nullable strings for identity, location
 * and period, and a baseAmount starting at 0.0.
 */
package com.example.habib.metermarkcustomer.admin.modelClass

class ReadingBreakDownDTO {
    var oldSystemId: String? = null
    var customerName: String? = null
    var customerNumber: String? = null
    var zone: String? = null
    var ward: String? = null
    var meterStatus: String? = null
    var baseAmount: Double = 0.toDouble()
    var readingMonth: String? = null
    var readingYear: String? = null
}
