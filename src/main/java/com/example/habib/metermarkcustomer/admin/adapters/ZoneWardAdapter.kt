/*
 * Shows one row per zone or ward with its display name and totals for units, tariff, event charge,
 * EMI and advance. Rows alternate between two background colours. The four money totals are
 * formatted by AppUtils.formattedAmounts and prefixed with the R.string.rs text. The adapter has
 * no filtering and reads the list it was given directly, so its rows follow whatever that list
 * holds.
 */
package com.example.habib.metermarkcustomer.admin.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.admin.modelClass.ZoneWardDTO
import com.example.habib.metermarkcustomer.appUtils.AppUtils

/**
 * The list is read on every bind and count, so whoever changes it must notify the adapter.
 */
class ZoneWardAdapter(private val context: Context, private val zoneWardDTOList: MutableList<ZoneWardDTO>, private val tabName: String) : RecyclerView.Adapter<ZoneWardAdapter.ViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        println("adapter..........")
        println("tabName:::::: " + tabName)
        val view = inflater.inflate(R.layout.row_zone_ward_details, parent,
                false)

        return ViewHolder(view)
    }

    /**
     * Odd positions get gray_3 and even positions get white, so row 0 is white and row 1 gray.
     * Both branches set a colour because a recycled view may still carry the other one.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Alternate row background colours
        if (position%2 == 1) {
            holder.lLDetails.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_3))
        } else {
            holder.lLDetails.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
        }

        holder.tVDisplayName.text = zoneWardDTOList[position].displayValue
        // The unit total goes through the same formatter as the money totals but gets no currency
        // prefix.
        holder.tVTotalUnit.text = AppUtils.formattedAmounts(zoneWardDTOList[position].unitSum)

        val tariff: String = AppUtils.formattedAmounts(zoneWardDTOList[position].tariffSum)
        val eventCharge: String = AppUtils.formattedAmounts(zoneWardDTOList[position].eventSum)
        val emi: String = AppUtils.formattedAmounts(zoneWardDTOList[position].emiSum)
        val advance: String = AppUtils.formattedAmounts(zoneWardDTOList[position].advanceSum)

        // Each money value is the R.string.rs text, a space, then the formatted amount.
        holder.tVTotalTariff.text = context.getString(R.string.rs) + " " + tariff
        holder.tVTotalEventCharge.text = context.getString(R.string.rs) + " " + eventCharge
        holder.tVTotalEmi.text = context.getString(R.string.rs) + " " + emi
        holder.tVTotalAdvance.text = context.getString(R.string.rs) + " " + advance

    }

    /**
     * This is the size of the list passed in at construction, with no filtering, so every entry
     * becomes a row.
     */
    override fun getItemCount(): Int {

        println("size::: " + zoneWardDTOList.size)
        return zoneWardDTOList.size
    }

    /**
     * Each view is looked up once when the holder is created, and binds reuse these references
     * instead of searching the row again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var tVDisplayName: TextView = itemView.findViewById(R.id.tVDisplayName)
        var tVTotalTariff: TextView = itemView.findViewById(R.id.tVTotalTariff)
        var tVTotalUnit: TextView = itemView.findViewById(R.id.tVTotalUnit)
        var tVTotalEventCharge: TextView = itemView.findViewById(R.id.tVTotalEventCharge)
        var tVTotalEmi: TextView = itemView.findViewById(R.id.tVTotalEmi)
        var tVTotalAdvance: TextView = itemView.findViewById(R.id.tVTotalAdvance)
        var lLDetails: LinearLayout = itemView.findViewById(R.id.lLDetails)

    }


}
