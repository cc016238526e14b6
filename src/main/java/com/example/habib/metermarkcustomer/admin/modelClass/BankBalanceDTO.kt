/*
 * Holds one bank account's closing balance, zero until set.
 */
package com.example.habib.metermarkcustomer.admin.modelClass

class BankBalanceDTO {
    var bankName: String? = null
    var accountName: String? = null
    var closingBalance: Double = 0.toDouble()
}
