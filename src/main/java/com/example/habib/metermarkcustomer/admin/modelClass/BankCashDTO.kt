/*
 * Holds a closing total for one account type, zero until set.
 */
package com.example.habib.metermarkcustomer.admin.modelClass

class BankCashDTO {
    var accountType: String? = null
    var closingAmount: Double = 0.toDouble()
}
