/*
 * Immutable holder of a merchant id, secret, integer status and user, each of which may be null.
 */
package com.example.habib.metermarkcustomer.dto

data class OrganizationUserDTO (val merchantId:String?,
                                val merchantSecret:String?,
                                val status : Int?,
                                val user: String?)
