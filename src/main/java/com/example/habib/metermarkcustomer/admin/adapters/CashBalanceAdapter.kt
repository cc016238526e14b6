/*
 * Shows cash account balances in a RecyclerView, one row per CashBalanceDTO with its account name
 * and formatted closing balance, and lets a name search narrow the rows. Two lists are kept:
 * cashOriginalList, the full list passed to the constructor, and cashDisplayList, the rows
 * currently shown, which binding and item count read. getFilter builds the matching subset of the
 * full list on the Filter's worker thread, and publishResults swaps that subset in and redraws,
 * leaving the full list unchanged.
 */
package com.example.habib.metermarkcustomer.admin.adapters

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
import com.example.habib.metermarkcustomer.admin.modelClass.CashBalanceDTO
import com.example.habib.metermarkcustomer.appUtils.AppUtils

import java.util.ArrayList
import java.util.Locale

class CashBalanceAdapter(private val context: Context, private val cashBalanceDTOList: List<CashBalanceDTO>) : RecyclerView.Adapter<CashBalanceAdapter.ViewHolder>(), Filterable {
    private val inflater: LayoutInflater
    private var cashOriginalList: List<CashBalanceDTO>? = null
    private var cashDisplayList: List<CashBalanceDTO>

    /**
     * Both lists begin as the constructor list, so every cash account is shown until a search
     * runs.
     */
    init {
        inflater=LayoutInflater.from(context)
        cashDisplayList=cashBalanceDTOList
        cashOriginalList=cashBalanceDTOList
    }


    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        var tVCashName:TextView=itemView.findViewById(R.id.tVCashName)
        var tVClosingBalance:TextView=itemView.findViewById(R.id.tVClosingBalance)
        var lLData:LinearLayout=itemView.findViewById(R.id.lLData)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CashBalanceAdapter.ViewHolder {
        val view:View=inflater.inflate(R.layout.row_cash_balance,parent,false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Rows alternate, with odd positions light gray and even ones white, so position 3 is gray
        // and 4 is white; setting a colour in both cases keeps a recycled row from showing its
        // previous colour.
        if(position%2==1){
            holder.lLData.setBackgroundColor((ContextCompat.getColor(context, R.color.lightGray)))
        }else{
            holder.lLData.setBackgroundColor((ContextCompat.getColor(context, R.color.white)))
        }
        holder.tVCashName.text=cashDisplayList[position].accountName
        val closingBalance=AppUtils.formattedAmounts(cashDisplayList[position].closingBalance)
        // Only a balance above zero gets the rs string and a space before it; a zero or negative
        // balance shows the formatted amount alone.
        if(cashDisplayList[position].closingBalance>0){
            holder.tVClosingBalance.text=context.getString(R.string.rs)+" "+closingBalance
        }else{
            holder.tVClosingBalance.text=closingBalance
        }

    }

    override fun getItemCount(): Int {
    return cashDisplayList.size
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val results = FilterResults()

                //Creating Filtered Array
                val filterList = ArrayList<CashBalanceDTO>()

                // If constraint(CharSequence that is received) is empty returns the original values
                // else does the Filtering and returns FilteredArray(filterList)
                if (cashOriginalList == null) {
                    cashOriginalList = ArrayList(cashDisplayList)
                }
                // An empty query hands back the full list itself, restoring every account.
                if (charSequence.length == 0) {
                    //Original Values
                    val list = cashOriginalList
                    results.count = list!!.size
                    results.values = list
                } else {

                    //lowercase
                    val filterPattern = charSequence.toString().toLowerCase(Locale.getDefault())

                    // For loop for filtering
                    for (item in cashOriginalList!!) {
                        // Matching is a case-insensitive prefix test in the default locale, so the
                        // query "pe" keeps "Petty Cash" but not "Main Petty"; a null account name
                        // never matches a non-empty query.
                        val lowerCaseNameOfCash=item.accountName?.toLowerCase(Locale.getDefault())
                        if(lowerCaseNameOfCash?.startsWith(filterPattern) == true){
                            filterList.add(item)
                        }
                    }
                    results.count = filterList.size
                    results.values = filterList
                }
                return results
            }

            /**
             * On the main thread the filtered list becomes cashDisplayList, and
             * notifyDataSetChanged rebinds all rows, recomputing stripes and balances for the new
             * positions.
             */
            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {

                //Values accepted.
                cashDisplayList = filterResults.values as ArrayList<CashBalanceDTO>
                notifyDataSetChanged()
            }
        }
    }
}
