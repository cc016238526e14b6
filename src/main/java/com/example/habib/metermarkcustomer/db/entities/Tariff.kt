package com.example.habib.metermarkcustomer.db.entities

data class Tariff(
        val id: Int,
        val yearMonth: Int,
        val month: String,
        val year: String,
        val customerTypeAndTapSize: List<CustomerTypeAndTapSize>
)
