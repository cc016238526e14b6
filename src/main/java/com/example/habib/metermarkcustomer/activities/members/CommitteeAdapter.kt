/*
 * Shows a two-level staff list. A Staff whose staffs list is not empty becomes a header row that
 * holds a nested RecyclerView with its own CommitteeAdapter over those children. Every other Staff
 * becomes a plain staff row. getItemViewType returns a layout resource id, onCreateViewHolder
 * inflates that layout, and onBindViewHolder fills the holder according to its type.
 */
package com.example.habib.metermarkcustomer.activities.members

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.db.entities.Staff
import com.google.android.material.imageview.ShapeableImageView
import com.squareup.picasso.Picasso

class CommitteeAdapter( private val staffHeaders: List<Staff> ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Captured in onCreateViewHolder and used when binding to build nested layout managers, so
     * binding relies on creation having run first.
     */
    private lateinit var context: Context
     override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        return when (viewType) {
            R.layout.row_staff_header -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_staff_header,parent,false)
                HeaderViewHolder(view)
            }

            R.layout.row_staff_new -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_staff_new,parent,false)
                StaffViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_staff_new,parent,false)
                StaffViewHolder(view)
            }
        }
    }

     override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val staff = staffHeaders[position]
        if(holder is StaffViewHolder){
            // Builds the contact line: numbers "111" and "222" give "111, 222". A null first
            // number with "222" as the second gives ", 222".
            val buffer = StringBuffer()
            buffer.append(staff.staffContactNumber1?:"")
            if(!staff.staffContactNumber2.isNullOrBlank()){
                buffer.append(", "+staff.staffContactNumber2)
            }
            holder.tvName.text = staff.name
            holder.tvDesignation.text = staff.staffDesignation?:""
            holder.tvContact.text = buffer.toString()
            // Loads the photo only for a non-blank URL. A null or blank URL is hidden by the next
            // statement instead.
            staff.photoUrl?.takeIf { it.isNotBlank() }?.let{
                Picasso.get().load(it).into(holder.ivStaffImage)
            }

            holder.ivStaffImage.visibility = if(staff.photoUrl.isNullOrBlank()){
                View.GONE
            } else View.VISIBLE


            // Visibility is reset on every bind because holders are recycled, and a GONE left from
            // an earlier row would otherwise stick.
            holder.tvDesignation.visibility = if(holder.tvDesignation.text.isBlank()) {
                View.GONE
            } else View.VISIBLE

            holder.tvContact.visibility = if(holder.tvContact.text.isNotBlank()) {
                View.VISIBLE
            } else View.GONE


        } else if(holder is HeaderViewHolder){
            holder.tvHeader.text = staff.name

            // A header shows its staff in a nested list
            staff.staffs?.let {
                if(it.isNotEmpty()){
                    // Each bind creates a fresh child adapter over this header's staff.
                    holder.rvStaff.adapter = CommitteeAdapter(it)
                    holder.rvStaff.layoutManager = LinearLayoutManager(context)
                    holder.rvStaff.visibility = View.VISIBLE
                }
                else holder.rvStaff.visibility = View.GONE
            } ?: kotlin.run{
                holder.rvStaff.visibility = View.GONE
            }
        }
    }

     override fun getItemCount(): Int {
        return staffHeaders.size
    }

     override fun getItemViewType(position: Int): Int {
        val staff = staffHeaders[position]
        // The layout id doubles as the view type. For example, staffs = [] or null gives
        // row_staff_new, and one child gives row_staff_header.
        return if (staff.staffs == null || staff.staffs.isEmpty()) R.layout.row_staff_new else R.layout.row_staff_header
    }

     /**
      * Looks up the row's views once when the holder is created, so each bind only sets values on
      * them.
      */
     inner class StaffViewHolder(view:View): ViewHolder(view) {
        var tvName = view.findViewById<TextView>(R.id.tvName)
        var tvDesignation = view.findViewById<TextView>(R.id.tvDesignation)
        var tvContact = view.findViewById<TextView>(R.id.tvContact)
        var ivStaffImage = view.findViewById<ShapeableImageView>(R.id.ivStaffImage)
    }

     inner class HeaderViewHolder(view:View): ViewHolder(view) {
        var tvHeader = view.findViewById<TextView>(R.id.tvHeader)
        var rvStaff = view.findViewById<RecyclerView>(R.id.rvStaff)
    }

}
