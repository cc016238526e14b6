/*
 * Shows collection break-down records as RecyclerView rows, with a name-prefix search and a button
 * that opens a modal dialog for one record. Rows are bound from collectionDisplayList. The filter
 * reads collectionOriginalList, and publishResults swaps the display list and redraws. Each row's
 * button calls showDialog, which builds a fresh Dialog on every click and fills it from the chosen
 * record.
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
import com.example.habib.metermarkcustomer.admin.modelClass.CollectionBreakDownDTO
import kotlinx.android.synthetic.main.row_collection_summary_breakdown.view.*
import java.util.ArrayList
import java.util.Locale

class CollectionSummaryBreakDownAdapter(private val context: Context, private val collectionBreakDownDTOList : MutableList<CollectionBreakDownDTO>) : RecyclerView.Adapter<CollectionSummaryBreakDownAdapter.ViewHolder>(),Filterable {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Starts as the same list as collectionDisplayList. Filtering reads from it and never changes
     * its contents, so the full set stays available for later queries.
     */
    private var collectionOriginalList: MutableList<CollectionBreakDownDTO> ?= collectionBreakDownDTOList
    /**
     * The list that rows, the item count and the details button read. After a search it is the
     * filtered result.
     */
    private var collectionDisplayList: MutableList<CollectionBreakDownDTO> = collectionBreakDownDTOList

    override fun onCreateViewHolder(parent: ViewGroup ,viewType: Int): ViewHolder {
        val v: View = inflater.inflate(R.layout.row_collection_summary_breakdown, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder , position: Int) {

        holder.tVCustomerName.text = collectionDisplayList[position].fullName

        holder.tVOldSystemId.text = collectionDisplayList[position].oldCustomerId

        holder.tVCustomerNumber.text = collectionDisplayList[position].customerNumber

        // The listener reads the record when the button is clicked, using the position given at
        // bind time to index whichever list is displayed at that moment.
        holder.btnViewDetails.setOnClickListener {

            showDialog(collectionDisplayList[position])

        }

    }

    /**
     * Creates a new untitled dialog for each click. Because it is not cancelable, back presses and
     * outside taps do not close it; only the iVCancel image dismisses it.
     */
    private fun showDialog(collectionBreakDownDTO: CollectionBreakDownDTO) {

        var collectionBreakDownDialog = Dialog(context)
        collectionBreakDownDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        collectionBreakDownDialog.setCancelable(false)
        collectionBreakDownDialog.setContentView(R.layout.layout_collection_breakdown_dialog)

        // Views are looked up in the dialog's own content layout, which must contain each of these
        // ids. A missing id would fail when its text is set below.
        var tVCustomerName = collectionBreakDownDialog.findViewById<TextView>(R.id.tVName)

        var tVOldSystemId = collectionBreakDownDialog.findViewById<TextView>(R.id.tVOldSystemId)

        var tVCustomerNumber = collectionBreakDownDialog.findViewById<TextView>(R.id.tVCustomerNumber)

        var tVReceiptIndex = collectionBreakDownDialog.findViewById<TextView>(R.id.tVReceiptIndex)

        var tVConsumedUnit = collectionBreakDownDialog.findViewById<TextView>(R.id.tVConsumedUnit)

        var tVPaidAmount = collectionBreakDownDialog.findViewById<TextView>(R.id.tVPaidAmount)

        var tVTariffAmount = collectionBreakDownDialog.findViewById<TextView>(R.id.tVTariffAmount)

        var tVEventAmount = collectionBreakDownDialog.findViewById<TextView>(R.id.tVEventAmount)

        var tVDiscountAmount = collectionBreakDownDialog.findViewById<TextView>(R.id.tVDiscountAmount)

        var tVSpecialDiscAmount = collectionBreakDownDialog.findViewById<TextView>(R.id.tVSpecialDiscAmount)

        var tVSource = collectionBreakDownDialog.findViewById<TextView>(R.id.tVSource)

        var tVCreatedDate = collectionBreakDownDialog.findViewById<TextView>(R.id.tVCreatedDate)

        var tVCreatedBy = collectionBreakDownDialog.findViewById<TextView>(R.id.tVCreatedBy)

        var iVCancel = collectionBreakDownDialog.findViewById<ImageView>(R.id.iVCancel)

        tVCustomerName.text = collectionBreakDownDTO.fullName

        tVOldSystemId.text = collectionBreakDownDTO.oldCustomerId

        tVCustomerNumber.text = collectionBreakDownDTO.customerNumber

        tVReceiptIndex.text = collectionBreakDownDTO.receiptIndex

        // Consumed units are shown through toString with no unit label.
        tVConsumedUnit.text = collectionBreakDownDTO.consumedUnits.toString()

        // Each money field is the rs string resource, a space, then the raw value. A paidAmount of
        // 150.0 shows as that resource text followed by " 150.0".
        tVPaidAmount.text = "${context.getString(R.string.rs)} ${collectionBreakDownDTO.paidAmount}"

        tVTariffAmount.text = "${context.getString(R.string.rs)} ${collectionBreakDownDTO.tariffAmount}"

        tVEventAmount.text = "${context.getString(R.string.rs)} ${collectionBreakDownDTO.eventAmount}"

        tVDiscountAmount.text = "${context.getString(R.string.rs)} ${collectionBreakDownDTO.discountAmount}"

        tVSpecialDiscAmount.text = "${context.getString(R.string.rs)} ${collectionBreakDownDTO.specialDiscountAmount}"

        tVSource.text = collectionBreakDownDTO.source

        tVCreatedDate.text = collectionBreakDownDTO.createdDate

        tVCreatedBy.text = collectionBreakDownDTO.createdBy

        // Dismissal is the dialog's only exit, because setCancelable(false) blocks the usual ways
        // of closing it.
        iVCancel.setOnClickListener {

            collectionBreakDownDialog.dismiss()

        }

        collectionBreakDownDialog.show()

        // Applied after show() so the window takes full width and wraps its height around the
        // content.
        collectionBreakDownDialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)

    }


    override fun getItemCount(): Int {
        return collectionDisplayList.size
    }

    override fun getFilter(): Filter {
        return object : Filter(){

            /**
             * Keeps records whose fullName starts with the query, ignoring case in the default
             * locale. For example, "al" keeps "Ali Khan" but not "Khan Ali", and records with a
             * null fullName never match.
             */
            override fun performFiltering(constraint: CharSequence): FilterResults {
                val filterResults = FilterResults()
                val tempList: MutableList<CollectionBreakDownDTO> = mutableListOf()
                if(collectionOriginalList == null){
                    collectionOriginalList = ArrayList(collectionDisplayList)
                }

                // An empty query returns the whole original list, restoring every row.
                if(constraint.isEmpty()){
                    filterResults.count = collectionOriginalList!!.size
                    filterResults.values = collectionOriginalList
                }else{

                    val constraintLowerCase = constraint.toString().toLowerCase(Locale.getDefault())
                    for (i in collectionOriginalList!!.indices){

                        var filterableString = collectionOriginalList!![i].fullName

                        if(filterableString?.toLowerCase(Locale.getDefault())?.startsWith(constraintLowerCase) == true){

                            tempList.add(collectionOriginalList!![i])

                        }

                    }
                    // The count mirrors the filtered list's size, which is zero when no name
                    // matches. In that case the list shows no rows.
                    filterResults.count = tempList.size
                    filterResults.values = tempList

                }


                return filterResults

            }

            override fun publishResults(constraint: CharSequence, results: FilterResults) {

                // Swapping the display list changes what later clicks on the details button open,
                // because their listeners index this list.
                collectionDisplayList = results.values as ArrayList<CollectionBreakDownDTO>
                notifyDataSetChanged()

            }

        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var tVCustomerName: TextView = itemView.tVCustomerName
        var tVOldSystemId: TextView = itemView.tVOldSystemId
        var tVCustomerNumber: TextView = itemView.tVCustomerNumber
        var btnViewDetails: Button = itemView.btnViewDetails

    }

}
