/*
 * Mutable statement line holding a description, a Double amount and a date kept as a String.
 */
package com.example.habib.metermarkcustomer.dto

data class StatementBean(
    var desc: String,
    var amt: Double,
    var date: String
)
