/*
 * A RecyclerView adapter that fills one row per StaffDTO with name, designation, office joined
 * date, contact number, email and a picture. The list passed in is read directly by position and
 * is never filtered or replaced. Each row's picture comes from a fixed array of drawables indexed
 * by the row position, with a generic drawable for positions beyond it.
 */
package com.example.habib.metermarkcustomer.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.dto.StaffDTO

class StaffAdapter(context: Context?, private val staffDTOList: List<StaffDTO>) : RecyclerView.Adapter<StaffAdapter.ViewHolder>() {
    private val inflater: LayoutInflater

    /**
     * The picture is chosen by row index and not by any staff field, so the order of staffDTOList
     * decides which picture goes with which person. The array has 34 entries, so only positions 0
     * to 33 get one of them; for example, position 12 gets s31.
     */
    private val images = intArrayOf(R.drawable.s1, R.drawable.s2, R.drawable.s3, R.drawable.s4, R.drawable.s5, R.drawable.s6, R.drawable.s7, R.drawable.s8, R.drawable.s9, R.drawable.s10, R.drawable.s11, R.drawable.s12, R.drawable.s31, R.drawable.s13, R.drawable.s14, R.drawable.s15, R.drawable.s16, R.drawable.s17, R.drawable.s18,
            R.drawable.s19, R.drawable.s20, R.drawable.s21, R.drawable.s22, R.drawable.s23, R.drawable.s24, R.drawable.s25, R.drawable.s26, R.drawable.s27, R.drawable.s28, R.drawable.s29, R.drawable.s30, R.drawable.s34, R.drawable.s32, R.drawable.s33)

    init {
        inflater = LayoutInflater.from(context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = inflater.inflate(R.layout.row_staff, parent, false)
        return ViewHolder(v)
    }

    /**
     * Every text field is assigned on each bind, so a recycled row shows none of its previous
     * person's data.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tVStaffName.text = staffDTOList[position].name
        holder.tVStaffDesignation.text = staffDTOList[position].designation
        holder.tVStaffOJD.text = staffDTOList[position].officeJoinedDate
        holder.tVStaffNumber.text = staffDTOList[position].contactNum
        // Staff without a dedicated picture get the generic one
        if (position >= images.size || images[position] == -1) {
            holder.imageViewStaff.setImageResource(R.drawable.employee)
        } else
            holder.imageViewStaff.setImageResource(images[position])
        holder.tVStaffEmail.text = staffDTOList[position].email
    }

    override fun getItemCount(): Int {
        return staffDTOList.size
    }


    //ViewHolder class
    //ViewHolder to initialize recycler view
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var tVStaffName: TextView
        var tVStaffDesignation: TextView
        var imageViewStaff: ImageView
        var tVStaffOJD: TextView
        var tVStaffNumber: TextView
        var tVStaffEmail: TextView


        init {
            tVStaffName = itemView.findViewById(R.id.tVStaffName)
            tVStaffDesignation = itemView.findViewById(R.id.tVStaffDesignation)
            tVStaffOJD = itemView.findViewById(R.id.tVStaffOJD)
            tVStaffNumber = itemView.findViewById(R.id.tVStaffNumber)
            tVStaffEmail = itemView.findViewById(R.id.tVStaffEmail)
            imageViewStaff = itemView.findViewById(R.id.imageViewStaff)
        }
    }
}
