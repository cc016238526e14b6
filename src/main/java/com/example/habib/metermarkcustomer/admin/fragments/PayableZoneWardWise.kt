/*
 * Loads and lists outstanding payable summaries grouped by zone or by ward, chosen by the tab
 * title passed in its arguments. onCreate reads the title; onViewCreated then sets up the fields
 * and header label and queues a POST whose zoneSummary flag is true only for the zone-wise title.
 * The listener treats the text code WM200 as success and maps each element of
 * outstandingSummaryPayableList to a PayableZoneWardDTO. It then hands the list and display name
 * to a PayableZoneWardAdapter. Empty results show a no-data panel; request failures only hide the
 * progress overlay.
 */
package com.example.habib.metermarkcustomer.admin.fragments

import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.example.habib.metermarkcustomer.BuildConfig
import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.admin.adapters.PayableZoneWardAdapter
import com.example.habib.metermarkcustomer.admin.modelClass.PayableZoneWardDTO
import com.example.habib.metermarkcustomer.appUtils.APIRequest
import com.example.habib.metermarkcustomer.appUtils.AppUtils
import com.google.gson.Gson
import kotlinx.android.synthetic.main.layout_payable_zone_ward.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PayableZoneWardWise : Fragment() {
    /**
     * Bundle key used both to store the title in newInstance and to read it back in onCreate.
     */
    private val itemTabsName = "itemTabsName"

    // class fields
    var adapter: PayableZoneWardAdapter? = null
    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var requestQueue: RequestQueue
    private lateinit var gson: Gson
    /**
     * Compared against the zone_wise string; any other value, null included, is handled as
     * ward-wise in both the header label and the request.
     */
    private var tabName: String? = null
    private var displayName: String? = null
    private val reportResponse = Response.Listener<JSONObject> { response ->
        println("response:: $response")
        view ?: return@Listener // the view is gone once the user has left
        // showing view
        progressOverlay.visibility = View.GONE
        // Revealed before parsing so the layout is visible even when the response is not a
        // success.
        lLDashboardFragment.visibility = View.VISIBLE
        try {
            // getString also turns a numeric value into text, so only the exact text WM200 counts
            // as success; anything else leads to the alert.
            val successCode = response.getString("successCode")
            if (successCode == "WM200") {
                val jsonArray = response.getJSONArray("outstandingSummaryPayableList")
                populateDetails(jsonArray)
            } else {
                AppUtils.showAlertBox(context, "Error!", response.getString("message"))
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
    private val activityErrorResponse = Response.ErrorListener { error ->
        view ?: return@ErrorListener
        progressOverlay.visibility = View.GONE
        error.printStackTrace()
    }

    /**
     * Builds and returns a new fragment rather than configuring the receiver; keeping the title in
     * arguments lets it survive recreation by the fragment manager.
     */
    fun newInstance(tabName: String): PayableZoneWardWise {
        val fragment = PayableZoneWardWise()
        val args = Bundle()
        args.putString(itemTabsName, tabName)
        fragment.arguments = args
        return fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments both names stay null, so the tab acts as ward-wise and populateDetails
        // never builds an adapter.
        if (arguments != null) {
            tabName = requireArguments().getString(itemTabsName)
            displayName = requireArguments().getString(itemTabsName)


        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.layout_payable_zone_ward, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // init must run first, because fetchReports uses requestQueue and the response handler
        // uses gson.
        init()
        fetchReports()
    }

    // Method to init the fields
    private fun init() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        requestQueue = Volley.newRequestQueue(context)
        gson = Gson()
        // For example, a title equal to the zone_wise string gives the zone label; any other title
        // gives the ward label.
        if (tabName == getString(R.string.zone_wise)) tVDisplayName.text = getString(R.string.zone)
        else tVDisplayName.text = getString(R.string.ward)
        rVPayableZoneWardDetails.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

    }

    private fun fetchReports() {
        progressOverlay.visibility = View.VISIBLE
        val postObj = JSONObject()
        try {
            // The safe call with == true sends a null tabName to the else branch, which sets
            // zoneSummary to false.
            if (tabName?.equals(getString(R.string.zone_wise)) == true) {
                postObj.put("orgId", BuildConfig.ORGANIZATION_ID)
                postObj.put("zoneSummary", true)
            } else {
                postObj.put("orgId", BuildConfig.ORGANIZATION_ID)
                postObj.put("zoneSummary", false)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        println("postObj::: $postObj")
        println("url:: " + "https://billing-server.example/WaterTariffSystem-web/webresources/admin/outstandingSummaryZoneWardPayable")
        // sending request
        val request = context?.let {
            APIRequest(
                    it, Request.Method.POST,
                    "https://billing-server.example/WaterTariffSystem-web/webresources/admin/outstandingSummaryZoneWardPayable",
                    false, jsonRequest = postObj, listener = reportResponse, errorListener = activityErrorResponse
            )
        }
        if (request != null) {
            AppUtils.customizeRequest(request)
        }
        requestQueue.add(request)
    }

    // populating zone and ward wise payable details
    private fun populateDetails(jsonArray: JSONArray) {
        val list: MutableList<PayableZoneWardDTO> = ArrayList()
        // checking the list
        val arrayLength = jsonArray.length()
        // For example, four elements become four DTOs kept in server order.
        if (arrayLength > 0) {
            for (i in 0 until arrayLength) {
                val obj = jsonArray.getJSONObject(i)
                val dto = gson.fromJson(obj.toString(), PayableZoneWardDTO::class.java)
                list.add(dto)
            }
            // setting adapter
            adapter = if (context == null || displayName == null) {
                null
            } else {
                PayableZoneWardAdapter(requireContext(), list, displayName!!)
            }
            rVPayableZoneWardDetails.adapter = adapter

            // showing and hiding
            scrollMain.visibility = View.VISIBLE
            progressOverlay.visibility = View.GONE
        } else {
            progressOverlay.visibility = View.GONE
            lLNoData.visibility = View.VISIBLE
            scrollMain.visibility = View.GONE

        }
    }
}
