/*
 * Holds one tariff row of unit bounds, prices and a demand fee, all read-only after construction.
 */
package com.example.habib.metermarkcustomer.dto

data class AllTariffDetail(
        val demandFee: Double,
        val description: String,
        val fromUnit: Double,
        val minimumPrice: Double,
        val perUnitPrice: Double,
        val toUnit: Double
)
