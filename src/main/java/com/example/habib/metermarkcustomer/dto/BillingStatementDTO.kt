/*
 * Holds a billing statement's header fields, a grand total and a mutable list of StatementBean
 * lines. Every property is var, so any of them can be reassigned after construction.
 */
package com.example.habib.metermarkcustomer.dto

data class BillingStatementDTO(

        var code: String,
        var message: String,
        var grandTotal: Double,
        var customerName: String,
        var merchant: String,
        var name: String,
        var address: String,
        var meterno: String,
        var meterstatus: Int,
        var zone: String,
        var ward: String,
        var type: String,
        var statement: MutableList<StatementBean>
)
