/*
 * Defines the Room table tariffJoined, one flat row per yearMonth, customer type, tap size and
 * unit range, with its fees and prices.
 */
package com.example.habib.metermarkcustomer.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "tariffJoined")
data class TariffJoined(
        @PrimaryKey(autoGenerate = true)
        var id: Int = 0,
        var yearMonth: Int = 0,
        var customerTypeId: Int = 0,
        var tapSizeId: Int = 0,
        var demandFee: Double = 0.0,
        var fromUnit: Double = 0.0,
        var minimumPrice: Double = 0.0,
        var perUnitPrice: Double = 0.0,
        var toUnit: Double = 0.0
)

const val CUSTOMER_TYPE = "customerType"
const val TAP_SIZE = "tapSize"
