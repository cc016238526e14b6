/*
 * Hosts two tabs, zone-wise and ward-wise, each a PayableZoneWardWise fragment created with the
 * matching tab title and shown in a ViewPager linked to a TabLayout. The two fragment fields are
 * created only while null, so the same instances are reused if the view is created again. They are
 * added to a fresh TabAdapter that uses the child fragment manager.
 */
package com.example.habib.metermarkcustomer.admin.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.adapters.TabAdapter
import kotlinx.android.synthetic.main.fragment_payable_summary.*

class PayableSummaryFragment : Fragment() {
    var zoneWise: PayableZoneWardWise? = null
    var wardWise: PayableZoneWardWise? = null
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_payable_summary, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTabs()
    }

    private fun setTabs() {
        val adapter = TabAdapter(childFragmentManager)
        if (zoneWise == null) {
            zoneWise = PayableZoneWardWise().newInstance(getString(R.string.zone_wise))
        }

        if (wardWise == null) {
            wardWise = PayableZoneWardWise().newInstance(getString(R.string.ward_wise))
        }

        adapter.addFragment(zoneWise!!, getString(R.string.zone_wise))
        adapter.addFragment(wardWise!!, getString(R.string.ward_wise))
        viewPagerSummaryItems.adapter = adapter
        // The tabs are built from the pager's adapter, so the adapter is assigned on the line
        // before.
        tabLayoutPayable.setupWithViewPager(viewPagerSummaryItems)
        adapter.notifyDataSetChanged()
    }

}
