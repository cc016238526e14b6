/*
 * Shows customers with advance amounts in a list that can be narrowed by name. The adapter keeps
 * the full list it was given and a separate display list. Binding and the item count read only the
 * display list. getFilter builds its matches from the full list, and publishResults swaps them
 * into the display list and redraws.
 */
package com.example.habib.metermarkcustomer.admin.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.admin.modelClass.AdvancePayableDTO
import com.example.habib.metermarkcustomer.appUtils.AppUtils
import java.util.Locale

class AdvanceAmountAdapter(
    private val context: Context,
    private val advanceAmountList: List<AdvancePayableDTO>
) : RecyclerView.Adapter<AdvanceAmountAdapter.ViewHolder>(), Filterable {
    /**
     * The full list is the source for every filter pass, so an earlier query never narrows a later
     * one.
     */
    private var collectionOriginalList: List<AdvancePayableDTO>
    /**
     * Holds what the RecyclerView currently shows; it starts as the full list and is replaced
     * after each filter pass.
     */
    private var collectionDisplayList: List<AdvancePayableDTO>
    private val inflater: LayoutInflater

    init {
        collectionOriginalList = advanceAmountList
        collectionDisplayList = advanceAmountList
        inflater = LayoutInflater.from(context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflater.inflate(R.layout.row_advance_amount, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tVCustomerName.text = collectionDisplayList[position].fullName
        holder.tVCustomerNumber.text = collectionDisplayList[position].customerNumber
        holder.tVOldSystemId.text = collectionDisplayList[position].oldSystemId
        holder.tVZone.text = collectionDisplayList[position].zone
        holder.tVWard.text = collectionDisplayList[position].ward
        val advanceAmount = AppUtils.formattedAmounts(collectionDisplayList[position].advanceAmt)
        // Only positive amounts get the currency prefix; zero and negative amounts show the bare
        // formatted value.
        if (collectionDisplayList[position].advanceAmt > 0) {
            holder.tVAdvanceAmount.text = context.getString(R.string.rs) + " " + advanceAmount
        } else {
            holder.tVAdvanceAmount.text = advanceAmount
        }
    }

    override fun getItemCount(): Int {
        return collectionDisplayList.size
    }

    /**
     * Returns a new Filter on each call; both of its callbacks read and write this adapter's
     * lists.
     */
    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Android's Filter runs this off the main thread. An empty query returns the full
             * list. Otherwise an entry matches when its fullName, lowercased with the default
             * locale, starts with the lowercased query, so ab matches Abcd but not Cab. A null
             * name never matches.
             */
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val filterResults = FilterResults()
                val tempFilteredList: MutableList<AdvancePayableDTO> = ArrayList()
                if (collectionOriginalList == null) collectionOriginalList = ArrayList(collectionDisplayList)
                if (charSequence.isEmpty()) {
                    filterResults.count = collectionOriginalList.size
                    filterResults.values = collectionOriginalList
                } else {
                    val serialNoContent = charSequence.toString().lowercase(Locale.getDefault())
                    for (dto in collectionOriginalList) {
                        if (dto.fullName?.lowercase(Locale.getDefault())?.startsWith(serialNoContent) == true) {
                            tempFilteredList.add(dto)
                        }
                    }
                    filterResults.count = tempFilteredList.size
                    filterResults.values = tempFilteredList
                }
                return filterResults
            }

            /**
             * Runs on the main thread after filtering. Replacing the display list and calling
             * notifyDataSetChanged makes getItemCount and binding show the matches.
             */
            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                collectionDisplayList = filterResults.values as ArrayList<AdvancePayableDTO>
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Looks up the six row views once per holder.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tVCustomerName: TextView
        var tVCustomerNumber: TextView
        var tVOldSystemId: TextView
        var tVZone: TextView
        var tVWard: TextView
        var tVAdvanceAmount: TextView

        init {
            tVCustomerName = itemView.findViewById(R.id.tVCustomerName)
            tVCustomerNumber = itemView.findViewById(R.id.tVCustomerNumber)
            tVOldSystemId = itemView.findViewById(R.id.tVOldSystemId)
            tVZone = itemView.findViewById(R.id.tVZone)
            tVWard = itemView.findViewById(R.id.tVWard)
            tVAdvanceAmount = itemView.findViewById(R.id.tVAdvanceAmount)
        }
    }
}
