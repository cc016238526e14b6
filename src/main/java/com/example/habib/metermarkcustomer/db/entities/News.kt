/*
 * Defines the Room table News, one row per news item, keyed by a caller-supplied id rather than a
 * generated one.
 */
package com.example.habib.metermarkcustomer.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "News")
data class News (
        @PrimaryKey
        val id: Int,
        val header: String,
        val order: Int,
        val message: String,
        val newsDate: String,
        val newsTime: String,
        val imageUrl: String,
        val createdBy: String
)
