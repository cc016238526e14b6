/*
 * Plain holder tying a customer type and tap size to their AllTariffDetail entries.
 */
package com.example.habib.metermarkcustomer.db.entities

data class CustomerTypeAndTapSize(
        val allTariffDetails: List<AllTariffDetail>,
        val customerType: String,
        val customerTypeAndTapSizeCombined: String,
        val tapSize: String
)
