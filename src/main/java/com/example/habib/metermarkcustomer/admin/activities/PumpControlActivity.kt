/*
 * Shows the pump control screen with a toolbar whose title comes from the "intentData" extra and
 * an up arrow that goes back. getIntentData must run before initToolbar, or the title would still
 * be null when it is set.
 */
package com.example.habib.metermarkcustomer.admin.activities

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.example.habib.metermarkcustomer.R

class PumpControlActivity : AppCompatActivity() {
    private var intentData: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pump_control)
        getIntentData()
        initToolbar()
    }

    private fun getIntentData() {
        intentData = intent.getStringExtra("intentData")
    }

    private fun initToolbar() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar!!.title = intentData
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setDisplayShowHomeEnabled(true)
    }

    /**
     * Returns true for every item; only the home arrow triggers back navigation.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }
}
