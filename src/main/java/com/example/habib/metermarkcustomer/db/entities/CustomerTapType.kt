package com.example.habib.metermarkcustomer.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "customer_tap_type")
data class CustomerTapType(
    @PrimaryKey
    var id: Int,

    var customerOrTap: String,

    var displayValue: String
)
