/*
 * Pairs a unit count with its computed price as an immutable value.
 */
package com.example.habib.metermarkcustomer.activities.tariff

data class CalculatedTariff(
    val unit : Int,
    val price: Double
)
