/*
 * Staff record with no Room annotation, so it is not stored as a table; staffs nests child Staff
 * records, forming a tree.
 */
package com.example.habib.metermarkcustomer.db.entities

data class Staff(
        val id: Int,
        val name: String,
        val parentId: Int,
        val staffContactNumber1: String?,
        val staffContactNumber2: String?,
        val staffDesignation: String?,
        val staffEmail: String,
        val staffJoinedOn: String,
        val photoUrl: String?,
        val staffs: List<Staff>?
)
