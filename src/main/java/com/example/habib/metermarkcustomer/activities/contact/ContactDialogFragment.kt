/*
 * Shows the stored contacts in a full-width, title-less dialog anchored to the top of the screen.
 * The view model is obtained in onCreate. onViewCreated then binds a RecyclerView to an adapter
 * that shares the fragment's allContacts list. Each emission of the contact LiveData refills that
 * same list in place and tells the adapter to redraw. A second observer ties the progress
 * overlay's indeterminate animation to the view model's loading flag.
 */
package com.example.habib.metermarkcustomer.activities.contact

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ProgressBar
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.appUtils.nonNullObserve
import com.example.habib.metermarkcustomer.db.entities.Contact

class ContactDialogFragment : DialogFragment() {
    private lateinit var contactDialogVM: ContactDialogVM
    /**
     * ContactsAdapter reads this list directly, so it must be changed in place and never
     * reassigned, or the adapter stops seeing updates.
     */
    private val allContacts = mutableListOf<Contact>()
    private lateinit var adapter: ContactsAdapter

    override fun onStart() {
        super.onStart()
        // The dialog window exists by this point, so the window can span the full screen width
        // while its height follows the content.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // title-less dialog anchored to the top of the screen
        dialog.window?.run {
            // requestFeature must run before the window's content is set, which is why the title
            // is removed here while the dialog is being built.
            requestFeature(Window.FEATURE_NO_TITLE)
            setGravity(Gravity.TOP)
        }

        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the fetch started in the view model's init runs once per
        // fragment instance and survives configuration changes.
        contactDialogVM = ViewModelProvider(this).get(ContactDialogVM::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_contact_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = ContactsAdapter(allContacts)
        requireView().findViewById<RecyclerView>(R.id.rvContacts).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvContacts).adapter = adapter
        // Bound to viewLifecycleOwner so the observer goes away with the view; a null emission is
        // skipped and leaves the current rows in place.
        contactDialogVM.allContactLiveData.observe(viewLifecycleOwner) {
            if (it==null) return@observe
            allContacts.clear()
            allContacts.addAll(it)
            adapter.notifyDataSetChanged()
        }
        contactDialogVM.isLoading.nonNullObserve(this@ContactDialogFragment){ isLoading->
            val progressBar = requireView().findViewById<ProgressBar>(R.id.progressOverlay)
            // A true flag starts the overlay's spinning animation and a false flag stops it.
            progressBar.isIndeterminate = isLoading
        }
    }
}
