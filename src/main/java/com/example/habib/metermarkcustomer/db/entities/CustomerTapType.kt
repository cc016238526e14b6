package com.example.habib.metermarkcustomer.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "customer_tap_type", primaryKeys = ["id", "customerOrTap"]) // customer type and tap size ids overlap
data class CustomerTapType(
    var id: Int,

    var customerOrTap: String,

    var displayValue: String
)
