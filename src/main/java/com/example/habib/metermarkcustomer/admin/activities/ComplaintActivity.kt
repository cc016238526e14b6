/*
 * Shows a complaint screen whose toolbar title is the "intentData" string extra; the home arrow
 * calls onBackPressed, and onOptionsItemSelected returns true for every item.
 */
package com.example.habib.metermarkcustomer.admin.activities

import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity

import com.example.habib.metermarkcustomer.R
import kotlinx.android.synthetic.main.activity_complaint2.*

class ComplaintActivity : AppCompatActivity() {
    private var intentData : String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complaint2)
        getIntentData()
        // getIntentData must run first, because initToolbar reads intentData for the action bar
        // title.
        initToolbar()
    }

    private fun getIntentData(){
        intentData = intent.getStringExtra("intentData")
    }

    private fun initToolbar() {
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar!!
        actionBar.title = intentData
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setDisplayShowHomeEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }
}
