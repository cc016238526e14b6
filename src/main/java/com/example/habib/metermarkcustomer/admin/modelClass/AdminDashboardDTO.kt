/*
 * Mutable Serializable holder for one payment mode's amount and count; paymentMode is lateinit, so
 * reading it before assignment throws.
 */
package com.example.habib.metermarkcustomer.admin.modelClass

import java.io.Serializable

class AdminDashboardDTO:Serializable{
    lateinit var paymentMode: String
    var paymentModeInDb: String? = null
    var amount: Double = 0.toDouble()
    var count: Int = 0
    var deleted: Boolean = false
    var cashBank: String? = null
}
