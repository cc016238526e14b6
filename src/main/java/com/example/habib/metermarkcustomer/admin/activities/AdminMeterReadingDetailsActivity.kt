/*
 * Loads the meter-reading breakdown for one zone, year and month, and lists its rows. onCreate
 * reads the intent extras, titles the toolbar, builds the Volley queue and Gson, and then posts
 * the request. On success, the listener turns each breakdownList entry into a ReadingDetailsDTO
 * for the adapter; on any other code it shows the server message in an alert. The progress overlay
 * is shown before the request and hidden in every listener branch.
 */
package com.example.habib.metermarkcustomer.admin.activities

import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.admin.adapters.ReadingDetailsAdapter
import com.example.habib.metermarkcustomer.admin.modelClass.ReadingDetailsDTO
import com.example.habib.metermarkcustomer.appUtils.APIRequest
import com.example.habib.metermarkcustomer.appUtils.AppUtils
import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_admin_meter_reading_details.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class AdminMeterReadingDetailsActivity: AppCompatActivity() {
    private var titleData: String? = null
    /**
     * Missing "month" or "ID" extras become 0 through the getIntExtra default, while year and
     * title stay null when absent.
     */
    private var readingMonth: Int? = null
    private var readingYear: String? = null
    private var zoneId: Int? = null
    /**
     * Set in init(), so init must run before getReadingDetails or the response parsing touches
     * them.
     */
    private lateinit var requestQueue: RequestQueue
    private lateinit var gson: Gson

    /**
     * Success means the "successCode" string equals WM200. A missing field throws a JSONException,
     * which is only logged after the overlay is hidden.
     */
    private val meterReadingDetailsResponse = Response.Listener { response: JSONObject ->
        println("response:: $response")
        try {
            if (response.getString("successCode") == "WM200") {
                val breakDownList = response.getJSONArray("breakdownList")

                populateMeterReadingDetails(breakDownList)

                progressOverlay.visibility = View.GONE
            }
            else {
                progressOverlay.visibility = View.GONE
                AppUtils.showAlertBox(this, "Error!", response.getString("message"))
            }
        } catch (e: JSONException) {
            progressOverlay.visibility = View.GONE
            e.printStackTrace()
        }
    }

    /**
     * Network or server failures only hide the overlay and log the trace, so the user sees no
     * message.
     */
    private val activityErrorResponse = Response.ErrorListener { error ->
        progressOverlay.visibility = View.GONE
        error.printStackTrace()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_meter_reading_details)

        // The order matters: initToolbar needs titleData from the extras, and getReadingDetails
        // needs the queue created in init.
        getIntentData()
        initToolbar()
        init()
        getReadingDetails()
    }

    private fun getIntentData() {
        readingYear = intent.getStringExtra("year")
        titleData = intent.getStringExtra("title")
        readingMonth = intent.getIntExtra("month", 0)
        zoneId = intent.getIntExtra("ID", 0)
    }

    private fun initToolbar() {
        //default init for showing toolbar and back navigation
        setSupportActionBar(toolbar)
        // A null title extra leaves the toolbar title empty.
        supportActionBar!!.title = titleData
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        // Returns true for every item, so any menu selection is treated as handled.
        return true
    }

    private fun init() {
        requestQueue = Volley.newRequestQueue(this)
        gson = Gson()
        rVReadingDetails.layoutManager = LinearLayoutManager(this)
    }

    private fun getReadingDetails() {
        progressOverlay.visibility = View.VISIBLE
        val postObj = JSONObject()

        try {
            postObj.put("zoneId", zoneId)
            // org.json drops a key whose value is null, so a missing "year" extra omits "year"
            // from the body.
            postObj.put("year", readingYear)
            postObj.put("month", readingMonth)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        println("postObj::: $postObj")
        val url = "https://tariff-server.example/WaterTariffSystem-web/webresources/admin/readingScheduleBreakDown"
        println("url:: $url")

        // The response is routed to meterReadingDetailsResponse and errors to
        // activityErrorResponse; both listeners are built when the activity is constructed, so
        // they exist here.
        val readingDetails = APIRequest(
            this,
            Request.Method.POST,
            url,
            false,
            postObj,
            meterReadingDetailsResponse,
            activityErrorResponse)

        // Customisation is applied before the request is queued, so it is in place when Volley
        // sends the request.
        AppUtils.customizeRequest(readingDetails)
        requestQueue.add(readingDetails)
    }

    private fun populateMeterReadingDetails(breakDownList: JSONArray) {
        val readingDetails = ArrayList<ReadingDetailsDTO>()

        // An empty array hides the list and scroll area and shows the no-data layout instead.
        if (breakDownList.length() > 0) {
            for (i in 0 until breakDownList.length()) {
                val reading: JSONObject = breakDownList.getJSONObject(i)
                // Each entry is re-serialised to a string and mapped by Gson onto the DTO's
                // fields.
                val readingObj = gson.fromJson(reading.toString(), ReadingDetailsDTO::class.java)
                readingDetails.add(readingObj)
            }

            val adapter = ReadingDetailsAdapter(this, readingDetails)
            rVReadingDetails.adapter = adapter

            scrollView.visibility = View.VISIBLE
            lLNoData.visibility = View.GONE
        }
        else {
            rVReadingDetails.visibility = View.GONE
            scrollView.visibility = View.GONE
            lLNoData.visibility = View.VISIBLE
        }
    }
}
