/*
 * Pairs a Status value with a message string describing it.
 */
package com.example.habib.metermarkcustomer.dto

data class NetStatus (
    val status: Status,
    val message: String
)
