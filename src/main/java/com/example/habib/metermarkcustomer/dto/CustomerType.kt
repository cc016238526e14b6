/*
 * Pairs a customer type's display text with its numeric id.
 */
package com.example.habib.metermarkcustomer.dto

data class CustomerType (val displayValue: String, val id: Int)
