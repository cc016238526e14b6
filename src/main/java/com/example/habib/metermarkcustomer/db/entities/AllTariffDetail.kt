/*
 * Plain data holder, not a Room table: a fromUnit to toUnit range with its fees and per-unit
 * price.
 */
package com.example.habib.metermarkcustomer.db.entities

data class AllTariffDetail(
       val demandFee: Int,
       val description: String,
       val fromUnit: Int,
       val minimumPrice: Int,
       val perUnitPrice: Double,
       val toUnit: Int
)
