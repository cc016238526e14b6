/*
 * Holds one statement item's amount, type, integer unit and description text.
 */
package com.example.habib.metermarkcustomer.dto

data class DetailBean (
    var amount : Double,
    var type : String,
    var unit: Int,
    var description:String
)
