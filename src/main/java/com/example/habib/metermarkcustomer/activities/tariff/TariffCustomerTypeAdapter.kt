/*
 * Shows one row per customer-type and tap-size entry, with the combined label in one text view and
 * all of that entry's tariff detail descriptions stacked in the second. Rows are inflated in
 * onCreateViewHolder and filled in onBindViewHolder from the list passed in at construction, which
 * this class only reads.
 */
package com.example.habib.metermarkcustomer.activities.tariff

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.db.entities.CustomerTypeAndTapSize

class TariffCustomerTypeAdapter(private val customerAndTapType: List<CustomerTypeAndTapSize>) : RecyclerView.Adapter<TariffCustomerTypeAdapter.TariffViewHolder>() {
    private lateinit var context: Context

    inner class TariffViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvCustomerAndTapType: TextView = itemView.findViewById(R.id.tvCustomerAndTapType)
        val tvTariffDetails: TextView = itemView.findViewById(R.id.tvTariffDetails)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TariffViewHolder {
        context = parent.context
        val inflater = LayoutInflater.from(parent.context)
        // Passing the parent with attachToRoot false gives the row its layout params while leaving
        // RecyclerView to attach it.
        val view = inflater.inflate(R.layout.row_tariff_customer_tap_size, parent, false)
        return TariffViewHolder(view)
    }

    override fun getItemCount(): Int {
        return customerAndTapType.size
    }

    override fun onBindViewHolder(holder: TariffViewHolder, position: Int) {
        val customerTypeAndTapSize = customerAndTapType[position]
        val description = StringBuilder()
        // Each description gets a trailing newline, so details "A" and "B" give "A\nB\n". An entry
        // with no details shows empty text.
        customerTypeAndTapSize.allTariffDetails.forEach { description.append(it.description + "\n") }
        holder.tvCustomerAndTapType.text = customerTypeAndTapSize.customerTypeAndTapSizeCombined
        holder.tvTariffDetails.text = description.toString()
    }
}
