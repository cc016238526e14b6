/*
 * Shows a searchable list of reading breakdown records, one row per customer with name, number and
 * amount, and opens a dialog with the whole record when a row's button is tapped. The adapter
 * keeps two list references: the full list that the filter searches, and the display list that
 * binding and the item count read. The filter builds a new list off the main thread, then
 * publishResults swaps it in as the display list and redraws every row, so a search never changes
 * the full list.
 */
package com.example.habib.metermarkcustomer.admin.adapters

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.admin.modelClass.ReadingBreakDownDTO
import java.util.ArrayList
import java.util.Locale

class ReadingBreakDownAdapter(private val context: Context,
                              private val readingBreakDownDTOList: List<ReadingBreakDownDTO>)
    : RecyclerView.Adapter<ReadingBreakDownAdapter.ViewHolder>(), Filterable {


    /**
     * Both fields start as the same list, and only collectionDisplayList is replaced, in
     * publishResults, so collectionOriginalList stays the full source that each new search starts
     * from.
     */
    private var collectionOriginalList = readingBreakDownDTOList
    private var collectionDisplayList = readingBreakDownDTOList
    private val inflater: LayoutInflater = LayoutInflater.from(context)



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = inflater.inflate(R.layout.row_readings_break_down, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.tVCustomerName.text = collectionDisplayList[position].customerName
        // The amount is the rs string resource, a space, then baseAmount as text, so a base amount
        // of 450 shows as that prefix followed by 450.
        holder.tVAmount.text = context.getString(R.string.rs) + " "+collectionDisplayList[position].baseAmount
        holder.tVCustomerNumber.text = collectionDisplayList[position].customerNumber

        // The dialog is opened for the record at the position given to this bind call.
        holder.btnViewDetails.setOnClickListener {
            showDialog(collectionDisplayList[position])
        }

    }

    /**
     * Fills a new untitled dialog with every field of one record. The back key and outside taps
     * cannot cancel it, so the close icon is the only way out that is set up here.
     */
    private fun showDialog(dto: ReadingBreakDownDTO) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.layout_reading_breakdown_dialog)

        dialog.findViewById<TextView>(R.id.tVCustomerName).text = dto.customerName
        dialog.findViewById<TextView>(R.id.tVOldSystemId).text = dto.oldSystemId
        dialog.findViewById<TextView>(R.id.tVCustomerNumber).text = dto.customerNumber
        dialog.findViewById<TextView>(R.id.tVZone).text = dto.zone
        dialog.findViewById<TextView>(R.id.tVWard).text = dto.ward
        dialog.findViewById<TextView>(R.id.tVReadingYear).text = dto.readingYear
        dialog.findViewById<TextView>(R.id.tVReadingMonth).text = dto.readingMonth
        dialog.findViewById<TextView>(R.id.tVBaseAmount).text = context.getString(R.string.rs) + " "+dto.baseAmount.toString()
        dialog.findViewById<TextView>(R.id.tVMeterStatus).text = dto.meterStatus

        dialog.findViewById<ImageView>(R.id.iVCancel).setOnClickListener { dialog.dismiss() }
        dialog.show()
        // The size is set once the dialog is shown: it fills the screen width, and its height
        // follows the content.
        dialog.window?.setLayout( LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.WRAP_CONTENT)

    }

    override fun getItemCount(): Int {
        return collectionDisplayList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tVCustomerName: TextView = itemView.findViewById(R.id.tVCustomerName)
        var tVAmount: TextView = itemView.findViewById(R.id.tVAmount)
        var tVCustomerNumber: TextView = itemView.findViewById(R.id.tVCustomerNumber)
        var btnViewDetails: Button = itemView.findViewById(R.id.btnViewDetails)

    }

    // Keeps the customers whose name starts with the typed text
    override fun getFilter(): Filter = object : Filter(){

        // Android runs this off the main thread. An empty query returns the full list. Otherwise
        // it keeps, in list order, each record whose name starts with the query, with both
        // lowercased in the default locale, so "ab" keeps "Abdul" but not "Rabia". Records with a
        // null name never match.
        override fun performFiltering(constraint: CharSequence): FilterResults {
            val filterResults: FilterResults = FilterResults()

            val temp = ArrayList<ReadingBreakDownDTO>()

            if(collectionOriginalList == null){
                collectionOriginalList = ArrayList<ReadingBreakDownDTO>(collectionDisplayList)
            }

            if(constraint.isEmpty()){
                filterResults.count = collectionOriginalList!!.size
                filterResults.values = collectionOriginalList
            }else{
                val searchLetters = constraint.toString().toLowerCase(Locale.getDefault())

                for(i in 0..collectionOriginalList!!.size-1){
                    if(collectionOriginalList!![i].customerName?.toLowerCase(Locale.getDefault())?.startsWith(searchLetters) == true){
                        temp.add(collectionOriginalList!![i])
                    }
                }
                filterResults.count = temp.size
                filterResults.values = temp

            }

            return filterResults
        }

        // Android runs this on the main thread with the list built above, and every row is rebound
        // because the whole display list changes at once.
        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            collectionDisplayList = results.values as ArrayList<ReadingBreakDownDTO>
            notifyDataSetChanged()
        }

    }

}
