/*
 * Holds one customer's advance balance with name, numbers, zone and ward; the amount defaults to
 * zero.
 */
package com.example.habib.metermarkcustomer.admin.modelClass

class AdvancePayableDTO {
    var fullName: String? = null
    var customerNumber: String? = null
    var oldSystemId: String? = null
    var zone: String? = null
    var ward: String? = null
    var advanceAmt: Double = 0.toDouble()
}
