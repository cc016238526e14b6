/*
 * Shows a searchable list of meter-reading breakdown rows, each with customer name, amount and
 * customer number, plus a button that opens a modal dialog with the full record. Rows are bound
 * from collectionDisplayList, which starts as the constructor list. The filter matches the typed
 * text as a case-insensitive prefix of customer names, searching collectionOriginalList.
 * publishResults then swaps in the matches and rebinds every row. Because the unfiltered list is
 * kept apart from the displayed one, clearing the text restores every row.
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
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.admin.modelClass.MeterReadingBreakDownDTO

import java.util.ArrayList
import java.util.Locale

class MeterReadingBreakDownAdapter(
    private val context: Context,
    private val meterReadingStatusBreakDownList: List<MeterReadingBreakDownDTO>
) : RecyclerView.Adapter<MeterReadingBreakDownAdapter.ViewHolder>(), Filterable {

    /**
     * Created once from the adapter's context and reused for every row that is inflated.
     */
    private val inflater = LayoutInflater.from(context)
    /**
     * Full unfiltered list that every filter pass searches, so a narrower search never loses rows
     * hidden by an earlier one.
     */
    private var collectionOriginalList: List<MeterReadingBreakDownDTO>? = meterReadingStatusBreakDownList
    /**
     * List the rows are bound from and counted by; each filter result replaces it.
     */
    private var collectionDisplayList = meterReadingStatusBreakDownList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val itemView = inflater.inflate(R.layout.row_meter_reading_break_down, parent, false)

        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.tVCustomerName.text = collectionDisplayList[position].customerName
        // Shows the rs string resource, a space, then the base amount, the same format the detail
        // dialog uses.
        holder.tVAmount.text = context.getString(R.string.rs) + " " + collectionDisplayList[position].baseAmount
        holder.tVCustomerNumber.text = collectionDisplayList[position].customerNumber

        holder.btnViewDetails.setOnClickListener {
            showDialog(collectionDisplayList[position])
        }

    }

    private fun showDialog(dto: MeterReadingBreakDownDTO){
        // Built on the adapter's context with no title and not cancelable, so back presses and
        // outside touches do not close it and only the cancel icon dismisses it.
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.layout_reading_breakdown_dialog)

        // Each field of the dialog layout is filled from the tapped row's DTO.
        dialog.findViewById<TextView>(R.id.tVCustomerName).text = dto.customerName
        dialog.findViewById<TextView>(R.id.tVOldSystemId).text = dto.oldSystemId
        dialog.findViewById<TextView>(R.id.tVCustomerNumber).text = dto.customerNumber
        dialog.findViewById<TextView>(R.id.tVZone).text = dto.zone
        dialog.findViewById<TextView>(R.id.tVWard).text = dto.ward
        dialog.findViewById<TextView>(R.id.tVReadingYear).text = dto.readingYear
        dialog.findViewById<TextView>(R.id.tVReadingMonth).text = dto.readingMonth
        dialog.findViewById<TextView>(R.id.tVBaseAmount).text = context.getString(R.string.rs) + " " + dto.baseAmount
        dialog.findViewById<TextView>(R.id.tVMeterStatus).text = dto.meterStatus

        dialog.findViewById<ImageView>(R.id.iVCancel).setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
        // Applied after show() so the dialog window spans the full width and takes its height from
        // the content.
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Counts the displayed list, so a filter shrinks the visible row count.
     */
    override fun getItemCount() = collectionDisplayList.size

    /**
     * Looks up the row's views once per inflated row so binding does not search the view tree
     * again.
     */
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){

        var tVCustomerName: TextView = itemView.findViewById(R.id.tVCustomerName)
        var tVAmount: TextView = itemView.findViewById(R.id.tVAmount)
        var tVCustomerNumber: TextView = itemView.findViewById(R.id.tVCustomerNumber)
        var btnViewDetails: Button = itemView.findViewById(R.id.btnViewDetails)

    }

    override fun getFilter(): Filter {
        return object : Filter() {

            /**
             * Builds a fresh result list on each call and leaves both stored lists untouched.
             */
            override fun performFiltering(constraint: CharSequence): FilterResults {
                val results = FilterResults()
                val tempList: MutableList<MeterReadingBreakDownDTO> = ArrayList()
                //constraint is the text to match customer names against.
                if (collectionOriginalList == null) collectionOriginalList = ArrayList(
                    collectionDisplayList
                ) // saves the original data

                // Empty text returns the whole original list rather than an empty match set.
                if (constraint.isEmpty()) {
                    // set the Original result to return
                    results.count = collectionOriginalList?.size!!
                    results.values = collectionOriginalList
                } else {
                    // For example, the text "ab" keeps "Abdul" but drops "Rahab", because only the
                    // start of the name is compared.
                    val filterPattern = constraint.toString().toLowerCase()
                    for (i in 0..collectionOriginalList!!.size - 1) {
                        // A null customer name yields null here, so that row never matches a
                        // non-empty search.
                        val data = collectionOriginalList!![i].customerName?.toLowerCase(Locale.getDefault())
                        if (data?.startsWith(filterPattern) == true) {
                            tempList.add(collectionOriginalList!![i])
                        }
                    }
                    results.count = tempList.size
                    results.values = tempList
                }
                return results
            }

            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                //shows the filtered list
                collectionDisplayList = results.values as ArrayList<MeterReadingBreakDownDTO>
                // Rebinds all rows because the whole backing list has been replaced.
                notifyDataSetChanged()
            }
        }
    }

}
