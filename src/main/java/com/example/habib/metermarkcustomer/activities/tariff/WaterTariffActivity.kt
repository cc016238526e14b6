/*
 * Hosts the water tariff screen: a toolbar with an up button, and two tabs, the meter calculator
 * and the tariff details, in a ViewPager linked to a TabLayout. The root layout draws behind the
 * system bars and pads its top by the status bar inset, so content stays below it. The toolbar's
 * home button acts as back.
 */
package com.example.habib.metermarkcustomer.activities.tariff

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewpager.widget.ViewPager
import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.adapters.TabAdapter
import com.google.android.material.tabs.TabLayout

class WaterTariffActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_water_tariff)
        initToolbar()
        setTabs()
    }

    private fun initToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        // The !! relies on setSupportActionBar, just above, having installed the toolbar as the
        // action bar.
        supportActionBar!!.let {
            it.title = getString(R.string.water_tariff)
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
        }
        findViewById<CoordinatorLayout>(R.id.rootView).let {
            // The layout extends behind the navigation bar. Only the top inset becomes padding;
            // left, right and bottom keep their current padding.
            it.systemUiVisibility =  View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            it.setOnApplyWindowInsetsListener { _, insets ->
                findViewById<CoordinatorLayout>(R.id.rootView).setPadding(
                    findViewById<CoordinatorLayout>(R.id.rootView).paddingLeft, insets.systemWindowInsetTop, findViewById<CoordinatorLayout>(R.id.rootView).paddingRight,
                    findViewById<CoordinatorLayout>(R.id.rootView).paddingBottom
                )
                // The insets are returned without being consumed, so child views can still see
                // them.
                insets
            }
        }

    }

    private fun setTabs() {
        val tabAdapter = TabAdapter(supportFragmentManager)
        tabAdapter.addFragment(MeterCalculatorFragment(), getString(R.string.tariff_calculator))
        tabAdapter.addFragment(TariffDetailsFragment(), getString(R.string.tariff_details))
        findViewById<ViewPager>(R.id.viewPagerWaterTariff).adapter = tabAdapter
        tabAdapter.notifyDataSetChanged()
        // setupWithViewPager builds the tabs from the pager's adapter, so the adapter must be
        // attached first.
        findViewById<TabLayout>(R.id.tabLayoutWaterTariff).setupWithViewPager(findViewById(R.id.viewPagerWaterTariff))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        // True is returned for every item, so every menu selection counts as handled.
        return true
    }
}
