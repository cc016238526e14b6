/*
 * Binds a list of reading upload records to rows, one row per record, showing the upload date, the
 * uploader, the date difference and the number of readings.
 */
package com.example.habib.metermarkcustomer.admin.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.admin.modelClass.ReadingDetailsDTO

class ReadingDetailsAdapter(private val context: Context,
                            private val readingDetailsList: List<ReadingDetailsDTO>)
    : RecyclerView.Adapter<ReadingDetailsAdapter.ViewHolder>(){

    private val inflater: LayoutInflater = LayoutInflater.from(context)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = inflater.inflate(R.layout.row_readings_details, parent, false)
        return ViewHolder(view)
    }

    /**
     * The date difference and the reading count go through toString because TextView.text takes a
     * CharSequence, not a number.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.tVUploadDate.text = readingDetailsList[position].uploadDate
        holder.tVUploadedBy.text = readingDetailsList[position].uploadedBy
        holder.tVUploadDateDiff.text = readingDetailsList[position].uploadDateDiff.toString()
        holder.tVNoOfReadings.text = readingDetailsList[position].noOfReadings.toString()


    }


    /**
     * There is no filter or list swap here, so the row count is just the size of the list given at
     * construction.
     */
    override fun getItemCount(): Int {
        return readingDetailsList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tVUploadDate: TextView = itemView.findViewById(R.id.tVUploadDate)
        var tVUploadedBy: TextView = itemView.findViewById(R.id.tVUploadedBy)
        var tVUploadDateDiff: TextView = itemView.findViewById(R.id.tVUploadDateDiff)
        var tVNoOfReadings: TextView = itemView.findViewById(R.id.tVNoOfReadings)
    }
    
}
