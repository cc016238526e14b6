/*
 * Room row of the contact table: one address string and its contactType, keyed by id, with an
 * order column.
 */
package com.example.habib.metermarkcustomer.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "contact")
data class Contact(
        @PrimaryKey
    val id: Int,
    val order: Int,
    val contactAddress: String,
    val contactType: String
)
