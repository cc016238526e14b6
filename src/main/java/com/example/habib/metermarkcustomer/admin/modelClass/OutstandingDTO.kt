/*
 * Holds one customer's receivable: identity and contact, zone and ward, amount to pay, units,
 * penalty or discount, event and EMI charges, months outstanding and advance amount.
 */
package com.example.habib.metermarkcustomer.admin.modelClass

import com.google.gson.annotations.SerializedName

class OutstandingDTO {
    var customerName: String? = null
    var oldSystemId: String? = null
    var customerNumber: String? = null
    var toPay: Double = 0.toDouble()
    var unit: Double = 0.toDouble()
    var discountPenal: Double = 0.toDouble()
    var duration: String? = null
    var phone: String? = null
    var address: String? = null
    var meterReadingOrder: Int = 0
    var zone: String? = null
    var ward: String? = null
    var eventCharge: Double = 0.toDouble()
    var noOfMonth: Int = 0
    var totalOutstanding: Double = 0.toDouble()
    var customerId: Int = 0
    var advanceAmount: Double = 0.toDouble()
    /**
     * Gson matches fields by name, and the Kotlin backing field is named isHasSpecialDiscount, so
     * these annotations bind the JSON keys that lack the is prefix.
     */
    @SerializedName("hasSpecialDiscount")
    var isHasSpecialDiscount: Boolean = false
    @SerializedName("hasSchemeDiscount")
    var isHasSchemeDiscount: Boolean = false
    var emiAmount: Double = 0.toDouble()
    var emiDp: Double = 0.toDouble()
}
