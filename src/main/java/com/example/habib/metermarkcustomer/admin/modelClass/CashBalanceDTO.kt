/*
 * Holds one cash account's name and closing balance, zero until set.
 */
package com.example.habib.metermarkcustomer.admin.modelClass

class CashBalanceDTO {
    var accountName: String? = null
    var closingBalance: Double = 0.toDouble()
}
