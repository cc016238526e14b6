/*
 * Holds a list of tariff entities together with an integer status.
 */
package com.example.habib.metermarkcustomer.dto

import com.example.habib.metermarkcustomer.db.entities.Tariff

data class TariffDTO(
    val allTariffParams: List<Tariff>,
    val status: Int
)
