/*
 * Shows committee members as swipeable tabs, one tab per committee. BoardMemberVM supplies a
 * loading flag that shows or hides a progress overlay, and a committee list that drives the tabs.
 * The order in onCreate matters: initViews creates the lateinit view model, which setTabs then
 * observes. Each committee list it emits rebuilds the tab adapter from scratch with one
 * StaffListFragment per committee.
 */
package com.example.habib.metermarkcustomer.activities.members

import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.ViewModelProvider

import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.adapters.TabAdapter
import com.example.habib.metermarkcustomer.appUtils.nonNullObserve
import com.google.android.material.card.MaterialCardView
import com.google.android.material.tabs.TabLayout
import androidx.viewpager.widget.ViewPager

class BoardMemberActivity : AppCompatActivity() {

    private lateinit var boardMemberVM: BoardMemberVM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_board_member)

        initToolbar()
        initViews()
        setTabs()
    }

    private fun initToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.apply {
            title = getString(R.string.committee)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }
    }

    private fun initViews() {
        boardMemberVM = ViewModelProvider(this).get(BoardMemberVM::class.java)
        // The overlay is VISIBLE while loading is true and GONE otherwise, so it takes no layout
        // space when hidden.
        boardMemberVM.isLoading.nonNullObserve(this, {
            if (it) {
                findViewById<MaterialCardView>(R.id.progressOverlay).visibility = View.VISIBLE
            } else {
                findViewById<MaterialCardView>(R.id.progressOverlay).visibility = View.GONE
            }
        })

        // Content draws behind the system bars, so the listener below pads the root by the top
        // inset to keep it below the status bar.
        findViewById<CoordinatorLayout>(R.id.rootView).systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        findViewById<CoordinatorLayout>(R.id.rootView).setOnApplyWindowInsetsListener { v, insets ->
            findViewById<CoordinatorLayout>(R.id.rootView).setPadding(
                    v.paddingLeft,
                    insets.systemWindowInsetTop,
                    v.paddingRight,
                    v.paddingBottom
            )
            // Returning the insets unchanged passes them on to the rest of the view hierarchy.
            insets
        }
    }

    private fun setTabs() {
        val adapter = TabAdapter(supportFragmentManager)
        findViewById<ViewPager>(R.id.viewPager).adapter = adapter
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))


        // Each emission clears and repopulates the adapter, so tabs always match the latest list
        // and none are duplicated.
        boardMemberVM.allCommitteeLiveData.nonNullObserve(this) { committees ->
            adapter.clear()
            for (i in 0 until committees.size) {
                val staffListFragment = StaffListFragment()
                val bundle = Bundle()
                // "ID" carries the committee's position in the list, not a field of the committee;
                // for the third committee it is 2.
                bundle.putInt("ID", i)
                staffListFragment.arguments = bundle
                adapter.addFragment(staffListFragment, committees[i].name)
            }
            // Needed so the ViewPager and the TabLayout linked to it pick up the new page set.
            adapter.notifyDataSetChanged()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow behaves like the back button.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
