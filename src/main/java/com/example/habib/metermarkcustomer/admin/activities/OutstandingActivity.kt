/*
 * Shows receivables as two swipeable tabs, a summary page followed by a details page. onCreate
 * sets the toolbar title and up arrow. It then builds a TabAdapter with both fragments, attaches
 * it to the ViewPager, and binds the TabLayout to that pager so the tabs and swiping stay in step.
 */
package com.example.habib.metermarkcustomer.admin.activities

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.adapters.TabAdapter
import com.example.habib.metermarkcustomer.admin.fragments.ReceivableDetailsFragment
import com.example.habib.metermarkcustomer.admin.fragments.ReceivableSummaryFragment
import kotlinx.android.synthetic.main.activity_outstanding.*

class OutstandingActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_outstanding)

        initToolbar()

        setTabs()
    }

    private fun initToolbar() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar!!.title = getString(R.string.receivable)
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setDisplayShowHomeEnabled(true)
    }

    // Consumes every menu item; only the home arrow acts, by going back.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }

    // The order of the addFragment calls decides which page comes first, and setupWithViewPager
    // runs last so the tabs are built from the finished adapter.
    private fun setTabs() {
        val adapter = TabAdapter(supportFragmentManager)
        adapter.addFragment(ReceivableSummaryFragment(), getString(R.string.summary))
        adapter.addFragment(ReceivableDetailsFragment(), getString(R.string.details))

        viewPagerReceivable.adapter = adapter
        adapter.notifyDataSetChanged()

        tabLayoutReceivable.setupWithViewPager(viewPagerReceivable)
    }
}
