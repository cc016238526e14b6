/*
 * Builds a tabbed about-us screen from records held by AboutUsVM. Each record becomes a
 * WebViewFragment tab, sorted by its order field, and a progress overlay follows the view model's
 * loading flag. onCreate must get the view model before initViews and setTabs, because both
 * observe its LiveData.
 */
package com.example.habib.metermarkcustomer.activities.aboutsalient

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.adapters.TabAdapter
import com.example.habib.metermarkcustomer.appUtils.nonNullObserve
import kotlinx.android.synthetic.main.activity_about_us.*

class AboutUsActivity : AppCompatActivity() {

    private lateinit var aboutUsVM: AboutUsVM

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)

        // ViewModelProvider keeps the same instance across configuration changes, so the fetch
        // started in AboutUsVM's init runs once for the screen's lifetime, not on every rotation.
        aboutUsVM = ViewModelProvider(this).get(AboutUsVM::class.java)

        initViews()
        setTabs()
    }

    private fun initViews()
    {
        setSupportActionBar(toolbar)
        supportActionBar!!.apply {
            title = getString(R.string.about_us)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }
        aboutUsVM.isLoading.nonNullObserve(this@AboutUsActivity)
        {
            if (it) progressOverlay.visibility = View.VISIBLE
            else progressOverlay.visibility = View.GONE
        }

        //to handle UI insets
        rootView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        // Only the top inset becomes padding, and the other sides keep their existing padding, so
        // content sits below the status bar while the layout still extends behind the navigation
        // bar.
        rootView.setOnApplyWindowInsetsListener { v, insets ->
            rootView.setPadding(rootView.paddingLeft, insets.systemWindowInsetTop, rootView.paddingRight, rootView.paddingBottom)
            insets
        }
    }

    private fun setTabs()
    {
        val tabAdapter = TabAdapter(supportFragmentManager)
        viewPagerAbout.adapter = tabAdapter
        tabLayoutAbout.setupWithViewPager(viewPagerAbout)

        aboutUsVM.aboutUsDetails.observe(this@AboutUsActivity) {
            // A null emission is ignored, and the tabs already shown stay in place.
            it ?: return@observe

            // The list is emitted again after the database is refreshed, so clearing first stops
            // tabs from being duplicated.
            tabAdapter.clear()

            // For example, records with order 2 and 1 produce the order-1 tab first.
            it.sortedBy { ob -> ob.order }.forEach { about ->
                val aboutFrag = WebViewFragment()
                val bundle = Bundle()
                bundle.putInt("ID", about.id)
                bundle.putString("DATA", about.message)
                aboutFrag.arguments = bundle
                tabAdapter.addFragment(aboutFrag, about.header)
            }

            tabAdapter.notifyDataSetChanged()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean
    {
        // The toolbar's up arrow acts as back, and the event is still passed on to super.
        if (item.itemId == android.R.id.home) onBackPressed()
        return super.onOptionsItemSelected(item)
    }
}
