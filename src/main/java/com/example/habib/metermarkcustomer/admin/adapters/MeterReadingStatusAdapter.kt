/*
 * Lists meter-reading status totals, one row per status type, showing its count and base amount.
 * Tapping a row opens MeterReadingStatusActivity for that status. The DTO and the date range given
 * to the constructor are passed along as extras.
 */
package com.example.habib.metermarkcustomer.admin.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.admin.activities.MeterReadingStatusActivity
import com.example.habib.metermarkcustomer.admin.modelClass.MeterReadingStatusDTO
import com.example.habib.metermarkcustomer.appUtils.AppUtils

class MeterReadingStatusAdapter(
    private val context: Context,
    private val meterReadingStatusDTOList: List<MeterReadingStatusDTO>,
    private val startDate: String?,
    private val endDate: String?
) : RecyclerView.Adapter<MeterReadingStatusAdapter.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val itemView = inflater.inflate(R.layout.row_admin_dashboard_details, parent, false)

        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tVMode.text = meterReadingStatusDTOList[position].statusType
        holder.tVCount.text = meterReadingStatusDTOList[position].count.toString()
        // The amount is formatted by AppUtils.formattedAmounts, and the rs prefix is added only
        // when the base amount is nonzero, so a zero total shows the formatted value alone.
        val amount = AppUtils.formattedAmounts(meterReadingStatusDTOList[position].baseAmount)
        if(meterReadingStatusDTOList[position].baseAmount != 0.0)
            holder.tVAmount.text = context.getString(R.string.rs) + " " + amount
        else holder.tVAmount.text = amount

        // The receiving activity reads the extras under the keys "dto", "startDate" and "endDate".
        // The start and end dates are forwarded unchanged and may be null.
        holder.lLDetails.setOnClickListener {
            context.startActivity(Intent(context, MeterReadingStatusActivity::class.java)
                .putExtra("dto", meterReadingStatusDTOList[position])
                .putExtra("startDate", startDate)
                .putExtra("endDate", endDate)
            )
        }
    }

    /**
     * One row per status DTO, with no filtering.
     */
    override fun getItemCount() = meterReadingStatusDTOList.size

    /**
     * Holds the row's views, looked up once when the row is inflated.
     */
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){

        var tVMode: TextView = itemView.findViewById(R.id.tVMode)
        var tVCount: TextView = itemView.findViewById(R.id.tVCount)
        var tVAmount: TextView = itemView.findViewById(R.id.tVAmount)
        var lLDetails: LinearLayout = itemView.findViewById(R.id.lLDetails)
    }
}
