/*
 * A meter-reading status with its id, a count and a base amount, Serializable for Intent extras.
 */
package com.example.habib.metermarkcustomer.admin.modelClass

import java.io.Serializable

class MeterReadingStatusDTO:Serializable {
    var statusType: String? = null
    var count: Int = 0
    var baseAmount: Double = 0.toDouble()
    var statusId: Int = 0
}
