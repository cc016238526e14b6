/*
 * Room row of the about_us_detail table: a header and message keyed by id, with an order column.
 */
package com.example.habib.metermarkcustomer.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "about_us_detail")
data class AboutUsDetail(
    @PrimaryKey
    val id: Int,
    val order: Int,
    val header: String,
    val message: String
)
