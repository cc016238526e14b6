/*
 * Loads today's closing stock summary from the server and shows it in a searchable list. onCreate
 * sets up the toolbar, builds the request queue, Gson and list layout, then sends the request. The
 * response listener turns the returned array into ClosingStockDTO objects and installs a
 * ClosingStockAdapter. A search field takes the title's place in the toolbar and passes its text
 * to the adapter's filter, which only works once a response with entries has created the adapter.
 * A progress overlay shows while the request runs and is hidden on success or error.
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
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.example.habib.metermarkcustomer.BuildConfig
import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.admin.adapters.ClosingStockAdapter
import com.example.habib.metermarkcustomer.admin.modelClass.ClosingStockDTO
import com.example.habib.metermarkcustomer.appUtils.APIRequest
import com.example.habib.metermarkcustomer.appUtils.AppUtils
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import kotlinx.android.synthetic.main.activity_stock_summary_report.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class StockSummaryReportActivity : AppCompatActivity() {
    private lateinit var requestQueue: RequestQueue
    private lateinit var gson: Gson
    /**
     * Stays null until a successful response with at least one entry arrives; the search watcher
     * uses safe calls, so typing before then does nothing.
     */
    private var adapter: ClosingStockAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stock_summary_report)
        initToolbar()
        init()
        getStockReport()
    }

    private fun initToolbar() {
        tVToolbarTitle.text = getString(R.string.stock_report)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow first closes an open search field and brings back the title; only when
            // search is already hidden does it leave the screen.
            android.R.id.home -> if (eTSearch.visibility == View.VISIBLE) {
                eTSearch.visibility = View.GONE
                tVToolbarTitle.visibility = View.VISIBLE
            } else {
                onBackPressed()
            }
        }
        return true
    }

    private fun init() {
        // Must run before getStockReport, which adds to this queue; the lateinit property would
        // throw if onCreate called them in the other order.
        requestQueue = Volley.newRequestQueue(this)
        gson = Gson()
        rVStockSummary.layoutManager = LinearLayoutManager(this)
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
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // Every text change passes the whole current text of the field to the adapter's
            // filter.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                adapter?.filter?.filter(s.toString())
            }
        })
    }

    private fun getStockReport() {
        // The month is unpadded and the day has two digits, so the 5th of the 9th month comes out
        // as year-9-05.
        val currentDate = SimpleDateFormat("yyyy-M-dd").format(Date())
        val postObj = JSONObject()
        // If building the body fails, the exception is only logged and the request is still sent
        // with whatever fields were already set.
        try {
            postObj.put("orgId", BuildConfig.ORGANIZATION_ID)
            postObj.put("fromDate", currentDate)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        println("postObj::: $postObj")
        val url = "https://tariff-portal.example/WaterTariffSystem-web/webresources/admin/closingStockSummary"
        println("url:: $url")
        // The overlay stays visible until one of the two listeners hides it.
        progressOverlay.visibility = View.VISIBLE
        val request = APIRequest(this, Request.Method.POST, url, false, postObj, stockSummaryReportResponse, activityErrorResponse)
        AppUtils.customizeRequest(request)
        requestQueue.add(request)
    }

    /**
     * Because this is a property initializer, the listener exists from construction and is
     * non-null when onCreate calls getStockReport. Only successCode 1 counts as success; any other
     * value shows the server's message in an alert.
     */
    private val stockSummaryReportResponse = Response.Listener<JSONObject> { response: JSONObject ->
        println("response:: $response")
        progressOverlay.visibility = View.GONE
        try {
            if (response.getInt("successCode") == 1) {
                val aList = response.getJSONArray("closingStockList")
                populateClosingStockList(aList)
            } else {
                AppUtils.showAlertBox(this@StockSummaryReportActivity, "Error!", response.getString("message"))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Each element is converted by turning it into its string form and parsing that with Gson.
     * With zero entries no adapter is made, the no-data view is shown and search stays inert.
     */
    private fun populateClosingStockList(aList: JSONArray) {
        val closingStockDTOList: ArrayList<ClosingStockDTO> = ArrayList()
        val length = aList.length()
        if (length > 0) {
            for (index in 0 until length) {
                val obj = aList.getJSONObject(index)
                val dto = gson.fromJson(obj.toString(), ClosingStockDTO::class.java)
                closingStockDTOList.add(dto)
            }
            adapter = ClosingStockAdapter(this, closingStockDTOList)
            rVStockSummary.adapter = adapter
        } else {
            lLNoData.visibility = View.VISIBLE
        }
        progressOverlay.visibility = View.GONE
    }

    /**
     * A network or server failure only hides the overlay and logs; the list stays empty and no
     * message is shown.
     */
    private val activityErrorResponse = Response.ErrorListener { error: VolleyError ->
        progressOverlay.visibility = View.GONE
        error.printStackTrace()
    }
}
