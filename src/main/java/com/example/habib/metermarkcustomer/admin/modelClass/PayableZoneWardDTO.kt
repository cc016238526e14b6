/*
 * One zone or ward label with its total advance amount.
 */
package com.example.habib.metermarkcustomer.admin.modelClass

class PayableZoneWardDTO {
    var zoneWard: String? = null
    var totalAdvanceAmount: Double = 0.toDouble()
}
