/*
 * Shows salient features as tabs, with one WebViewFragment page per feature from
 * SalientFeaturesVM. The view model is fetched before init and setTabs, since both use it. Unlike
 * the about-us screen, the adapter is attached to the pager and TabLayout once, while still empty.
 * Each later emission clears and refills it in place, and notifyDataSetChanged then redraws the
 * pages and tabs.
 */
package com.example.habib.metermarkcustomer.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.activities.aboutsalient.SalientFeaturesVM
import com.example.habib.metermarkcustomer.activities.aboutsalient.WebViewFragment
import com.example.habib.metermarkcustomer.adapters.TabAdapter
import com.example.habib.metermarkcustomer.appUtils.nonNullObserve
import kotlinx.android.synthetic.main.fragment_features.*

class FeaturesFragment : Fragment() {

    private lateinit var salientFeaturesVM: SalientFeaturesVM

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_features, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so the view model lives as long as the fragment does.
        salientFeaturesVM = ViewModelProvider(this).get(SalientFeaturesVM::class.java)
        init()
        setTabs()
    }

    private fun init() {
        nonNullObserve(salientFeaturesVM.isLoading, this, {
            if(it) progressOverlay.visibility = View.VISIBLE
            else progressOverlay.visibility = View.GONE
        })
    }

    private fun setTabs() {
        val adapter = TabAdapter(childFragmentManager)
        // Attached before any data arrives, so the tab strip is empty until the first emission.
        viewPagerSalient.adapter = adapter
        tabLayout.setupWithViewPager(viewPagerSalient)
        salientFeaturesVM.salientFeaturesLiveData.observe(viewLifecycleOwner, {
            // A null emission leaves the current tabs as they are.
            it ?: return@observe
            adapter.clear()
            // Pages follow ascending order. Each page gets the feature's id and message as
            // arguments under the keys ID and DATA.
            it.sortedBy { feature -> feature.order }.forEach {
                val btnFragment = WebViewFragment()
                val bundle = Bundle()
                bundle.putInt("ID", it.id)
                bundle.putString("DATA", it.message)
                btnFragment.arguments = bundle
                adapter.addFragment(btnFragment, it.header)
            }
            // Needed because the adapter is already attached and would not otherwise show the new
            // pages.
            adapter.notifyDataSetChanged()
        })
    }

}
