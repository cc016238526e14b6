/*
 * Defines the Room table Tariff, where each row pairs a yearMonth with its CustomerTypeAndTapSize
 * entries.
 */
package com.example.habib.metermarkcustomer.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "Tariff")
data class Tariff(
        @PrimaryKey(autoGenerate = true)
        val id: Int,
        val yearMonth: Int,
        val month: String,
        val year: String,
        val customerTypeAndTapSize: List<CustomerTypeAndTapSize>
)
