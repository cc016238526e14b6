/*
 * Immutable schedule entry whose four fields, including the integer day, may each be null.
 */
package com.example.habib.metermarkcustomer.dto

data class ReadingScheduleDTO(
    val dayOfMth: Int? ,
    val zone: String? ,
    val readerName:String? ,
    val readingMonth: String?
)
