/*
 * Shows two ZoneWardWiseFragment pages, zone-wise and ward-wise, in a ViewPager tied to a
 * TabLayout. The two page fragments are kept in fields and created only while null, so a later
 * setTabs call reuses the same instances. setTabs reads views, so it must run only after the
 * layout is inflated, which is why it is called from onViewCreated.
 */
package com.example.habib.metermarkcustomer.admin.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.adapters.TabAdapter
import com.google.android.material.tabs.TabLayout

class ReceivableSummaryFragment : Fragment() {
    /**
     * Both fields are nullable and filled lazily in setTabs; each one is created at most once per
     * instance of this fragment.
     */
    var zoneWiseFragment: ZoneWardWiseFragment? = null
    var wardWiseFragment: ZoneWardWiseFragment? = null


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_receivable_summary, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTabs()
    }

    private fun setTabs(){
        // The pages are nested inside this fragment, so the adapter uses childFragmentManager
        // rather than the activity's manager.
        val adapter = TabAdapter(childFragmentManager)
        if (zoneWiseFragment == null){
            zoneWiseFragment = ZoneWardWiseFragment().newInstance(getString(R.string.zone_wise))
        }

        if (wardWiseFragment == null){
            wardWiseFragment = ZoneWardWiseFragment().newInstance(getString(R.string.ward_wise))
        }

        // The order of the addFragment calls sets the tab order: zone-wise first, then ward-wise.
        adapter.addFragment(zoneWiseFragment!!, getString(R.string.zone_wise))
        adapter.addFragment(wardWiseFragment!!, getString(R.string.ward_wise))
        view?.findViewById<ViewPager>(R.id.viewPagerSummaryItems)!!.adapter = adapter
        // Links the tabs to the pager, so selecting a tab changes the page and swiping changes the
        // selected tab.
        view?.findViewById<TabLayout>(R.id.tabLayoutReceivable)!!.setupWithViewPager(view?.findViewById(R.id.viewPagerSummaryItems))
        adapter.notifyDataSetChanged()
    }
}
