package com.example.habib.metermarkcustomer.db.entities

const val CUSTOMER_TYPE = "customerType"
const val TAP_SIZE = "tapSize"
