/*
 * Shows the breakdown behind one dashboard collection row for a date range. onCreate reads the
 * dates and an AdminDashboardDTO from the intent, titles the toolbar with its payment mode, wires
 * the search toggle and text filter, then POSTs the row's fields plus the dates to the
 * collectionBreakdown endpoint through Volley. The success listener turns breakdownList into
 * CollectionBreakDownDTO objects with Gson and binds them through
 * CollectionSummaryBreakDownAdapter, which the search box then filters. The listeners hide the
 * progress overlay once a response or error is handled.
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
import com.example.habib.metermarkcustomer.admin.adapters.CollectionSummaryBreakDownAdapter
import com.example.habib.metermarkcustomer.admin.modelClass.AdminDashboardDTO
import com.example.habib.metermarkcustomer.admin.modelClass.CollectionBreakDownDTO
import com.example.habib.metermarkcustomer.appUtils.APIRequest
import com.example.habib.metermarkcustomer.appUtils.AppUtils
import com.google.gson.Gson
import kotlinx.android.synthetic.main.collection_summary_dashboard_details.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CollectionSummaryDetailsActivity : AppCompatActivity() {
    private lateinit var requestQueue: RequestQueue
    private lateinit var gson : Gson

    var paymentMode : String? = null
    var amount : Double = 0.0
    var count : Int = 0
    var isDeleted : Boolean = false
    var paymentModeInDb : String?=null
    var cashBank : String?=null
    var startDate : String? = null
    var endDate : String? = null
    /**
     * Stays null until a non-empty breakdown arrives, so the search watcher's null check makes
     * typing before then do nothing.
     */
    var adapter: CollectionSummaryBreakDownAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.collection_summary_dashboard_details)
        // The order matters: the intent fields must be set before initToolbar shows paymentMode
        // and before the request body is built, and init must create requestQueue and gson before
        // getCollectionDetails queues the request.
        getIntentData()
        initToolbar()
        init()
        getCollectionDetails()
    }

    private fun getIntentData() {
        startDate = intent.getStringExtra("startDate")
        endDate = intent.getStringExtra("endDate")
        val dto = intent.getSerializableExtra("dto") as? AdminDashboardDTO
        paymentMode= dto?.paymentMode
        // The `!!` throws when the "dto" extra is absent or of another type; past this line dto is
        // known to be non-null, so the remaining fields are read without safe calls.
        count = dto?.count!!
        amount = dto.amount
        isDeleted=dto.deleted
        paymentModeInDb=dto.paymentModeInDb
        cashBank= dto.cashBank
    }

    private fun initToolbar() {
        tVToolbarTitle.text = paymentMode
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar!!
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setDisplayShowHomeEnabled(true)
    }

    /**
     * The home arrow first closes an open search field and restores the title, and navigates back
     * only when the search field is hidden; true is returned for every item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            if (eTSearch.visibility == View.VISIBLE) {
                eTSearch.visibility = View.GONE
                tVToolbarTitle.visibility = View.VISIBLE
            } else {
                onBackPressed()
            }
        }
        return true
    }

    private fun init() {
        rVCollectionSummaryDetails.layoutManager = LinearLayoutManager(this)
        requestQueue = Volley.newRequestQueue(this)
        gson = Gson()
        // Toggles between the search field and the title; hiding the field leaves its text and any
        // filter already applied to the adapter as they are.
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
            // Each text change reapplies the adapter's filter with the whole current text, not
            // just the typed characters.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if(adapter!= null){
                    adapter!!.filter.filter(s.toString())
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {

            }
        })
    }

    private fun getCollectionDetails() {
        progressOverlay.visibility = View.VISIBLE
        val postObj = JSONObject()
        val summary = JSONObject()
        // The summary object repeats the dashboard row's fields; a JSONException is only logged,
        // and the request is still sent with whatever was put before it.
        try {
            summary.put("paymentMode",paymentMode)
            summary.put("count",count)
            summary.put("amount",amount)
            summary.put("deleted",isDeleted)
            summary.put("paymentModeInDb",paymentModeInDb)
            summary.put("cashBank",cashBank)
            postObj.put("orgId", BuildConfig.ORGANIZATION_ID)
            postObj.put("fromDate",startDate)
            postObj.put("toDate",endDate)
            postObj.put("summary",summary)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        println("postObj::: $postObj")
        val url = "https://api.example/WaterTariffSystem-web/webresources/admin/collectionBreakdown"
        println("url:: $url")
        val apiRequest = APIRequest(this, Request.Method.POST,url,false,postObj,collectionBreakdownResponse, activityErrorResponse)
        AppUtils.customizeRequest(apiRequest)
        requestQueue.add(apiRequest)
    }

    private val collectionBreakdownResponse = Response.Listener<JSONObject> { response ->
        println("response:: $response")
        try {
            // A successCode of 1 means the list is present; any other value shows the server's
            // message in an alert. A missing key throws a JSONException, which the catch below
            // handles by hiding the overlay.
            if (response.getInt("successCode") == 1) {
                println("customerSummary:::: ${response.getJSONArray("breakdownList")}")
                val breakdownList = response.getJSONArray("breakdownList")
                populateBreakdownList(breakdownList)
            } else {
                progressOverlay.visibility = View.GONE
                AppUtils.showAlertBox(this, "Error!", response.getString("message"))
            }
        } catch (e: JSONException) {
            progressOverlay.visibility = View.GONE
            e.printStackTrace()
        }
    }

    /**
     * Network or HTTP failures only hide the overlay and log the error; nothing is shown to the
     * user.
     */
    private val activityErrorResponse = Response.ErrorListener { error ->
        progressOverlay.visibility = View.GONE
        error.printStackTrace() }

    /**
     * Each array element is turned back into a JSON string and parsed by Gson into a DTO. An empty
     * array sets no adapter and shows the no-data layout instead, which leaves adapter null and
     * the search inert.
     */
    private fun populateBreakdownList(collectionBreakDownList: JSONArray) {
        var obj : JSONObject
        var dto : CollectionBreakDownDTO
        val list = ArrayList<CollectionBreakDownDTO>()
        if (collectionBreakDownList.length() > 0){
            for (index in 0 until collectionBreakDownList.length()){
                obj = collectionBreakDownList.getJSONObject(index)
                dto = gson.fromJson(obj.toString(),CollectionBreakDownDTO::class.java)
                list.add(dto)
            }
            adapter = CollectionSummaryBreakDownAdapter(this, list)
            rVCollectionSummaryDetails.adapter = adapter
        }else {
            lLNoData.visibility = View.VISIBLE
        }
        progressOverlay.visibility = View.GONE
    }
}
