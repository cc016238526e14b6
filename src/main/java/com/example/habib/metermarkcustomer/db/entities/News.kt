package com.example.habib.metermarkcustomer.db.entities

data class News (
        val id: Int,
        val header: String,
        val order: Int,
        val message: String,
        val newsDate: String,
        val newsTime: String,
        val imageUrl: String,
        val createdBy: String
)
