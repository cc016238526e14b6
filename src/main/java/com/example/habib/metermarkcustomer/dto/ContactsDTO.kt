/*
 * Pairs a list of Contact entities with an integer status code.
 */
package com.example.habib.metermarkcustomer.dto

import com.example.habib.metermarkcustomer.db.entities.Contact

data class ContactsDTO (
    val contactsList: List<Contact>,
    val status: Int
)
