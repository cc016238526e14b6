/*
 * Shows the breakdown behind one reading-summary row. It reads the summary DTO and the date range
 * from the launching intent, posts them to the readings-breakdown endpoint through a Volley queue,
 * and lists the returned items in a RecyclerView. onCreate fixes the call order: intent data
 * first, because it creates gson and sets label; then the toolbar, which shows label; then the
 * views and queue; and last the request. The search field filters the adapter only once a
 * non-empty response has created it. The progress overlay is shown when the request starts and
 * hidden by whichever listener finishes it.
 */
package com.example.habib.metermarkcustomer.admin.activities

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.example.habib.metermarkcustomer.BuildConfig
import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.admin.adapters.ReadingBreakDownAdapter
import com.example.habib.metermarkcustomer.admin.modelClass.ReadingBreakDownDTO
import com.example.habib.metermarkcustomer.admin.modelClass.ReadingSummaryDTO
import com.example.habib.metermarkcustomer.appUtils.APIRequest
import com.example.habib.metermarkcustomer.appUtils.AppUtils
import com.google.gson.Gson

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_reading_details.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ReadingDetailsActivity : AppCompatActivity() {


    /**
     * label, count, baseAmount and actionType are copied out of the DTO so that getReadingDetails
     * can send them back inside the request body.
     */
    var label: String? = null
    var count: Int = 0
    var baseAmount: Double = 0.0
    var data: ReadingSummaryDTO? = null
    var actionType: String? = null
    var startDate: String? = null
    var endDate: String? = null
    var test:String?=null
    private lateinit var requestQueue: RequestQueue
    /**
     * The adapter stays null until a non-empty breakdown arrives, and the search watcher checks
     * for that.
     */
    var adapter: ReadingBreakDownAdapter? = null
    private lateinit var gson: Gson

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reading_details)

        getIntentData()
        initToolbar()
        init()
        getReadingDetails()

    }

    /**
     * The launching intent must carry a ReadingSummaryDTO under "dto" with count and baseAmount
     * set, because the !! below throws otherwise.
     */
    private fun getIntentData() {
        // Gson is created here, long before populateReadingBreakdownList uses it to parse the
        // response.
        gson = Gson()
        startDate = intent.getStringExtra("startDate")
        endDate = intent.getStringExtra("endDate")
        data = intent.getSerializableExtra("dto") as ReadingSummaryDTO?
        label = data?.label
        count = data?.count!!
        baseAmount = data?.baseAmount!!
        actionType = data?.actionType
    }


    private fun initToolbar() {
        tVToolbarTitle.text = label
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            // The Up button first closes an open search field and restores the title. It leaves
            // the screen only when the search field is already hidden.
            android.R.id.home -> if (eTSearch.visibility == View.VISIBLE) {
                eTSearch.visibility = View.GONE
                tVToolbarTitle.visibility = View.VISIBLE
            } else {
                onBackPressed()
            }
        }
        // Returning true for every item marks all menu selections as handled.
        return true
    }

    private fun init() {
        rVReadingDetails.layoutManager = LinearLayoutManager(this)

        requestQueue = Volley.newRequestQueue(this)

        // Switches between the search field and the toolbar title
        iVSearch.setOnClickListener {
            if (eTSearch.visibility == View.VISIBLE) {
                eTSearch.visibility = View.GONE
                tVToolbarTitle.visibility = View.VISIBLE
            } else {
                eTSearch.visibility = View.VISIBLE
                tVToolbarTitle.visibility = View.GONE
            }
        }

        eTSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // Each keystroke passes the whole current text to the adapter's filter, so filtering
            // follows the field's full contents rather than the change alone.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                if (adapter != null) {
                    adapter!!.filter.filter(s.toString())
                }

            }
        })


    }

    private fun getReadingDetails() {
        // The overlay stays visible until the error listener, the non-success branch or
        // populateReadingBreakdownList hides it.
        progressOverlay.visibility = View.VISIBLE

        val postObj = JSONObject()
        val readingSummary = JSONObject()

        // Body shape: {orgId, fromDate, toDate, readingSummary: {label, count, baseAmount,
        // actionType}}. With org.json, putting a null value removes the key, so a missing label or
        // date is left out instead of being sent as null.
        try {
            readingSummary.put("label", label)
            readingSummary.put("count", count)
            readingSummary.put("baseAmount", baseAmount)
            readingSummary.put("actionType", actionType)
            postObj.put("orgId", BuildConfig.ORGANIZATION_ID)
            postObj.put("fromDate", startDate)
            postObj.put("toDate", endDate)
            postObj.put("readingSummary", readingSummary)

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        println("postObj::: $postObj")

        val url = "https://watertariff.example/WaterTariffSystem-web/webresources/admin/readingsBreakdown"
        println("url:: $url")

        // This is a POST with postObj as its JSON body. The two listener fields below receive the
        // outcome.
        val request = APIRequest(
            this,
            Request.Method.POST,
            url,
            false,
            postObj,
            readingBreakdownResponse,
            activityErrorResponse
        )
        AppUtils.customizeRequest(request)
        requestQueue.add<JSONObject>(request)
    }

    private val readingBreakdownResponse = Response.Listener<JSONObject> { response ->
        println("response:: $response")

        try {
            // Success is the integer code 1. On success the overlay is left for
            // populateReadingBreakdownList to hide. Any other code hides it here and shows the
            // server's message.
            if (response.getInt("successCode") == 1) {
                val readingsBreakdownJSONArray = response.getJSONArray("readingsBreakdownList")
                println("customerSummary:::: $readingsBreakdownJSONArray")

                val jsonArray = response.getJSONArray("readingsBreakdownList")
                populateReadingBreakdownList(jsonArray)

            } else {
                progressOverlay.visibility = View.GONE
                AppUtils.showAlertBox(this, "Error!", response.getString("message"))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * Network and HTTP failures only hide the overlay and log the error; no message is shown to
     * the user.
     */
    private val activityErrorResponse =
        Response.ErrorListener { error ->
            progressOverlay.visibility = View.GONE
            error.printStackTrace()
        }

    /**
     * Each element is turned back into its JSON string and parsed by Gson into a
     * ReadingBreakDownDTO, so three array items give a three-row adapter. An empty array shows the
     * no-data layout instead and leaves adapter null, so searching then does nothing.
     */
    private fun populateReadingBreakdownList(readingJSONArray: JSONArray) {
        val arrayList = ArrayList<ReadingBreakDownDTO>()
        if (readingJSONArray.length() > 0) {

            for (i in 0 until readingJSONArray.length()) {
                val readingJSONObject = readingJSONArray.getJSONObject(i)
                val dto = gson.fromJson(readingJSONObject.toString(), ReadingBreakDownDTO::class.java)
                arrayList.add(dto)
            }

            // A fresh adapter replaces any earlier one, and the search watcher picks it up through
            // the adapter field.
            adapter = ReadingBreakDownAdapter(this@ReadingDetailsActivity, arrayList)
            rVReadingDetails.adapter = adapter

        } else {
            lLNoData.visibility = View.VISIBLE
        }

        progressOverlay.visibility = View.GONE

    }
}
