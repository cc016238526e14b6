/*
 * Binds payment-mode summary rows for the admin dashboard and opens a detail screen when a row is
 * tapped. Each row shows the mode, its count and a formatted amount. A tap passes the row's DTO,
 * together with the date range given at construction, to CollectionSummaryDetailsActivity.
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
import com.example.habib.metermarkcustomer.admin.activities.CollectionSummaryDetailsActivity
import com.example.habib.metermarkcustomer.admin.modelClass.AdminDashboardDTO
import com.example.habib.metermarkcustomer.appUtils.AppUtils

/**
 * startDate and endDate are only forwarded as intent extras; they may be null and are passed on
 * unchanged.
 */
class AdminDashboardAdapter(
    private val context: Context,
    private val adminDashboardDTOList: List<AdminDashboardDTO>,
    private val startDate: String?,
    private val endDate: String?
) : RecyclerView.Adapter<AdminDashboardAdapter.ViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflater.inflate(R.layout.row_admin_dashboard_details, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tVMode.text = adminDashboardDTOList[position].paymentMode
        holder.tVCount.text = adminDashboardDTOList[position].count.toString()
        val amount = AppUtils.formattedAmounts(adminDashboardDTOList[position].amount)
        // Any non-zero amount, negative ones included, gets the currency prefix; exactly zero
        // shows the bare formatted value.
        if (adminDashboardDTOList[position].amount != 0.0) {
            holder.tVAmount.text = context.getString(R.string.rs) + " " + amount
        } else {
            holder.tVAmount.text = amount
        }
        // The listener captures the position of this bind and reads the list entry at that index
        // when the row is tapped.
        holder.lLDetails.setOnClickListener { v: View? ->
            val intent = Intent(context, CollectionSummaryDetailsActivity::class.java)
            intent.putExtra("dto", adminDashboardDTOList[position])
            intent.putExtra("startDate", startDate)
            intent.putExtra("endDate", endDate)
            context.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        return adminDashboardDTOList.size
    }

    /**
     * Looks up the row's views once, when the holder is created, so binding does not search the
     * layout again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tVMode: TextView
        var tVCount: TextView
        var tVAmount: TextView
        var lLDetails: LinearLayout

        init {
            tVMode = itemView.findViewById(R.id.tVMode)
            tVCount = itemView.findViewById(R.id.tVCount)
            tVAmount = itemView.findViewById(R.id.tVAmount)
            lLDetails = itemView.findViewById(R.id.lLDetails)
        }
    }
}
