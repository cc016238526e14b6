/*
 * Loads the organization's outstanding-balance list with one POST request when the view is
 * created, and shows a progress overlay until a listener answers. A successful response with
 * entries is parsed element by element with Gson into OutstandingDTO objects, which are bound to
 * the RecyclerView through OutstandingAdapter. A successful response with no entries shows the
 * no-data layout instead. Text typed in the search field is passed to the adapter's filter, but
 * only once an adapter exists. Both Volley listeners check that the view still exists before
 * touching it, because the reply can arrive after the user has left.
 */
package com.example.habib.metermarkcustomer.admin.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.example.habib.metermarkcustomer.BuildConfig
import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.admin.adapters.OutstandingAdapter
import com.example.habib.metermarkcustomer.admin.modelClass.OutstandingDTO
import com.example.habib.metermarkcustomer.appUtils.APIRequest
import com.example.habib.metermarkcustomer.appUtils.AppUtils
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ReceivableDetailsFragment : Fragment() {

    /**
     * Built in onViewCreated, so getOutstandingBalance must not run before that point.
     */
    private lateinit var requestQueue: RequestQueue
    private lateinit var gson: Gson
    /**
     * Stays null until a non-empty list arrives, and the search watcher checks this before
     * filtering.
     */
    private var adapter: OutstandingAdapter? = null
    private val outstandingReportResponse = Response.Listener<JSONObject> { response ->
        println("response:: $response")
        view ?: return@Listener // the view is gone once the user has left
        view?.findViewById<FrameLayout>(R.id.progressOverlay)!!.visibility = View.GONE
        try {
            // Only a successCode of 1 is treated as data; any other code shows the server's
            // message in an alert, and a JSON parse failure is only printed.
            if (response.getInt("successCode") == 1){
                val outstandingArray = response.getJSONArray("outstandingList")
                populateOutstandingList(outstandingArray)
            }else{
                AppUtils.showAlertBox(context, "Error!", response.getString("message"))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
    /**
     * A failed request hides the overlay and logs the error, so the screen stays unchanged with no
     * alert.
     */
    private val activityErrorResponse = Response.ErrorListener { error: VolleyError ->
        view ?: return@ErrorListener
        view?.findViewById<FrameLayout>(R.id.progressOverlay)!!.visibility = View.GONE
        error.printStackTrace()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_receivable_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The queue and Gson must exist before getOutstandingBalance, which is therefore called
        // last in this method.
        requestQueue = Volley.newRequestQueue(context)
        gson = Gson()
        this.view?.findViewById<RecyclerView>(R.id.rVOutstandingBalance)!!.layoutManager = LinearLayoutManager(context)
        this.view?.findViewById<EditText>(R.id.eTSearch)!!.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // Search text typed before the response arrives is ignored, because the adapter is
            // still null, and it is not reapplied later.
            override fun onTextChanged(searchText: CharSequence, start: Int, before: Int, count: Int) {
                if (adapter != null){
                    adapter!!.filter.filter(searchText.toString())
                }
            }

        })
        getOutstandingBalance()
    }

    private fun getOutstandingBalance(){
        // The body carries only orgId. If put throws, the request is still sent, with whatever the
        // object holds.
        val postObj = JSONObject()
        try {
            postObj.put("orgId", BuildConfig.ORGANIZATION_ID)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        println("postObj::: $postObj")
        val url = "https://tariff.example/WaterTariffSystem-web/webresources/admin/outstandingSummary"
        println("url:: $url")
        // The overlay is shown before sending, and whichever listener fires hides it again.
        view?.findViewById<FrameLayout>(R.id.progressOverlay)!!.visibility = View.VISIBLE
        // Without a context no request is built, and no customizeRequest call is made.
        val jsonObjectRequest = context?.let {
            APIRequest(it, Request.Method.POST, url, false, postObj, outstandingReportResponse, activityErrorResponse)
        }
        jsonObjectRequest?.let { AppUtils.customizeRequest(it) }
        requestQueue.add(jsonObjectRequest)
    }

    @Throws(JSONException::class)
    private fun populateOutstandingList(outstandingArray: JSONArray){
        val outstandingLists = ArrayList<OutstandingDTO>()
        // An empty array hides the details layout and shows the no-data layout; in that case the
        // adapter stays unset.
        if (outstandingArray.length() > 0){
            for (i in 0 until outstandingArray.length()){
                val outstandingObj = outstandingArray.getJSONObject(i)
                val outstanding: OutstandingDTO = gson.fromJson(outstandingObj.toString(), OutstandingDTO::class.java)
                outstandingLists.add(outstanding)
            }
            // A new adapter replaces any earlier one, so the search watcher filters the latest
            // list.
            adapter = context?.let { OutstandingAdapter(it, outstandingLists) }
            view?.findViewById<RecyclerView>(R.id.rVOutstandingBalance)!!.adapter = adapter
            view?.findViewById<RelativeLayout>(R.id.rLDetails)!!.visibility = View.VISIBLE
        }else{
            view?.findViewById<RelativeLayout>(R.id.rLDetails)!!.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.lLNoData)!!.visibility = View.VISIBLE
        }
        view?.findViewById<FrameLayout>(R.id.progressOverlay)!!.visibility = View.GONE
    }
}
