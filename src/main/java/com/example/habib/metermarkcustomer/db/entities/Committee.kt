/*
 * Room row of the committee table; Room can only store the Staff list through a TypeConverter.
 */
package com.example.habib.metermarkcustomer.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "committee")
data class Committee(
        @PrimaryKey
    val id: Int,
    val name: String,
    val subHeaders: List<Staff>
)
