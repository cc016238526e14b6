/*
 * Shows a list of statements in a RecyclerView, each row holding a bill date, a total amount and a
 * nested ListView of that statement's detail entries. onCreateViewHolder inflates row_statement
 * and keeps its three views in ViewHolder. onBindViewHolder fills them from the entry at the
 * position and gives the nested list a BillingStatementAdapter over that entry's details. It then
 * sets the nested list's height to fit all its rows, and this step must come after the adapter is
 * set because it reads the rows back through listView.adapter.
 */
package com.example.habib.metermarkcustomer.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.dto.CustomerStatementDTO

class CustomerStatementAdapter (private val context: Context, private val customerStatementDTOList: List<CustomerStatementDTO>) :
    RecyclerView.Adapter<CustomerStatementAdapter.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    inner class ViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {
        var textViewBillDate: TextView = itemView.findViewById(R.id.textViewBillDate)
        var textViewTotalAmount: TextView = itemView.findViewById(R.id.textViewTotalAmount)
        var listViewBillDetails: ListView = itemView.findViewById(R.id.listViewBillDetails)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflater.inflate(R.layout.row_statement, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.textViewBillDate.text = customerStatementDTOList[position].date
        holder.textViewTotalAmount.text = customerStatementDTOList[position].amount.toString()

        // A fresh detail adapter is built on every bind, so a recycled holder never keeps the
        // detail rows of the statement it showed before.
        val adapter: BillingStatementAdapter =
            BillingStatementAdapter(context, customerStatementDTOList[position].detail, 1)
        holder.listViewBillDetails.adapter = adapter
        justifyListViewHeightBasedOnChildren(holder.listViewBillDetails)
    }

    override fun getItemCount(): Int {
        return customerStatementDTOList.size
    }

    // Sizes the nested ListView to the summed height of its rows and dividers
    private fun justifyListViewHeightBasedOnChildren(listView:ListView) {
        // With no adapter set, the list's height is left as it was.
        val adapter = listView.adapter ?: return
        var totalHeight = 0
        for (i in 0 until adapter.count) {
            val listItem = adapter.getView(i, null, listView)
            // Zero for both specs means MeasureSpec.UNSPECIFIED, so each row reports its natural
            // height. For example, three 60px rows with a 2px divider give 180 + 2 * 2 = 184.
            listItem.measure(0, 0)
            totalHeight += listItem.measuredHeight
        }
        val par = listView.layoutParams
        par.height = totalHeight + listView.dividerHeight * (adapter.count - 1)
        listView.layoutParams = par
        // Without requestLayout, the new height would not be applied until something else
        // triggered a layout pass.
        listView.requestLayout()
    }


}
