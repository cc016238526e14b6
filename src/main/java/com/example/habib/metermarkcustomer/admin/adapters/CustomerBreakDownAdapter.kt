/*
 * Shows customer charge breakdown rows in a RecyclerView, each with a name, customer number and
 * charge amount, and lets the user narrow the list by name through its Filter. Rows are bound from
 * collectionDisplayList, which starts as the constructor list. A search builds its matches from
 * collectionOriginalList, then publishResults swaps the display list and redraws every row. Each
 * row's button opens a dialog with that customer's fuller record, which only its cancel icon
 * closes.
 */
package com.example.habib.metermarkcustomer.admin.adapters

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.admin.modelClass.CustomerBreakDownDTO

import java.util.ArrayList
import java.util.Locale

class CustomerBreakDownAdapter(
    private val context: Context,
    private val customerBreakDownList: MutableList<CustomerBreakDownDTO>
) : RecyclerView.Adapter<CustomerBreakDownAdapter.ViewHolder>(), Filterable {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Every search is matched against this list; filtering reassigns only the display list, so
     * clearing the search brings every row back.
     */
    private var collectionOriginalList: MutableList<CustomerBreakDownDTO> = customerBreakDownList
    /**
     * The rows actually shown: getItemCount and onBindViewHolder both read this list, so after a
     * search a position indexes the filtered list, not the constructor list.
     */
    private var collectionDisplayList: MutableList<CustomerBreakDownDTO> = customerBreakDownList


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = inflater.inflate(R.layout.row_customer_break_down, parent, false)

        return ViewHolder(view)
    }


    /**
     * The amount is shown as the rs string resource, a space, then chargeAmount as it stands, with
     * no number formatting.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tVCustomerName.text = collectionDisplayList[position].fullName
        holder.tVAmount.text =
            "${context.getString(R.string.rs)} ${collectionDisplayList[position].chargeAmount}"

        holder.tVCustomerNumber.text = collectionDisplayList[position].newCustomerNumber

        // Each bind sets a new listener, replacing the one left on this recycled row by its
        // previous item.
        holder.btnViewDetails.setOnClickListener {

            showDialog(collectionDisplayList[position])

        }
    }

    //Dialog Section
    private fun showDialog(customerBreakDownDTO: CustomerBreakDownDTO) {
        // A fresh untitled dialog is built for each tap; because it is not cancelable, back
        // presses and outside taps are ignored and only iVCancel dismisses it.
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)


        dialog.setCancelable(false)
        dialog.setContentView(R.layout.layout_customer_breakdown_dialog)

        // find item
        val tVCustomerName = dialog.findViewById<TextView>(R.id.tVCustomerName)
        tVCustomerName.text = customerBreakDownDTO.fullName

        val tVOldSystemId = dialog.findViewById<TextView>(R.id.tVOldSystemId)
        tVOldSystemId.text = customerBreakDownDTO.oldCustomerId

        val tVCustomerNumber = dialog.findViewById<TextView>(R.id.tVCustomerNumber)
        tVCustomerNumber.text = customerBreakDownDTO.newCustomerNumber

        val tVZone = dialog.findViewById<TextView>(R.id.tVZone)
        tVZone.text = customerBreakDownDTO.zone

        val tVWard = dialog.findViewById<TextView>(R.id.tVWard)
        tVWard.text = customerBreakDownDTO.ward

        val tVCustomerType = dialog.findViewById<TextView>(R.id.tVCustomerType)
        tVCustomerType.text = customerBreakDownDTO.customerType

        val tVChargeAmount = dialog.findViewById<TextView>(R.id.tVChargeAmount)
        tVChargeAmount.text = "${context.getString(R.string.rs)} ${customerBreakDownDTO.chargeAmount}"

        val iVCancel = dialog.findViewById<ImageView>(R.id.iVCancel)


        iVCancel.setOnClickListener {

            dialog.dismiss()

        }

        dialog.show()

        // The size is set after show(), making the dialog span the full width while its height
        // wraps the content.
        dialog.window?.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);


    }

    override fun getItemCount(): Int {
        return collectionDisplayList.size
    }


    /**
     * Looks up the row's views once per inflated row so that binding does not search for them
     * again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var tVCustomerName: TextView = itemView.findViewById(R.id.tVCustomerName)
        var tVAmount: TextView = itemView.findViewById(R.id.tVAmount)

        var tVCustomerNumber: TextView = itemView.findViewById(R.id.tVCustomerNumber)
        var btnViewDetails: Button = itemView.findViewById(R.id.btnViewDetails)

    }


    //this method used for searching in the name field
    override fun getFilter(): Filter {

        // Each call returns a new Filter; per the Filter contract, performFiltering runs off the
        // main thread and publishResults runs on it.
        return object : Filter() {

            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val filterResults = FilterResults()
                val tempList = ArrayList<CustomerBreakDownDTO>()

                //charSequence is the search text

                if (collectionOriginalList == null) {
                    collectionOriginalList = ArrayList(collectionDisplayList)//saves initial list
                }


                // An empty query returns the source list itself rather than a copy, restoring
                // every row.
                if (charSequence.isEmpty()) {


                    filterResults.count = collectionOriginalList.size
                    filterResults.values = collectionOriginalList


                } else {
                    // Matching is a case-insensitive prefix test on fullName in the default
                    // locale: the query "ra" keeps "Rahim" and "RAJ" but not "Karim", and a null
                    // fullName never matches.
                    val searchSt = charSequence.toString().lowercase(Locale.getDefault())

                    for (i in collectionOriginalList.indices) {

                        val text: String? = collectionOriginalList[i].fullName?.lowercase(Locale.getDefault()) // the text we have to search on

                        if (text?.startsWith(searchSt) == true) {

                            tempList.add(collectionOriginalList[i])
                        }
                    }

                    filterResults.count = tempList.size
                    filterResults.values = tempList

                }

                return filterResults
            }


            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {

                // A later search still starts from collectionOriginalList, so typing "r" and then
                // "ra" filters the full list each time rather than the previous result.
                collectionDisplayList = filterResults.values as ArrayList<CustomerBreakDownDTO>

                notifyDataSetChanged()
            }


        }

    }
}
