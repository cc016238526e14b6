/*
 * Holds one statement transaction: id, date text, amount, reference and DetailBean items.
 */
package com.example.habib.metermarkcustomer.dto

data class CustomerStatementDTO (
    var transactionId : Int,
    var date : String,
    var amount : Double,
    var referenceNo:String,
    var detail:List<DetailBean>
)
