/*
 * Shows, in a vertical RecyclerView, the subHeaders of one entry from the committee list held by
 * the activity-scoped BoardMemberVM. The entry's index comes from the "ID" argument, read in
 * onCreate before the view exists. The adapter wraps staffList itself, so each observer update
 * clears and refills that same list and then notifies the adapter. The list also draws under the
 * navigation bar and pads its bottom by the inset height.
 */
package com.example.habib.metermarkcustomer.activities.members

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.appUtils.nonNullObserve
import com.example.habib.metermarkcustomer.db.entities.Staff
import kotlinx.android.synthetic.main.fragment_staff_list.*

class StaffListFragment : Fragment() {

    // Handed by reference to CommitteeAdapter, so it is changed in place and never replaced; a new
    // list would not reach the adapter.
    private var staffList = mutableListOf<Staff>()

    private lateinit var committeeAdapter: CommitteeAdapter

    private lateinit var  boardMemberVM :BoardMemberVM
    private var position :Int=0



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the host activity, so fragments of the same activity get this same instance
        // and its LiveData.
        boardMemberVM = ViewModelProvider(requireActivity()).get(BoardMemberVM::class.java)
        // requireArguments throws if the fragment has no arguments; a bundle without an "ID" key
        // yields 0, the first entry.
        position=requireArguments().getInt("ID")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_staff_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
         committeeAdapter  =  CommitteeAdapter(staffList)
        rvStaff.adapter =  committeeAdapter
        rvStaff.layoutManager = LinearLayoutManager(context)

        // Observing with viewLifecycleOwner drops the observer when the view is destroyed, so a
        // recreated view does not stack a second one.
        boardMemberVM.allCommitteeLiveData.nonNullObserve(viewLifecycleOwner){
            staffList.clear()
            println("data::: ${it[position].subHeaders}")
            staffList.addAll(it[position].subHeaders)
            committeeAdapter.notifyDataSetChanged()

        }

        rvStaff.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION

        // Bottom padding equals the bottom system inset, e.g. a 48px navigation bar gives 48px of
        // padding, so the last row can scroll clear of it.
        rvStaff.setOnApplyWindowInsetsListener { _, windowInset ->
            rvStaff.setPadding(
                rvStaff.paddingLeft,
                rvStaff.paddingTop,
                rvStaff.paddingRight,
                windowInset.systemWindowInsetBottom
            )
           windowInset

        }
    }


}
