/*
 * Shows a list of stock summary rows, each giving an item name and its stock movement figures,
 * with a search filter on item name. The adapter binds rows from stockDisplayList, while filtering
 * always reads stockOriginalList. The filter returned by getFilter computes a matching list in
 * performFiltering. publishResults then swaps that list in as the display list and redraws every
 * row.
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
import com.example.habib.metermarkcustomer.admin.modelClass.StockDetailSummaryDTO
import java.util.Locale

class StockDetailSummaryAdapter(private val context: Context, private val stockDetailSummaryList: MutableList<StockDetailSummaryDTO>) : RecyclerView.Adapter<StockDetailSummaryAdapter.ViewHolder>(),
    Filterable {

    /**
     * Starts as the same list object the caller passed in, so until a filter runs, outside changes
     * to that list show up here.
     */
    private var stockDisplayList  = stockDetailSummaryList
    /**
     * The full list that every filter pass searches, so a narrowed search never loses items for
     * the next one.
     */
    private var stockOriginalList = stockDetailSummaryList

    private val inflater: LayoutInflater

    init {
        inflater = LayoutInflater.from(context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflater.inflate(R.layout.row_stock_detail_summary, parent, false)
        return ViewHolder(view)
    }

    /**
     * Every field is written on each bind because recycled holders still hold text from their
     * previous row; numbers appear via plain toString with no formatting.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tVItemName.text = stockDisplayList[position].itemName
        holder.tVOpeningStock.text = stockDisplayList[position].openingStock.toString()
        holder.tVPurchaseBetween.text = stockDisplayList[position].purchaseBetween.toString()
        holder.tVPurchaseReturnBetween.text = stockDisplayList[position].purchaseReturnBetween.toString()
        holder.tVSalesBetween.text = stockDisplayList[position].salesBetween.toString()
        holder.tVSalesReturnBetween.text = stockDisplayList[position].salesReturnBetween.toString()
        holder.tVConsumeBetween.text = stockDisplayList[position].consumeBetween.toString()
        holder.tVAvailable.text = stockDisplayList[position].available.toString()
    }

    /**
     * Counts the current display list, so after filtering it is the number of matches, and zero
     * when nothing matched.
     */
    override fun getItemCount(): Int {
        return stockDisplayList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tVItemName: TextView = itemView.findViewById(R.id.tVItemName)
        var tVOpeningStock: TextView = itemView.findViewById(R.id.tVOpeningStock)
        var tVPurchaseBetween: TextView = itemView.findViewById(R.id.tVPurchaseBetween)
        var tVPurchaseReturnBetween: TextView = itemView.findViewById(R.id.tVPurchaseReturnBetween)
        var tVSalesBetween: TextView = itemView.findViewById(R.id.tVSalesBetween)
        var tVSalesReturnBetween: TextView = itemView.findViewById(R.id.tVSalesReturnBetween)
        var tVConsumeBetween: TextView = itemView.findViewById(R.id.tVConsumeBetween)
        var tVAvailable: TextView = itemView.findViewById(R.id.tVAvailable)
    }

    /**
     * Each call builds a new Filter object that reads and writes this adapter's two lists.
     */
    override fun getFilter(): Filter {
        return object : Filter() {

            /**
             * Replaces the display list with the computed result and refreshes all rows, since the
             * result may differ in length and order from what was shown.
             */
            override fun publishResults(constraint: CharSequence, filterResults: FilterResults) {
                stockDisplayList = filterResults.values as ArrayList<StockDetailSummaryDTO>
                notifyDataSetChanged()
            }

            /**
             * An empty constraint returns the whole original list, which undoes any earlier
             * search.
             */
            override fun performFiltering(constraint: CharSequence): FilterResults {
                val filterResults = FilterResults()
                val tempList: MutableList<StockDetailSummaryDTO> = ArrayList()

                if (stockOriginalList == null) {
                    stockOriginalList = ArrayList(stockDisplayList)
                }

                if (constraint.isEmpty()) {
                    filterResults.count = stockOriginalList.size
                    filterResults.values = stockOriginalList
                } else {
                    // The typed text is lowercased with the device's default locale, the same
                    // locale used for item names below, so both sides compare alike.
                    val filterPattern = constraint.toString().toLowerCase(Locale.getDefault())

                    // Keep items whose name starts with the typed text, ignoring case
                    for (i in 0 until stockOriginalList.size) {
                        // An item with a null name yields a null here and so never matches a
                        // non-empty search; for example, "ab" keeps "Abacus" but not "Cab".
                        val itemNameModified = stockOriginalList[i].itemName?.toLowerCase(Locale.getDefault())
                        if (itemNameModified?.startsWith(filterPattern) == true) {
                            tempList.add(stockOriginalList[i])
                        }
                    }

                    // The result is a fresh list, so the original list stays untouched.
                    filterResults.count = tempList.size
                    filterResults.values = tempList

                }

                return filterResults
            }
        }
    }


}
