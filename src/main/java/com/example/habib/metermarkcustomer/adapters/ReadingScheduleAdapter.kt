/*
 * A RecyclerView adapter that lists reading schedule entries, showing each entry's zone, day of
 * month and reader name on alternating row colours, and that can narrow the list by a typed
 * prefix. The constructor list becomes both the unfiltered source and the list on screen. The
 * filter builds matches from the unfiltered source, and publishResults swaps in the shown list and
 * redraws. onBindViewHolder and getItemCount read only the shown list, so the row count and row
 * contents change together when results are published.
 */
package com.example.habib.metermarkcustomer.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.dto.ReadingScheduleDTO
import java.util.Locale

class ReadingScheduleAdapter(private val context: Context, private val readingScheduleList: List<ReadingScheduleDTO>) : RecyclerView.Adapter<ReadingScheduleAdapter.ViewHolder>(), Filterable {
    private val inflater: LayoutInflater
    /**
     * Every filter pass reads from this unfiltered source, so a narrower query never works on an
     * already narrowed result.
     */
    private var readingScheduleOriginalList: List<ReadingScheduleDTO>? = null
    /**
     * Binding and item count read this list, and only publishResults replaces it.
     */
    private var readingScheduleDisplayList: List<ReadingScheduleDTO>

    init {
        inflater = LayoutInflater.from(context)
        readingScheduleOriginalList = this.readingScheduleList
        this.readingScheduleDisplayList = readingScheduleList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = inflater.inflate(R.layout.row_reading_schedule, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Both branches set a colour because a recycled holder keeps the last background it had;
        // for example, position 3 gets lightGray and position 4 gets white.
        if (position % 2 == 1) {
            holder.lLReadingData.setBackgroundColor(ContextCompat.getColor(context, R.color.lightGray))
        } else
            holder.lLReadingData.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
        // A null or empty reader name is shown as "N/A".
        if (readingScheduleDisplayList[position].readerName!=null && readingScheduleDisplayList[position].readerName!!.length>0) {
            holder.tVReader.text = readingScheduleDisplayList[position].readerName
        }
        else {
            holder.tVReader.text = "N/A"
        }
        holder.tVZone.text = readingScheduleDisplayList[position].zone
        holder.tVDay.text = readingScheduleDisplayList[position].dayOfMth.toString()
    }

    override fun getItemCount(): Int {
        return readingScheduleDisplayList.size
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val filterResults = FilterResults()
                val filteredTaskList = ArrayList<ReadingScheduleDTO>()
                if (readingScheduleOriginalList == null) {
                    readingScheduleOriginalList = ArrayList(readingScheduleDisplayList)
                }
                // An empty query brings back the whole unfiltered list.
                if (charSequence.length == 0) {
                    filterResults.count = readingScheduleOriginalList!!.size
                    filterResults.values = readingScheduleOriginalList
                } else {
                    // Both the query and each field are lowercased with the default locale, so
                    // matching ignores case. A row matches when its zone, reader name or day text
                    // starts with the query; for example, "1" matches days 1 and 10 through 19.
                    val query = charSequence.toString().toLowerCase(Locale.getDefault())
                    for (i in 0..readingScheduleOriginalList!!.size - 1) {
                        val data = readingScheduleOriginalList!![i]
                        if (data.zone?.toLowerCase(Locale.getDefault())?.startsWith(query) == true ||
                                data.readerName?.toLowerCase(Locale.getDefault())?.startsWith(query) == true || data.dayOfMth.toString().toLowerCase(Locale.getDefault()).startsWith(query)) {
                            filteredTaskList.add(readingScheduleOriginalList!![i])
                        }
                    }
                    filterResults.count = filteredTaskList.size
                    filterResults.values = filteredTaskList
                }
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                // After the shown list is replaced, notifyDataSetChanged makes the RecyclerView
                // read the new count and rebind every row.
                readingScheduleDisplayList = filterResults.values as ArrayList<ReadingScheduleDTO>
                notifyDataSetChanged()
            }
        }
    }

    //ViewHolder class
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The row's views are looked up once, when the holder is created, and reused on every
         * bind.
         */
        var tVZone: TextView
        var tVDay: TextView
        var tVReader: TextView
        var lLReadingData: LinearLayout

        init {
            tVZone = itemView.findViewById(R.id.tVZone)
            tVDay = itemView.findViewById(R.id.tVDay)
            tVReader = itemView.findViewById(R.id.tVReader)
            lLReadingData = itemView.findViewById(R.id.lLReadingData)
        }
    }
}
