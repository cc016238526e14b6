/*
 * Lists one summary row per CustomerSummaryDTO, showing its label, count and amount, and opens
 * CustomerDetailsActivity for the tapped row. The start and end dates given at construction never
 * appear in the rows. They are only passed along with the selected record, so the detail screen
 * receives the same range.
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
import com.example.habib.metermarkcustomer.admin.activities.CustomerDetailsActivity
import com.example.habib.metermarkcustomer.admin.modelClass.CustomerSummaryDTO
import com.example.habib.metermarkcustomer.appUtils.AppUtils

class CustomerSummaryAdapter(
    private val context: Context,
    private val customerSummaryDTOList: MutableList<CustomerSummaryDTO>,
    private val startDate: String?,
    private val endDate: String?
) : RecyclerView.Adapter<CustomerSummaryAdapter.ViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = inflater.inflate(R.layout.row_admin_dashboard_details, parent, false)

        return ViewHolder(view)
    }


    /**
     * Rows read straight from the constructor list, so a position indexes that list directly.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tVMode.text = customerSummaryDTOList[position].displayLabel

        holder.tVCount.text = customerSummaryDTOList[position].count.toString()

        // The amount goes through AppUtils.formattedAmounts; the rs prefix is added only when the
        // raw amount is not exactly 0.0, so a zero row shows the formatted value alone.
        val amount = AppUtils.formattedAmounts(customerSummaryDTOList[position].amount)
        if (customerSummaryDTOList[position].amount!= 0.0) {
            holder.tVAmount.text  = "${context.getString(R.string.rs)} $amount"
        } else{
            holder.tVAmount.text  =  amount
        }

        // The whole details layout is the tap target. The record goes in the "dto" extra and the
        // dates in "startDate" and "endDate", which may be null because both constructor values
        // are nullable.
        holder.lLDetails.setOnClickListener {

            val intent = Intent(context, CustomerDetailsActivity::class.java)
            intent.putExtra("dto", customerSummaryDTOList[position])
            intent.putExtra("startDate", startDate)
            intent.putExtra("endDate", endDate)
            context.startActivity(intent)

        }
    }


    override fun getItemCount(): Int {
        return customerSummaryDTOList.size
    }


    /**
     * Holds the label, count and amount views and the tappable container, each looked up once per
     * inflated row.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var tVMode: TextView = itemView.findViewById(R.id.tVMode)
        var tVCount: TextView = itemView.findViewById(R.id.tVCount)
        var tVAmount: TextView = itemView.findViewById(R.id.tVAmount)
        var lLDetails: LinearLayout = itemView.findViewById(R.id.lLDetails)

    }


}
