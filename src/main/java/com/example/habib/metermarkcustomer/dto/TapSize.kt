/*
 * Pairs a tap size's display text with its numeric id.
 */
package com.example.habib.metermarkcustomer.dto

data class TapSize(
    val displayValue: String,
    val id: Int
)
