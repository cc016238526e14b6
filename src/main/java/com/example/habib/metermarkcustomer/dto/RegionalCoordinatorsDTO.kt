/*
 * Mutable holder of a name, area and contact number, all non-null strings.
 */
package com.example.habib.metermarkcustomer.dto

data class RegionalCoordinatorsDTO(
    var name: String,
    var area: String,
    var contactNum: String
)
