/*
 * Shows a list of customer breakdown records for one summary category chosen on the launching
 * screen. onCreate reads the date range and a serialized CustomerSummaryDTO from the intent, sets
 * the toolbar title, wires the search toggle and filter, and then POSTs the summary fields with
 * the dates. The response listener parses the returned array with Gson into an adapter for the
 * RecyclerView. The adapter field is shared by that callback and the search watcher, so typing
 * filters rows only once the list has loaded. The progress overlay is shown before the request and
 * hidden again on each response and error branch.
 */
package com.example.habib.metermarkcustomer.admin.activities

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.example.habib.metermarkcustomer.BuildConfig
import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.admin.adapters.CustomerBreakDownAdapter
import com.example.habib.metermarkcustomer.admin.modelClass.CustomerBreakDownDTO
import com.example.habib.metermarkcustomer.admin.modelClass.CustomerSummaryDTO
import com.example.habib.metermarkcustomer.appUtils.APIRequest
import com.example.habib.metermarkcustomer.appUtils.AppUtils
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_customer_details.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CustomerDetailsActivity : AppCompatActivity(){
    private lateinit var requestQueue : RequestQueue
    private lateinit var gson : Gson
    var test:String?=null
    var displayLabel: String? = null
    var actionType: String? = null
    /**
     * Copied from the intent's DTO and sent back unchanged in the request body, as is amount
     * below.
     */
    var count = 0
    var amount = 0.0
    var data: CustomerSummaryDTO? = null
    var startDate: String? = null
    var endDate: String? = null
    /**
     * Stays null until a non-empty list arrives, and the search watcher checks for that.
     */
    var adapter: CustomerBreakDownAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_details)
        getIntentData()
        initToolbar()
        init()
        getCustomerDetails()
    }

    /**
     * This must run first, because gson is created here and the later steps read these fields. The
     * intent must carry a "dto" extra with count and amount set, otherwise the !! assertions throw
     * during onCreate.
     */
    private fun getIntentData() {
        gson = Gson()
        startDate = intent.getStringExtra("startDate")
        endDate = intent.getStringExtra("endDate")
        data = intent.getSerializableExtra("dto") as CustomerSummaryDTO?
        displayLabel = data?.displayLabel
        count = data?.count!!
        amount = data?.amount!!
        actionType = data?.actionType
    }

    private fun initToolbar() {
        tVToolbarTitle.text = displayLabel
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
    }

    /**
     * The Home arrow first closes an open search field and brings the title back. Only a press
     * while search is hidden leaves the screen. The method returns true for every item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            if (eTSearch.visibility == View.VISIBLE) {
                eTSearch.visibility = View.GONE
                tVToolbarTitle.visibility=View.VISIBLE
            } else {
                onBackPressed()
            }
        }
        return true
    }

    private fun init() {
        rVCustomerDetails.layoutManager = LinearLayoutManager(this)
        requestQueue = Volley.newRequestQueue(this)
        // The icon switches between the search field and the title, so exactly one of the two is
        // visible at a time.
        iVSearch.setOnClickListener {
            if (eTSearch.visibility == View.VISIBLE) {
                eTSearch.visibility = View.GONE
                tVToolbarTitle.visibility=View.VISIBLE
            } else {
                eTSearch.visibility = View.VISIBLE
                tVToolbarTitle.visibility=View.GONE
            }
        }
        eTSearch.addTextChangedListener(object:TextWatcher{
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // The list is filtered on every keystroke. Before the list loads, or when it came back
            // empty, the adapter is null and typing has no effect.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (adapter != null) {

                    adapter!!.getFilter().filter(s.toString())
                }
            }

        })
    }

    /**
     * The body holds orgId, the from and to dates, and a nested object that echoes the four
     * summary fields. If a put throws, the error is only printed and the request is still sent
     * with whatever was already added.
     */
    private fun getCustomerDetails() {
        progressOverlay.visibility = View.VISIBLE
        val postObj = JSONObject()
        val customerSummaryDetailObj = JSONObject()
        try {
            customerSummaryDetailObj.put("displayLabel", displayLabel)
            customerSummaryDetailObj.put("count", count)
            customerSummaryDetailObj.put("amount", amount)
            customerSummaryDetailObj.put("actionType", actionType)
            postObj.put("orgId", BuildConfig.ORGANIZATION_ID)
            postObj.put("fromDate", startDate)
            postObj.put("toDate", endDate)
            postObj.put("customerSummaryDetailDTO", customerSummaryDetailObj)

        } catch (e:JSONException) {
            e.printStackTrace()
        }
        println("postObj::: $postObj")
        val url = "https://tariff.example/WaterTariffSystem-web/webresources/admin/customerBreakdown"
        println("url:: $url")

        val request = APIRequest(this, Request.Method.POST,
            "https://tariff.example/WaterTariffSystem-web/webresources/admin/customerBreakdown", false, postObj,
            customerBreakdownResponse, activityErrorResponse)
        AppUtils.customizeRequest(request)
        requestQueue.add(request)

    }

    private val customerBreakdownResponse = Response.Listener<JSONObject> { response ->

        println("response:: $response")
        try {
            val successCode = response.getInt("successCode")
            // A successCode of 1 means the list is present. Any other value shows the server's
            // message in an alert instead.
            if (successCode == 1) {

            println("customerSummary:::: ${response.getJSONArray("customerBreakdownList")}")
                val responseArr = response.getJSONArray("customerBreakdownList")
                populateCustomerBreakdownList(responseArr)
            } else {
                progressOverlay.visibility = View.GONE
                AppUtils.showAlertBox(this, "Error!", response.getString("message"))
            }
        } catch (e:JSONException) {
            progressOverlay.visibility = View.GONE
            e.printStackTrace()
        }
    }

    /**
     * A network or HTTP error only hides the overlay and logs the stack trace, so the user sees no
     * message.
     */
    private val activityErrorResponse = Response.ErrorListener {error ->
        progressOverlay.visibility = View.GONE
        error.printStackTrace()
    }

    /**
     * Each array element is turned back into a JSON string and mapped by Gson onto
     * CustomerBreakDownDTO. For example, a three-element array gives a three-row adapter.
     */
    private fun populateCustomerBreakdownList(responseArr: JSONArray) {
        val customerBreakDownList = ArrayList<CustomerBreakDownDTO>()
        val length = responseArr.length()
        if (length > 0) {

            for (i in 0 until length) {
                val customerBreakdownDTOObj = responseArr.getJSONObject(i)
                val data = gson.fromJson(customerBreakdownDTOObj.toString(), CustomerBreakDownDTO::class.java)
                customerBreakDownList.add(data)
            }

            adapter = CustomerBreakDownAdapter(this, customerBreakDownList)
            // This looks up the same RecyclerView that init gave a layout manager.
            findViewById<RecyclerView>(R.id.rVCustomerDetails).adapter = adapter
            progressOverlay.visibility = View.GONE
        } else {
            progressOverlay.visibility = View.GONE
            lLNoData.visibility = View.VISIBLE
        }

    }
}
