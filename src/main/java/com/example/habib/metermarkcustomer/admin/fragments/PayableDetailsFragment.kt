/*
 * Shows the organisation's advance payable balances in a searchable list. When the view is
 * created, it sets up a request queue and Gson, wires the search box to the adapter's filter, and
 * queues a POST carrying the organisation id. The response listener hides the progress overlay. On
 * a success code of 1, it turns each JSON element into an AdvancePayableDTO and installs an
 * AdvanceAmountAdapter. Any other code shows an alert with the server's message, while request
 * failures only hide the overlay.
 */
package com.example.habib.metermarkcustomer.admin.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.example.habib.metermarkcustomer.BuildConfig
import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.admin.adapters.AdvanceAmountAdapter
import com.example.habib.metermarkcustomer.admin.modelClass.AdvancePayableDTO
import com.example.habib.metermarkcustomer.appUtils.APIRequest
import com.example.habib.metermarkcustomer.appUtils.AppUtils
import com.google.gson.Gson
import kotlinx.android.synthetic.main.fragment_payable_details.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PayableDetailsFragment : Fragment() {
    private lateinit var requestQueue: RequestQueue
    private lateinit var gson: Gson
    /**
     * Stays null until the first successful, non-empty response builds it, which is why the search
     * watcher reaches it through safe calls.
     */
    private var adapter: AdvanceAmountAdapter? = null
    // Response
    // advance payable
    private val payableReportResponse: Response.Listener<JSONObject> = Response.Listener { response ->
        println("response:: $response")
        view ?: return@Listener // the view is gone once the user has left
        progressOverlay.visibility = View.GONE
        try {
            // A missing successCode or advanceAmountList key throws JSONException, caught below,
            // which leaves the list untouched with the overlay already hidden.
            if (response.getInt("successCode") == 1) {
                val advanceArray = response.getJSONArray("advanceAmountList")
                populatePayableList(advanceArray)
            } else {
                AppUtils.showAlertBox(context, "Error!", response.getString("message"))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
    // Response Error
    private val activityErrorResponse = Response.ErrorListener { error ->
        view ?: return@ErrorListener
        progressOverlay.visibility = View.GONE
        error.printStackTrace()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_payable_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both fields must be set before getPayableBalance runs, because the request uses the
        // queue and the later response parsing uses gson.
        requestQueue = Volley.newRequestQueue(context)
        gson = Gson()
        rVPayableBalance.layoutManager = LinearLayoutManager(context)
        eTSearch.addTextChangedListener(object :TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Each change passes the whole current text to the filter; typing before any data
                // arrives does nothing because the adapter is still null.
                adapter?.filter?.filter(s.toString())
            }
        })
        // Called last so the layout manager and search watcher are ready before any response can
        // arrive.
        getPayableBalance()
    }

    // fetching advance payable balance
    private fun getPayableBalance() {
        val postObj = JSONObject()
        try {
            postObj.put("orgId", BuildConfig.ORGANIZATION_ID)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        println("postObj::: $postObj")
        println("url:: " + "https://billing-server.example/WaterTariffSystem-web/webresources/admin/advanceAmountSummary")
        // sending request
        progressOverlay.visibility = View.VISIBLE
        // When the fragment has no context, no request is built and the customisation below is
        // skipped.
        val request = context?.let {
            APIRequest(
                it, Request.Method.POST, "https://billing-server.example/WaterTariffSystem-web/webresources/admin/advanceAmountSummary",
                false, jsonRequest = postObj, listener = payableReportResponse, errorListener = activityErrorResponse
            )
        }
        if (request != null) {
            AppUtils.customizeRequest(request)
        }
        requestQueue.add(request)
    }

    // populating payable list
    private fun populatePayableList(jsonArray: JSONArray) {
        val list: MutableList<AdvancePayableDTO> = ArrayList()
        // checking the list
        val arrayLength = jsonArray.length()
        // An empty array shows the no-data panel instead; for example, three elements become three
        // DTOs in server order.
        if (arrayLength > 0) {
            for (i in 0 until arrayLength) {
                val obj = jsonArray.getJSONObject(i)
                val dto = gson.fromJson(obj.toString(), AdvancePayableDTO::class.java)
                list.add(dto)
            }
            // setting adapter
            adapter = context?.let { AdvanceAmountAdapter(it, list) }
            rVPayableBalance.adapter = adapter
            // showing and hiding
            rLDetails.visibility = View.VISIBLE
        } else {
            rLDetails.visibility = View.GONE
            lLNoData.visibility = View.VISIBLE
        }
        progressOverlay.visibility = View.GONE
    }
}
