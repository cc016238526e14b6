/*
 * Shows the lab screen with a toolbar titled by the "intentData" string extra that the dashboard
 * passes, and treats the toolbar's up arrow as a back press.
 */
package com.example.habib.metermarkcustomer.admin.activities

import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity

import com.example.habib.metermarkcustomer.R

class LabActivity : AppCompatActivity() {

    private var intentData:String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lab)

        // Must run before initToolbar, which reads intentData for the title. A missing extra
        // leaves the title null.
        getIntentData()
        initToolbar()


    }

    private fun getIntentData(){
        intentData = intent.getStringExtra("intentData")
    }

    private fun initToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.title = intentData
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
    }

    /**
     * Returns true for every item, so all menu selections are reported as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                this.onBackPressed()
            }
        }
        return true
    }
}
