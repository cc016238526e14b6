package com.example.habib.metermarkcustomer.db.entities

data class SalientFeatures(
        val id:Int,
        val order: Int,
        val header: String,
        val message: String
)
