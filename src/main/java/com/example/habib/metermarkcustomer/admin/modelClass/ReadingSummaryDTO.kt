/*
 * Serializable summary row pairing a label with a count, base amount and action type.
 */
package com.example.habib.metermarkcustomer.admin.modelClass

import java.io.Serializable

class ReadingSummaryDTO:Serializable{
    var label: String ? = null
    var count: Int = 0
    var baseAmount: Double = 0.toDouble()
    var actionType: String ?= null

    /**
     * A fresh instance prints ReadingSummaryDTO(label=null, count=0, baseAmount=0.0,
     * actionType=null).
     */
    override fun toString(): String {
        return "ReadingSummaryDTO(label=$label, count=$count, baseAmount=$baseAmount, actionType=$actionType)"
    }
}
