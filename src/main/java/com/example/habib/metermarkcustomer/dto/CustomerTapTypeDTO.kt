/*
 * Bundles a status, calculation type, customer type and tap size lists, and a water flag.
 */
package com.example.habib.metermarkcustomer.dto

data class CustomerTapTypeDTO (
    val status: Int,
    val calculationType: String,
    val customerType: List<CustomerType>,
    val tapSize: List<TapSize>,
    val water: Boolean
)
