/*
 * Lists zones or wards with each one's total advance amount and shades alternate rows. Each row
 * shows the item's zoneWard name and the amount with the currency prefix. The list is fixed at
 * construction and is read directly by position during binding.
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
import com.example.habib.metermarkcustomer.admin.modelClass.PayableZoneWardDTO
import com.example.habib.metermarkcustomer.appUtils.AppUtils

class PayableZoneWardAdapter(
    private val context: Context,
    private val payableZoneWardList: List<PayableZoneWardDTO>, private val tabName:String
) :
    RecyclerView.Adapter<PayableZoneWardAdapter.ViewHolder>() {


    private val inflater: LayoutInflater = LayoutInflater.from(context)



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflater.inflate(R.layout.row_payable_zone_ward, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Odd positions are gray and even positions are white, so rows 0, 2 and 4 are white and
        // rows 1 and 3 are gray. Both branches set a color, so a recycled row never keeps its
        // previous shade.
        if (position % 2 == 1) {
            holder.lLDetails.setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.gray_3
                )
            )
        } else {
            holder.lLDetails.setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.white
                )
            )
        }
        holder.tVDisplayName.text = payableZoneWardList[position].zoneWard
        // The amount always gets the currency prefix, even when it is zero or negative.
        val toPayAmount =  AppUtils.formattedAmounts(payableZoneWardList[position].totalAdvanceAmount)
        holder.tVTotalAdvance.text =  "${context.getString(R.string.rs)} $toPayAmount"
    }

    override fun getItemCount(): Int {

        return payableZoneWardList.size
    }

    /**
     * Holds the row's two text views and the container whose background gets the alternating
     * shade.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var tVDisplayName: TextView = itemView.findViewById(R.id.tVDisplayName)
        var tVTotalAdvance: TextView = itemView.findViewById(R.id.tVTotalAdvance)
        var lLDetails: LinearLayout = itemView.findViewById(R.id.lLDetails)
    }

}
