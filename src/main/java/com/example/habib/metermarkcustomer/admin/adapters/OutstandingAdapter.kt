/*
 * Shows a searchable list of customers with outstanding balances and opens a details dialog for a
 * chosen row. Rows are always drawn from collectionDisplayList, while searches scan
 * collectionOriginalList, so narrowing a search never loses the full set. performFiltering builds
 * a list of matching customers, and publishResults makes it the display list and redraws the rows.
 * Each row's button passes the record at its position to showDialog, which fills a dialog with the
 * record's fields.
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
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.admin.modelClass.OutstandingDTO
import com.example.habib.metermarkcustomer.appUtils.AppUtils
import kotlinx.android.synthetic.main.layout_outstanding_details.*
import java.util.Locale

class OutstandingAdapter(
    private val context: Context,
    private val outstandingDTOList: List<OutstandingDTO>
) :
    RecyclerView.Adapter<OutstandingAdapter.ViewHolder>(), Filterable {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Every search scans this list, and an empty search hands this same list back as the result.
     */
    private var collectionOriginalList: List<OutstandingDTO> = outstandingDTOList
    /**
     * getItemCount and onBindViewHolder read this list, and publishResults replaces it after each
     * search.
     */
    private var collectionDisplayList: List<OutstandingDTO> = outstandingDTOList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflater.inflate(R.layout.row_outstanding_report, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.tVName.text = collectionDisplayList[position].customerName
        holder.tVOldSystemId.text = collectionDisplayList[position].oldSystemId
        val toPayTxt =
            AppUtils.formattedAmounts(collectionDisplayList[position].toPay)
        // Only positive amounts get the currency prefix; for example, a toPay of 0.0 or a negative
        // value shows just the formatted number.
        if (collectionDisplayList[position].toPay > 0.0) {
            holder.tVToPay.text = "${context.getString(R.string.rs)} $toPayTxt"
        } else {
            holder.tVToPay.text = toPayTxt
        }
        holder.tVCustomerNumber.text = collectionDisplayList[position].customerNumber
        // The listener is set again on every bind, so a recycled row's button opens the record for
        // its newly bound position.
        holder.btnViewDetails.setOnClickListener {
            showDialog(collectionDisplayList[position])
        }
    }

    override fun getItemCount(): Int {
        return collectionDisplayList.size
    }

    /**
     * Builds a new dialog on each call, with no title; setCancelable(false) means the back button
     * and outside touches do not close it, so the cancel icon does.
     */
    private fun showDialog(dto: OutstandingDTO) {

        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.layout_outstanding_details)

        // These views are looked up on the dialog's content view through synthetic access, so
        // setContentView must run before these lines.
        dialog.tVName.text = dto.customerName
        dialog.tVOldSystemId.text = dto.oldSystemId
        dialog.tVCustomerNumber.text = dto.customerNumber
        dialog.tVToPay.text = AppUtils.formattedAmounts(dto.toPay)
        dialog.tVUnit.text = dto.unit.toString()
        dialog.tVDiscPenal.text = AppUtils.formattedAmounts(dto.discountPenal)
        dialog.tVDuration.text = dto.duration
        dialog.tVPhone.text = dto.phone
        dialog.tVAddress.text = dto.address
        dialog.tVReadingOrder.text = dto.meterReadingOrder.toString()
        dialog.tVZone.text = dto.zone
        dialog.tVWard.text = dto.ward
        dialog.tVEventCharge.text = AppUtils.formattedAmounts(dto.eventCharge)
        dialog.tVNoOfMonth.text = dto.noOfMonth.toString()
        dialog.tVTotalOutstanding.text = AppUtils.formattedAmounts(dto.totalOutstanding)
        dialog.tVCustomerId.text = dto.customerId.toString()
        // The advance amount always gets the currency prefix, whatever its sign.
        dialog.tVAdvanceAmount.text =
            "${context.getString(R.string.rs)} ${AppUtils.formattedAmounts(dto.advanceAmount)}"
        dialog.tVSpecialDiscount.text = dto.isHasSpecialDiscount.toString()
        dialog.tVSchemeDiscount.text = dto.isHasSchemeDiscount.toString()
        dialog.tVEmiAmount.text = AppUtils.formattedAmounts(dto.emiAmount)
        dialog.tVEmiDiscPenal.text = AppUtils.formattedAmounts(dto.emiDp)

        dialog.iVCancel.setOnClickListener { dialog.dismiss() }

        // After show, the width is set to fill the screen and the height follows the content.
        dialog.show()
        dialog.window?.setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT)

    }

    override fun getFilter(): Filter {

        return object : Filter() {

            override fun performFiltering(constraint: CharSequence): FilterResults {
                val constraintLowerCase: String
                val filterResults = FilterResults()
                val filterList = ArrayList<OutstandingDTO>()

                if (collectionOriginalList == null) {
                    collectionOriginalList = ArrayList(collectionDisplayList)
                }

                // An empty query returns the original list itself, not a copy.
                if (constraint.isEmpty()) {
                    filterResults.count = collectionOriginalList.size
                    filterResults.values = collectionOriginalList
                } else {
                    constraintLowerCase = constraint.toString().toLowerCase(Locale.getDefault())

                    // Keep customers whose name starts with the typed text, ignoring case
                    for (position in 0 until collectionOriginalList.size) {
                        val customer = collectionOriginalList[position]

                        // A null name never matches; for example, "ra" keeps "Ramesh" and drops
                        // "Karan", where the letters appear only later in the name.
                        if (customer.customerName?.toLowerCase(Locale.getDefault())
                                ?.startsWith(constraintLowerCase) == true) {

                            filterList.add(collectionOriginalList[position])
                        }
                    }

                    filterResults.count = filterList.size
                    filterResults.values = filterList
                }

                return filterResults
            }

            @Suppress("UNCHECKED_CAST")
            override fun publishResults(constraint: CharSequence, results: FilterResults) {

                // This runs on the main thread after filtering; every row is redrawn because the
                // new list may differ at any position.
                collectionDisplayList = results.values as ArrayList<OutstandingDTO>
                notifyDataSetChanged()

            }
        }
    }

    /**
     * Looks up each row's views once per inflated row, so binding does not search the view tree
     * again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var tVName: TextView = itemView.findViewById(R.id.tVName)
        var tVOldSystemId: TextView = itemView.findViewById(R.id.tVOldSystemId)
        var tVToPay: TextView = itemView.findViewById(R.id.tVToPay)
        var tVCustomerNumber: TextView = itemView.findViewById(R.id.tVCustomerNumber)
        var btnViewDetails: Button = itemView.findViewById(R.id.btnViewDetails)
    }
}
