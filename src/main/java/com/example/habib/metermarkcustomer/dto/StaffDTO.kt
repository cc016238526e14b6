/*
 * Mutable holder of five non-null strings, with the joined date kept as text rather than a date
 * type.
 */
package com.example.habib.metermarkcustomer.dto

data class StaffDTO(
    var name: String,
    var designation: String,
    var officeJoinedDate: String,
    var contactNum: String,
    var email: String
)
