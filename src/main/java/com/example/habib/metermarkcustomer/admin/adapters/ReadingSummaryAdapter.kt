/*
 * Lists the reading schedule per zone, showing the zone, reading day, what the reading is for,
 * customer count and remarks. The year and month given at construction are not displayed. When a
 * row is tapped, they are passed along with that row's zone name and zoneID as extras of the
 * Intent that starts AdminMeterReadingDetailsActivity.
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
import com.example.habib.metermarkcustomer.admin.activities.AdminMeterReadingDetailsActivity
import com.example.habib.metermarkcustomer.admin.modelClass.ReadingScheduleDTO

/**
 * year and month may be null, and they are put into the Intent exactly as given.
 */
class ReadingSummaryAdapter(private val context: Context,
                            private val readingSummaryDTOList: List<ReadingScheduleDTO>,
                            private val year: String?,
                            private val month: Int?)
    : RecyclerView.Adapter<ReadingSummaryAdapter.ViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = inflater.inflate(R.layout.row_admin_reading_schedule, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.tVZone.text = readingSummaryDTOList[position].zone
        holder.tVReadingDay.text = readingSummaryDTOList[position].dayForReading.toString()
        holder.tVReadingFor.text = readingSummaryDTOList[position].forReading
        holder.tVTotalCustomer.text = readingSummaryDTOList[position].noOfCustomers.toString()
        // Null or empty remarks show "-" so the cell is never blank.
        if(readingSummaryDTOList[position].remarks.isNullOrEmpty()){
            holder.tVRemarks.text = "-"
        } else{
            holder.tVRemarks.text = readingSummaryDTOList[position].remarks
        }

        // Each tap builds a new Intent with extras keyed title, ID, month and year. The keys are
        // plain strings, so whatever reads them has to use the same spelling.
        holder.lLDetails.setOnClickListener {
            val i = Intent(context, AdminMeterReadingDetailsActivity::class.java)
            i.putExtra("title", readingSummaryDTOList[position].zone)
            i.putExtra("ID", readingSummaryDTOList[position].zoneID)
            i.putExtra("month", month)
            i.putExtra("year", year)
            context.startActivity(i)
        }
    }

    /**
     * Prints the list size to standard output every time it is called, before returning it.
     */
    override fun getItemCount(): Int {
        println("size::: "+readingSummaryDTOList.size)
        return readingSummaryDTOList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var lLDetails: LinearLayout = itemView.findViewById(R.id.lLDetails)
        var tVZone: TextView = itemView.findViewById(R.id.tVZone)
        var tVReadingDay: TextView = itemView.findViewById(R.id.tVReadingDay)
        var tVReadingFor: TextView = itemView.findViewById(R.id.tVReadingFor)
        var tVTotalCustomer: TextView = itemView.findViewById(R.id.tVTotalCustomer)
        var tVRemarks: TextView = itemView.findViewById(R.id.tVRemarks)
        var tVViewDetails: TextView = itemView.findViewById(R.id.tVViewDetails)
    }

}
