/*
 * Lists account-type totals with their formatted closing amounts and turns two of the rows into
 * links to detail screens. Each bind sets the text from the BankCashDTO at that position. It also
 * attaches a click listener that compares the account type against fixed strings to decide which
 * activity to start from the adapter's context.
 */
package com.example.habib.metermarkcustomer.admin.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.admin.activities.BankBalanceActivity
import com.example.habib.metermarkcustomer.admin.activities.CashBalanceActivity
import com.example.habib.metermarkcustomer.admin.modelClass.BankCashDTO
import com.example.habib.metermarkcustomer.appUtils.AppUtils

class BankCashAdapter(private val context: Context, private val bankCashDTOList: List<BankCashDTO>) : RecyclerView.Adapter<BankCashAdapter.ViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        var tVDetail:TextView=itemView.findViewById<TextView>(R.id.tVDetail)
        var tVAmount:TextView=itemView.findViewById<TextView>(R.id.tVAmount)
        var lLBankCashDetails:LinearLayout=itemView.findViewById<LinearLayout>(R.id.lLBankCashDetails)


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = inflater.inflate(R.layout.row_bank_cash, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tVDetail.text=bankCashDTOList[position].accountType
        val closingAmount=AppUtils.formattedAmounts(bankCashDTOList[position].closingAmount)
        // A positive amount gets the rs string and a space in front; zero or a negative amount
        // such as -40.0 shows the formatted number alone.
        if(bankCashDTOList[position].closingAmount>0.0){
            holder.tVAmount.text=context.getString(R.string.rs)+" "+closingAmount
        }else{
            holder.tVAmount.text=closingAmount
        }
            // Only an accountType exactly equal to "Total Bank" or "Total Cash" opens
            // BankBalanceActivity or CashBalanceActivity. Any other value, including a different
            // letter case or an extra space, makes the click do nothing.
            holder.lLBankCashDetails.setOnClickListener {
                if(bankCashDTOList[position].accountType=="Total Bank"){
                    context.startActivity(Intent(context, BankBalanceActivity::class.java))
                }else if(bankCashDTOList[position].accountType=="Total Cash"){
                    context.startActivity(Intent(context, CashBalanceActivity::class.java))
                }
            }
    }

    override fun getItemCount(): Int {
    return bankCashDTOList.size
    }
}
