/*
 * Groups customer-type and tap-size entries under string month and year values plus an integer
 * yearMonth.
 */
package com.example.habib.metermarkcustomer.dto

data class AllTariffParam(
        val customerTypeAndTapSize: List<CustomerTypeAndTapSize>,
        val month: String,
        val year: String,
        val yearMonth: Int
)
