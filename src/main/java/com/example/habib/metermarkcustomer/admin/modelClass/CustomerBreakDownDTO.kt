/*
 * Holds one customer row: name, new and old numbers, zone, ward, type and a charge amount
 * defaulting to zero.
 */
package com.example.habib.metermarkcustomer.admin.modelClass

class CustomerBreakDownDTO {
    var fullName: String? = null
    var newCustomerNumber: String? = null
    var oldCustomerId: String? = null
    var zone: String? = null
    var ward: String? = null
    var customerType: String? = null
    var chargeAmount: Double = 0.toDouble()
}
