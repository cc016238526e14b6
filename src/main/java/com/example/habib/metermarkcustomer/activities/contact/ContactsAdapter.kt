/*
 * Renders each contact as a row showing its address and a type icon. A tap turns into the matching
 * outside action: dialing, composing an email or opening a web page. The adapter holds a read-only
 * view of a list that its owner refills, so it reflects changes only after notifyDataSetChanged.
 * The context stored when a holder is created is reused for drawables and for launching intents
 * from the click handler.
 */
package com.example.habib.metermarkcustomer.activities.contact

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.appUtils.AppUtils
import com.example.habib.metermarkcustomer.db.entities.Contact
import android.view.View

class ContactsAdapter(private val contacts: List<Contact>) :
    RecyclerView.Adapter<ContactsAdapter.ContactViewHolder>() {
    /**
     * Set in onCreateViewHolder, which RecyclerView calls before any onBindViewHolder, so binding
     * always finds it initialized.
     */
    lateinit var context:Context
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
        context = parent.context
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_contacts, parent, false)
        return ContactViewHolder(
            view
        )
    }

    override fun getItemCount(): Int {
        return contacts.size
    }

    override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
        val contact: Contact = contacts[position]
        holder.tvContact.setText(contact.contactAddress)
        // The relative start-drawable API needs API 17, so on older devices rows show their text
        // without an icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            val img = ContextCompat.getDrawable(context,AppUtils.getIconForURI(contact.contactType))
            holder.tvContact.setCompoundDrawablesRelativeWithIntrinsicBounds(img, null, null, null)
        }

        // A fresh listener is set on every bind so that a tap acts on this row's current contact
        // and not on one left from a recycled holder.
        holder.itemView.setOnClickListener { v: View? ->
            var intent: Intent? = null
            // Types are matched ignoring case, so "Mobile" and "PHONE" both dial. Any type other
            // than phone, mobile, email or website leaves intent null, and the tap does nothing.
            if (contact.contactType.equals("phone", ignoreCase = true) ||
                contact.contactType.equals("mobile", ignoreCase = true)
            ) intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contact.contactAddress)) else if (contact.contactType.equals(
                    "email",
                    ignoreCase = true
                )
            ) intent =
                Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + contact.contactAddress)) else if (contact.contactType.equals(
                    "website",
                    ignoreCase = true
                )
            ) {
                intent = if (contact.contactAddress.contains("http")) Intent(Intent.ACTION_VIEW, Uri.parse(contact.contactAddress)) else
                    Intent(Intent.ACTION_VIEW, Uri.parse("http://" + contact.contactAddress))
            }

            if (intent != null) {
                try {
                    // If no installed app handles the intent, the exception is caught and printed,
                    // so the tap does nothing instead of crashing.
                    context.startActivity(intent)
                } catch (activityNotFoundException: ActivityNotFoundException) {
                    activityNotFoundException.printStackTrace()
                }
            }
        }
    }

    /**
     * Looks up the row's text view once per holder so later binds reuse it.
     */
    inner class ContactViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvContact: TextView = itemView.findViewById(R.id.tvContact)
    }
}
