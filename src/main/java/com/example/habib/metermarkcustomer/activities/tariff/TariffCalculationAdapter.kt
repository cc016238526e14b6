/*
 * Shows each CalculatedTariff as one row of the platform simple_list_item_1 layout. Each row's
 * text joins two localized phrases with the entry's unit and price. The context for those strings
 * is taken from the parent when a holder is created.
 */
package com.example.habib.metermarkcustomer.activities.tariff

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.habib.metermarkcustomer.R

class TariffCalculationAdapter(private val calculatedTariffList: List<CalculatedTariff>) :
    RecyclerView.Adapter<TariffCalculationAdapter.TariffCalcViewHolder>() {

    /**
     * Assigned in onCreateViewHolder, which RecyclerView calls before any bind, so
     * onBindViewHolder can use it.
     */
    private lateinit var context: Context
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TariffCalcViewHolder {
        context = parent.context
        return TariffCalcViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(android.R.layout.simple_list_item_1, parent, false)
        )
    }

    override fun getItemCount() = calculatedTariffList.size

    override fun onBindViewHolder(holder: TariffCalcViewHolder, position: Int) {
        val calculatedTariff = calculatedTariffList[position]

        // For unit 100 and price 250, the text is the _for string, then 100, then the tariff_is
        // string, then 250, separated by spaces.
        holder.textView.text =
            "${context.getString(R.string._for)} ${calculatedTariff.unit} ${context.getString(R.string.tariff_is)} ${calculatedTariff.price}"
    }

    inner class TariffCalcViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var textView: TextView = view.findViewById(android.R.id.text1)
    }
}
