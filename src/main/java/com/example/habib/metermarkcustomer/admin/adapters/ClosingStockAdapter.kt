/*
 * Binds a list of closing-stock records to RecyclerView rows and filters them by item name. At
 * construction, both list fields point to the same list that was passed in. Each filter pass
 * builds its result from collectionOriginalList. publishResults then swaps collectionDisplayList
 * and redraws, so the original list stays intact for later searches.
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
import com.example.habib.metermarkcustomer.admin.modelClass.ClosingStockDTO
import kotlinx.android.synthetic.main.row_closing_stock.view.*
import java.util.ArrayList
import java.util.Locale

class ClosingStockAdapter(private val context: Context, private val closingStockDTOList : MutableList<ClosingStockDTO>) : RecyclerView.Adapter<ClosingStockAdapter.ViewHolder>(),Filterable {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Source for every filter pass. It is only reassigned in the null branch of performFiltering,
     * so each search starts from the full list rather than from the previous result.
     */
    private var collectionOriginalList: MutableList<ClosingStockDTO> ?= closingStockDTOList
    /**
     * Holds what the rows currently show. getItemCount and onBindViewHolder read it, and
     * publishResults replaces it.
     */
    private var collectionDisplayList: MutableList<ClosingStockDTO> = closingStockDTOList

    override fun onCreateViewHolder(parent: ViewGroup ,viewType: Int): ViewHolder {
        val v: View = inflater.inflate(R.layout.row_closing_stock, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder , position: Int) {

        holder.tVItemName.text = collectionDisplayList[position].name

        holder.tVCode.text = collectionDisplayList[position].code

        holder.tVCategory.text = collectionDisplayList[position].category

        holder.tVSubCategory.text = collectionDisplayList[position].subCategory

        // Numeric values are shown through toString, with no number formatting or currency prefix.
        holder.tVQty.text = collectionDisplayList[position].closingQty.toString()

        holder.tVRate.text = collectionDisplayList[position].rate.toString()

        holder.tVAmount.text = collectionDisplayList[position].amount.toString()

    }


    override fun getItemCount(): Int {
        return collectionDisplayList.size
    }

    override fun getFilter(): Filter {
        return object : Filter(){

            /**
             * Keeps items whose name starts with the query, ignoring case in the default locale.
             * For example, "ca" keeps "Cable" but not "Red cable", and items with a null name
             * never match.
             */
            override fun performFiltering(constraint: CharSequence): FilterResults {
                val filterResults = FilterResults()
                val tempList: MutableList<ClosingStockDTO> = mutableListOf()
                if(collectionOriginalList == null){
                    collectionOriginalList = ArrayList(collectionDisplayList)
                }

                // An empty query returns the whole original list, which undoes any earlier
                // narrowing.
                if(constraint.isEmpty()){
                    filterResults.count = collectionOriginalList!!.size
                    filterResults.values = collectionOriginalList
                }else{

                    val constraintLowerCase = constraint.toString().toLowerCase(Locale.getDefault())
                    for (i in collectionOriginalList!!.indices){

                        var filterableString = collectionOriginalList!![i].name

                        if(filterableString?.toLowerCase(Locale.getDefault())?.startsWith(constraintLowerCase) == true){

                            tempList.add(collectionOriginalList!![i])

                        }

                    }
                    filterResults.count = tempList.size
                    filterResults.values = tempList

                }


                return filterResults

            }

            override fun publishResults(constraint: CharSequence, results: FilterResults) {

                // Replacing the reference and then calling notifyDataSetChanged makes every row
                // rebind from the new list.
                collectionDisplayList = results.values as ArrayList<ClosingStockDTO>
                notifyDataSetChanged()

            }

        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var tVItemName: TextView = itemView.tVItemName
        var tVCode: TextView = itemView.tVCode
        var tVCategory: TextView = itemView.tVCategory
        var tVSubCategory: TextView = itemView.tVSubCategory
        var tVQty: TextView = itemView.tVQty
        var tVRate: TextView = itemView.tVRate
        var tVAmount: TextView = itemView.tVAmount

    }

}
