/*
 * Shows bank balances in a RecyclerView, one row per BankBalanceDTO with its bank name and
 * formatted closing balance on alternating backgrounds, and lets a name search narrow the rows.
 * The adapter keeps the full list passed to the constructor and a separate list of the rows
 * currently shown. The Filter from getFilter builds the matching subset from the full list, and
 * publishResults makes that subset the shown list and redraws, so searching never alters the full
 * list.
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
import com.example.habib.metermarkcustomer.admin.modelClass.BankBalanceDTO
import com.example.habib.metermarkcustomer.appUtils.AppUtils

import java.util.ArrayList
import java.util.Locale

class BankBalanceAdapter(private val context: Context, private val bankBalanceDTOList: List<BankBalanceDTO>) : RecyclerView.Adapter<BankBalanceAdapter.ViewHolder>(), Filterable {
    private var bankOriginalList: List<BankBalanceDTO>? = null
    /**
     * Rows currently shown, read by onBindViewHolder and getItemCount and replaced in
     * publishResults, while bankOriginalList keeps the full list that every search starts from.
     */
    private var bankDisplayList: List<BankBalanceDTO>
    private val inflater=LayoutInflater.from(context)


    init {
        bankDisplayList=bankBalanceDTOList
        bankOriginalList=bankBalanceDTOList
    }

    class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        var tVBankName: TextView=itemView.findViewById(R.id.tVBankName)
        var tVClosingBalance: TextView=itemView.findViewById(R.id.tVClosingBalance)
        var lLData:LinearLayout=itemView.findViewById(R.id.lLData)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BankBalanceAdapter.ViewHolder {
        val view: View = inflater.inflate(R.layout.row_bank_balance, parent, false)
        return BankBalanceAdapter.ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Odd positions get light gray and even ones white, so positions 0, 1, 2 come out white,
        // gray, white; both branches set a colour so a recycled row never keeps its old one.
        if(position%2==1){
            holder.lLData.setBackgroundColor((ContextCompat.getColor(context, R.color.lightGray)))
        }else{
            holder.lLData.setBackgroundColor((ContextCompat.getColor(context, R.color.white)))
        }
            holder.tVBankName.text=bankDisplayList[position].bankName
            val closingBalance=AppUtils.formattedAmounts(bankDisplayList[position].closingBalance)
            // Only a balance above zero gets the rs string and a space before the amount; 0.0 or
            // -250.0 show the formatted number alone.
            if(bankDisplayList[position].closingBalance>0.0){
                holder.tVClosingBalance.text=context.getString(R.string.rs)+" "+closingBalance
            }else{
                holder.tVClosingBalance.text=closingBalance
            }

    }

    override fun getItemCount(): Int {
    return bankDisplayList.size
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Runs on the Filter's worker thread and keeps items whose lowercased bank name starts
             * with the lowercased query, so "sb" keeps "SBI Bank" but not "State Bank".
             */
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val results = FilterResults()

                //Creating Filtered Array
                val filterList = ArrayList<BankBalanceDTO>()

                // If constraint(CharSequence that is received) is empty returns the original values
                // else does the Filtering and returns FilteredArray(filterList)
                if (bankOriginalList == null) {
                    bankOriginalList = ArrayList(bankDisplayList)
                }
                if (charSequence.length == 0) {
                    //Original Values
                    val list = bankOriginalList
                    results.count = list!!.size
                    results.values = list
                } else {

                    //lowercase
                    val filterPattern = charSequence.toString().toLowerCase(Locale.getDefault())

                    // For loop for filtering
                    for (item in bankOriginalList!!) {
                        val lowerCaseNameOfBank=item.bankName?.toLowerCase(Locale.getDefault())
                        // A null bank name yields null, not true, so that row is dropped for any
                        // non-empty query.
                        if(lowerCaseNameOfBank?.startsWith(filterPattern) == true){
                            filterList.add(item)
                        }
                    }
                    results.count = filterList.size
                    results.values = filterList
                }
                return results
            }

            /**
             * Runs on the main thread; notifyDataSetChanged rebinds every row, which also
             * recomputes the alternating colours for the new positions.
             */
            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {

                //Values accepted.
                bankDisplayList = filterResults.values as ArrayList<BankBalanceDTO>
                notifyDataSetChanged()
            }
        }
    }
}
