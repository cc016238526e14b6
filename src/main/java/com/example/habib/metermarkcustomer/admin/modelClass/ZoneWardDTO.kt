/*
 * One zone or ward label with summed units, tariff, event, EMI and advance amounts.
 */
package com.example.habib.metermarkcustomer.admin.modelClass

class ZoneWardDTO {
    var displayValue: String? = null
    var unitSum: Double = 0.toDouble()
    var tariffSum: Double = 0.toDouble()
    var eventSum: Double = 0.toDouble()
    var emiSum: Double = 0.toDouble()
    var advanceSum: Double = 0.toDouble()
}
