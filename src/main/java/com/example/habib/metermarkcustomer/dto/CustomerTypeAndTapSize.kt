/*
 * Joins customer type and tap size names and ids with their AllTariffDetail list.
 */
package com.example.habib.metermarkcustomer.dto

data class CustomerTypeAndTapSize (
    val allTariffDetails: List<AllTariffDetail>,
    val customerType: String,
    val customerTypeAndTapSizeCombined: String,
    val customerTypeId: Int,
    val tapSize: String,
    val tapSizeId: Int
)
