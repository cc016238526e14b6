/*
 * Holds one mutable reading entry; consumedUnit is stored as given and is not computed here from
 * previousUnit and currentUnit.
 */
package com.example.habib.metermarkcustomer.dto

data class ReadingHistoryDTO(
    var year : String ,
    var month: String,
    var previousUnit: Int,
    var currentUnit: Int,
    var consumedUnit: Int,
    var readingDate: String,
    var tariffAmount : Double,
    var paid : String,
    var readingId : Int
)
