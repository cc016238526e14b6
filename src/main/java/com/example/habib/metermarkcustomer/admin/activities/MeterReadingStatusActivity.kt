/*
 * Shows the meter readings that fall under one status category for a date range. onCreate reads
 * the date range and a serialized status summary from the intent, titles the toolbar with the
 * status type, sets up the search toggle and text filter, then posts the range and summary to the
 * server. The success listener parses readingsBreakdownList into DTOs and builds the adapter.
 * Every outcome hides the progress overlay. The search filter only acts once that adapter exists,
 * after a non-empty list has arrived.
 */
package com.example.habib.metermarkcustomer.admin.activities

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.example.habib.metermarkcustomer.BuildConfig
import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.admin.adapters.MeterReadingBreakDownAdapter
import com.example.habib.metermarkcustomer.admin.modelClass.MeterReadingBreakDownDTO
import com.example.habib.metermarkcustomer.admin.modelClass.MeterReadingStatusDTO
import com.example.habib.metermarkcustomer.appUtils.APIRequest
import com.example.habib.metermarkcustomer.appUtils.AppUtils
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class MeterReadingStatusActivity : AppCompatActivity() {
    var startDate: String? = null
    var endDate: String? = null
    var statusType: String? = null
    var data: MeterReadingStatusDTO? = null
    var adapter: MeterReadingBreakDownAdapter? = null
    var statusId: Int = 0
    var count: Int = 0
    var baseAmount: Double = 0.0
    private lateinit var gson: Gson
    var test: String? = null
    private lateinit var requestQueue: RequestQueue

    /**
     * A successCode of 1 means the list is present. Any other code shows the server's message in
     * an alert. A JSONException, such as a missing key, only hides the overlay so the spinner does
     * not stay up.
     */
    private val meterReadingBreakdownResponse = Response.Listener<JSONObject> { response ->
        println("response:: $response")
        try {

            val successCode = response.getInt("successCode")


            if (successCode == 1) {
                println("customerSummary:::: " + response.getJSONArray("readingsBreakdownList"))
                var jsonArray = response.getJSONArray("readingsBreakdownList")
                populateReadingBreakDown(jsonArray)


            } else {
                findViewById<FrameLayout>(R.id.progressOverlay).visibility = View.GONE
                AppUtils.showAlertBox(this@MeterReadingStatusActivity, "Error!", response.getString("message"))
            }
        } catch (e: JSONException) {
            findViewById<FrameLayout>(R.id.progressOverlay).visibility = View.GONE
            e.printStackTrace()
        }
    }

    /**
     * Volley network or HTTP failures land here. The overlay is hidden but nothing is shown to the
     * user.
     */
    private val activityErrorResponse = Response.ErrorListener { e ->
        findViewById<FrameLayout>(R.id.progressOverlay).visibility = View.GONE
        e.printStackTrace() }

    /**
     * Order matters: getIntentData fills the fields that initToolbar uses for the title and
     * getDetails sends in the body, and init must create requestQueue before getDetails adds to
     * it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_meter_reading_status)
        getIntentData()
        initToolbar()
        init()
        getDetails()
    }

    private fun getIntentData() {
        // Gson is created here, before the request is queued, because populateReadingBreakDown
        // uses it when the response arrives.
        gson = Gson()
        startDate = intent.getStringExtra("startDate")
        endDate = intent.getStringExtra("endDate")
        data = intent.getSerializableExtra("dto") as MeterReadingStatusDTO?
        statusType = data?.statusType
        // count, baseAmount and statusId are copied out so getDetails can send the same summary
        // back to the server.
        count = data?.count!!
        baseAmount = data?.baseAmount!!
        statusId = data?.statusId!!
    }


    private fun initToolbar() {
        findViewById<TextView>(R.id.tVToolbarTitle).text = statusType
        setSupportActionBar(findViewById(R.id.toolbar))
        val actionBar = supportActionBar
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        actionBar.setDisplayShowHomeEnabled(true)
    }

    /**
     * The home arrow first closes an open search field and restores the title. Only a tap while
     * search is hidden leaves the screen. Returning true marks every item as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            if (findViewById<EditText>(R.id.eTSearch).visibility == View.VISIBLE) {
                findViewById<EditText>(R.id.eTSearch).visibility = View.GONE
                findViewById<TextView>(R.id.tVToolbarTitle).visibility = View.VISIBLE
            } else
                onBackPressed()
        }
        return true
    }

    private fun init() {
        findViewById<RecyclerView>(R.id.rVMeterReadingDetails).layoutManager = LinearLayoutManager(this)
        requestQueue = Volley.newRequestQueue(this)
        // Toggles between the search field and the title. Hiding the field does not clear its text
        // or the filter already applied.
        findViewById<ImageView>(R.id.iVSearch).setOnClickListener {
            if (findViewById<EditText>(R.id.eTSearch).visibility == View.VISIBLE) {
                findViewById<EditText>(R.id.eTSearch).visibility = View.GONE
                findViewById<TextView>(R.id.tVToolbarTitle).visibility = View.VISIBLE
            } else {
                findViewById<EditText>(R.id.eTSearch).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tVToolbarTitle).visibility = View.GONE
            }
        }
        findViewById<EditText>(R.id.eTSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            // Filters on every keystroke. Text typed before the adapter exists is ignored and is
            // not reapplied later.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (adapter != null)
                    adapter!!.getFilter().filter(s.toString())
            }

            override fun afterTextChanged(s: Editable) {}
        })

    }

    /**
     * Shows the overlay, then nests the DTO's fields as meterStatusSummary beside orgId and the
     * date range. A JSONException while building is only logged, and the request is still sent
     * with whatever fields were set.
     */
    private fun getDetails() {
        findViewById<FrameLayout>(R.id.progressOverlay).visibility = View.VISIBLE
        val requestBody = JSONObject()
        val meterStatusSummary = JSONObject()
        try {
            meterStatusSummary.put("statusType", statusType)
            meterStatusSummary.put("count", count)
            meterStatusSummary.put("baseAmount", baseAmount)
            meterStatusSummary.put("statusId", statusId)

            requestBody.put("orgId", BuildConfig.ORGANIZATION_ID)
            requestBody.put("fromDate", startDate)
            requestBody.put("toDate", endDate)
            requestBody.put("meterStatusSummary", meterStatusSummary)

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        println("postObj::: $requestBody")
        println("url:: " + "https://billing.example/WaterTariffSystem-web/webresources/admin/meterStatusBreakdown")

        // Both listeners passed here hide the overlay. customizeRequest is applied before the
        // request is queued.
        val request = APIRequest(this, Request.Method.POST, "https://billing.example/WaterTariffSystem-web/webresources/admin/meterStatusBreakdown", false, requestBody, meterReadingBreakdownResponse, activityErrorResponse)
        AppUtils.customizeRequest(request)
        requestQueue.add(request)

    }

    /**
     * For an array of 3 objects, i runs 0, 1, 2, and ++i reaching 3 ends the loop, giving 3 DTOs.
     * An empty array sets no adapter and shows the no-data layout. The overlay is hidden either
     * way.
     */
    private fun populateReadingBreakDown(array: JSONArray) {
        val list = ArrayList<MeterReadingBreakDownDTO>()
        if (array.length() > 0) {

            var i = 0
            val len = array.length()

            if (len > 0) {
                do {
                    val jsonObject = array.getJSONObject(i)
                    // Each object goes through its string form so Gson can map its fields onto
                    // MeterReadingBreakDownDTO.
                    val details = gson.fromJson(jsonObject.toString(), MeterReadingBreakDownDTO::class.java)
                    list.add(details)
                } while (++i < len)
            }
            adapter = MeterReadingBreakDownAdapter(this, list)
            findViewById<RecyclerView>(R.id.rVMeterReadingDetails).adapter = adapter
        } else {
            findViewById<LinearLayout>(R.id.lLNoData).visibility = View.VISIBLE
        }

        findViewById<FrameLayout>(R.id.progressOverlay).visibility = View.GONE
    }
}
