/*
 * Lists meter reading history entries in a RecyclerView, one row each with the period, reading
 * date, tariff amount, payment status and the previous, current and consumed units.
 * onCreateViewHolder captures the context from the parent. onBindViewHolder uses that context for
 * string resources, so binding depends on a holder having been created first, which RecyclerView
 * always does before binding.
 */
package com.example.habib.metermarkcustomer.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.dto.ReadingHistoryDTO

class ReadingHistoryAdapter (private val readingHistoryDTOList: List<ReadingHistoryDTO>) :
    RecyclerView.Adapter<ReadingHistoryAdapter.ViewHolder>() {

    /**
     * This is set on every onCreateViewHolder call; reading it before the first call would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    inner class ViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tVReadingOf: TextView = itemView.findViewById(R.id.tVReadingOf)
        var tVReadingOn: TextView = itemView.findViewById(R.id.tVReadingOn)
        var tVTariffAmount: TextView = itemView.findViewById(R.id.tVTariffAmount)
        var tVPaymentStatus: TextView = itemView.findViewById(R.id.tVPaymentStatus)
        var tVPrevUnit: TextView = itemView.findViewById(R.id.tVPrevUnit)
        var tVCurrentUnit: TextView = itemView.findViewById(R.id.tVCurrentUnit)
        var tVConsumedUnit: TextView = itemView.findViewById(R.id.tVConsumedUnit)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        context = parent.context
        val inflater = LayoutInflater.from(context)
        val view: View = inflater.inflate(R.layout.row_reading_history, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val readingHistoryDTO = readingHistoryDTOList[position]
        // Month and year are joined with a single space.
        holder.tVReadingOf.text = "${readingHistoryDTO.month} ${readingHistoryDTO.year}"
        holder.tVReadingOn.text = readingHistoryDTO.readingDate
        // tariffAmount is the format argument of the currencyAmt string resource.
        holder.tVTariffAmount.text = context.getString(R.string.currencyAmt,readingHistoryDTO.tariffAmount)
        var paidOn:String
        holder.tVPrevUnit.text = readingHistoryDTO.previousUnit.toString()
        holder.tVCurrentUnit.text = readingHistoryDTO.currentUnit.toString()
        holder.tVConsumedUnit.text = readingHistoryDTO.consumedUnit.toString()
        // The comparison ignores case, so "not paid" or "NOT PAID" is shown as stored. Any other
        // value is treated as the payment date and shown after the paid_on text and a space: a
        // value X becomes "<paid_on> X".
        paidOn=if(readingHistoryDTO.paid.equals("Not Paid",true)){
            readingHistoryDTO.paid
        }else{
            context.getString(R.string.paid_on)+" "+readingHistoryDTO.paid
        }

        holder.tVPaymentStatus.text = paidOn
    }

    override fun getItemCount(): Int {
        return readingHistoryDTOList.size
    }

}
