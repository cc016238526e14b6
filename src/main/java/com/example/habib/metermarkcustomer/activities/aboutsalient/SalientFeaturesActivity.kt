/*
 * Shows the salient features as swipeable tabs, with one WebViewFragment per feature. The activity
 * gets a SalientFeaturesVM, then observes two of its streams. isLoading shows or hides a progress
 * overlay. The stored feature list rebuilds every tab, in ascending order, each time it emits.
 * onCreate must get the view model before initViews and setTabs, because both of them read it.
 */
package com.example.habib.metermarkcustomer.activities.aboutsalient

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.updatePadding
import androidx.lifecycle.ViewModelProvider
import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.adapters.TabAdapter
import com.example.habib.metermarkcustomer.appUtils.nonNullObserve
import kotlinx.android.synthetic.main.activity_salient_features.*

class SalientFeaturesActivity : AppCompatActivity() {

    private lateinit var salientFeaturesVM: SalientFeaturesVM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_salient_features)
        // This has to run before initViews and setTabs, which read this lateinit field; in any
        // other order they would throw UninitializedPropertyAccessException.
        salientFeaturesVM = ViewModelProvider(this).get(SalientFeaturesVM::class.java)
        initViews()
        setTabs()
    }

    private fun initViews() {
        setSupportActionBar(toolbar)
        // supportActionBar is non-null here because setSupportActionBar has just been given the
        // toolbar.
        supportActionBar!!.apply {
            title = getString(R.string.salient_feature)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }
        // The overlay follows the loading flag that the view model posts around its network fetch.
        salientFeaturesVM.isLoading.nonNullObserve(this) { isLoading ->
            if (isLoading) {
                progressOverlay.visibility = View.VISIBLE
            } else {
                progressOverlay.visibility = View.GONE
            }
        }

        //For edge to edge viewing
        rootView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        // With the layout flags above, content draws under the system bars, so the status bar
        // height is added as top padding to keep content clear of it; returning the insets
        // unconsumed lets child views still receive them.
        rootView.setOnApplyWindowInsetsListener { v, insets ->
            rootView.apply {
                updatePadding(top = insets.systemWindowInsetTop)
            }
            insets
        }
    }

    private fun setTabs() {
        val tabAdapter = TabAdapter(supportFragmentManager)
        viewPagerSalient.adapter = tabAdapter
        tabLayout.setupWithViewPager(viewPagerSalient)
        // This fires with the cached rows first and again after the view model rewrites the table;
        // a null emission is skipped.
        salientFeaturesVM.salientFeaturesLiveData.observe(this) {
            it?: return@observe
            // The adapter is cleared and refilled on each emission, so the tabs match the latest
            // list.
            tabAdapter.clear()
            // Tabs follow ascending order, not list order; for example, orders 3, 1, 2 give tabs
            // ordered 1, 2, 3, each titled with its header.
            it.sortedBy { it.order }.forEach { salientFeature ->
                tabAdapter.addFragment(WebViewFragment().apply {
                    arguments = Bundle().apply {
                        // These keys must match the ones WebViewFragment reads, and DATA must be
                        // non-null there.
                        putInt("ID", salientFeature.id)
                        putString("DATA", salientFeature.message)
                    }
                }, salientFeature.header)
            }
            // Notifying once, after all the adds, makes the ViewPager and the TabLayout show the
            // new set of pages.
            tabAdapter.notifyDataSetChanged()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The Up arrow acts like Back, and the result of super is still returned.
        if(item.itemId == android.R.id.home){
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
