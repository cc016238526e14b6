/*
 * Shows payable data as two swipeable tabs, Summary then Details, each backed by its own fragment.
 * onCreate sets up the toolbar with the payable title and back arrow, then fills a TabAdapter and
 * binds the tab strip to the pager.
 */
package com.example.habib.metermarkcustomer.admin.activities

import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity

import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.adapters.TabAdapter
import com.example.habib.metermarkcustomer.admin.fragments.PayableDetailsFragment
import com.example.habib.metermarkcustomer.admin.fragments.PayableSummaryFragment

import kotlinx.android.synthetic.main.activity_advance_payable.*

class AdvancePayableActivity: AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_advance_payable)

        initToolbar()
        setTabs()
    }

    private fun initToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar!!.title = getString(R.string.payable)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        // Every menu item is reported as handled; only the home arrow triggers back navigation.
        return true
    }

    private fun setTabs() {
        val tabAdapter = TabAdapter(supportFragmentManager)

        // The order of addFragment calls sets the tab order, so Summary is the first tab.
        tabAdapter.addFragment(PayableSummaryFragment(), getString(R.string.summary))
        tabAdapter.addFragment(PayableDetailsFragment(), getString(R.string.details))
        viewPagerPayable.adapter = tabAdapter
        tabAdapter.notifyDataSetChanged()

        // Bound after the adapter is attached so the tab strip can take its titles from the
        // adapter's pages.
        tabLayoutPayable.setupWithViewPager(viewPagerPayable)
    }
}
