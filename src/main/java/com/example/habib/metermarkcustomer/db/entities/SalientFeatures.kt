/*
 * Defines the Room table SalientFeatures, one row per feature, keyed by a caller-supplied id.
 */
package com.example.habib.metermarkcustomer.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "SalientFeatures")
data class SalientFeatures(
        @PrimaryKey
        val id:Int,
        val order: Int,
        val header: String,
        val message: String
)
