package com.example.habib.metermarkcustomer.appUtils

object DateUtil {
    // Same names as the admin screens' month spinners
    private val nepaliMonths = arrayOf("Baisaakh", "Jestha", "Aashad", "Shrawan", "Bhadra", "Ashoj", "Kartik", "Mangsir", "Paush", "Magh", "Falgun", "Chaitra")

    fun getNepaliMonth(month: Int): String = nepaliMonths[month - 1]
}
