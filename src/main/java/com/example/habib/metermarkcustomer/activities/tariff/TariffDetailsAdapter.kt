/*
 * Lists tariffs, one row each with a heading made from month and year between two string
 * resources. Each row also holds a nested vertical list of that tariff's customer-type and
 * tap-size entries, drawn by TariffCustomerTypeAdapter. The context captured in onCreateViewHolder
 * is then read during binding.
 */
package com.example.habib.metermarkcustomer.activities.tariff

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.db.entities.Tariff

class TariffDetailsAdapter(private val tariffDetails: List<Tariff>) : RecyclerView.Adapter<TariffDetailsAdapter.TariffViewHolder>() {
    /**
     * Set from the parent in onCreateViewHolder. Reading it before any row is created throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context

    inner class TariffViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTariffDate: TextView = itemView.findViewById(R.id.tvTariffDate)
        val rvCustomerAndTapType: RecyclerView = itemView.findViewById(R.id.rvCustomerAndTapType)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TariffViewHolder {
        context = parent.context
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.row_tariff_details, parent, false)
        return TariffViewHolder(view)
    }

    override fun getItemCount(): Int {
        return tariffDetails.size
    }

    override fun onBindViewHolder(holder: TariffViewHolder, position: Int) {
        val tariff: Tariff = tariffDetails[position]
        // For month 3 and year 2021 this gives the start text, "3 - 2021", then the end text,
        // joined by spaces.
        holder.tvTariffDate.text = "${context.getString(R.string.tariff_for_start)} ${tariff.month} - ${tariff.year} ${context.getString(R.string.tariff_for_end)}"
        // A fresh layout manager and inner adapter are set on every bind, so a recycled row drops
        // the previous tariff's nested list and shows only the current one.
        holder.rvCustomerAndTapType.layoutManager = LinearLayoutManager(context)
        holder.rvCustomerAndTapType.adapter = TariffCustomerTypeAdapter(tariff.customerTypeAndTapSize)
    }
}
