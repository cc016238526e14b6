/*
 * Holds three mutable strings, and here status is text rather than an integer.
 */
package com.example.habib.metermarkcustomer.dto

data class AdviserDTO(var name: String, var status: String, var contactNum: String)
