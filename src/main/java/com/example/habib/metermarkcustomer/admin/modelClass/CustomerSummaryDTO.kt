/*
 * A labelled count and amount with an action type, Serializable so it can go into Intent extras.
 */
package com.example.habib.metermarkcustomer.admin.modelClass

import java.io.Serializable

class CustomerSummaryDTO:Serializable {
    var displayLabel: String? = null
    var count: Int = 0
    var amount: Double = 0.toDouble()
    var actionType: String? = null
}
