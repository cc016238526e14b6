/*
 * Fetches the bank closing balances for the build's organisation and lists them, with a toolbar
 * search that filters the list. onCreate sets the toolbar, creates the queue, Gson and listeners,
 * then posts the request. The success listener hands bankClosingList to populateBankBalance, which
 * builds the adapter. Search taps swap the toolbar title for the search field, and each text
 * change is passed to the adapter's filter. Until a non-empty response arrives there is no
 * adapter, and typing does nothing.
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
import com.example.habib.metermarkcustomer.admin.adapters.BankBalanceAdapter
import com.example.habib.metermarkcustomer.admin.modelClass.BankBalanceDTO
import com.example.habib.metermarkcustomer.appUtils.APIRequest
import com.example.habib.metermarkcustomer.appUtils.AppUtils
import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_bank_balance.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class BankBalanceActivity : AppCompatActivity() {
    /**
     * Stays null until a non-empty balance list has been parsed; the search watcher relies on this
     * nullability.
     */
    private var adapter: BankBalanceAdapter? = null
    private lateinit var requestQueue: RequestQueue
    private lateinit var gson: Gson

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bank_balance)

        initToolbar()
        init()
        getBankBalances()
    }

    private fun initToolbar() {
        tVToolbarTitle.text = getString(R.string.bank)
        //default initialisation for toolbar
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // While search is open, the home arrow only closes the search field, so it takes a
            // second press to leave the screen.
            if (eTSearch.visibility == View.VISIBLE) {
                eTSearch.visibility = View.GONE
                tVToolbarTitle.visibility = View.VISIBLE
            }
            else {
                onBackPressed()
            }
        }
        return true
    }

    private fun init() {
        //initialisation of request queue
        requestQueue = Volley.newRequestQueue(this)
        gson = Gson()
        rVBankBalance.layoutManager = LinearLayoutManager(this)

        //clicking search button
        iVSearch.setOnClickListener {
            // Toggles between search field and title. Hiding the field leaves its text and the
            // applied filter unchanged.
            if (eTSearch.visibility == View.VISIBLE) {
                eTSearch.visibility = View.GONE
                tVToolbarTitle.visibility = View.VISIBLE
            }
            else {
                eTSearch.visibility = View.VISIBLE
                tVToolbarTitle.visibility = View.GONE
            }
        }

        eTSearch.addTextChangedListener(object : TextWatcher {
            //for filtering inside the adapter
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Passes the whole current text on each change. The safe calls make this a no-op
                // before the adapter exists or if it returns no filter.
                adapter?.filter?.filter(s.toString())
            }

        })
    }

    private fun getBankBalances() {
        progressOverlay.visibility = View.VISIBLE
        val postObj = JSONObject()

        try {
            // The organisation id comes from the build configuration, so every call sends the same
            // body.
            postObj.put("orgId", BuildConfig.ORGANIZATION_ID)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        println("postObj::: $postObj")
        val url = "https://tariff-server.example/WaterTariffSystem-web/webresources/admin/bankDetailsSummary"
        println("url:: $url")

        // The listener properties are initialised when the activity is constructed, before
        // onCreate, so they can be passed here even though they are declared further down.
        val balancesSummary = APIRequest(
            this,
            Request.Method.POST,
            url,
            false,
            postObj,
            bankBalanceSummaryResponse,
            activityErrorResponse
        )

        AppUtils.customizeRequest(balancesSummary)
        requestQueue.add(balancesSummary)
    }

    private fun populateBankBalance(balances: JSONArray) {
        val bankBalances = ArrayList<BankBalanceDTO>()

        // An empty list shows the no-data layout and leaves the RecyclerView without an adapter.
        if (balances.length() > 0) {
            for (i in 0 until balances.length()) {
                val balance = balances.getJSONObject(i)
                val balanceObj = gson.fromJson(balance.toString(), BankBalanceDTO::class.java)
                bankBalances.add(balanceObj)
            }

            // Kept in the field so the search watcher can reach its filter.
            adapter = BankBalanceAdapter(this, bankBalances)
            rVBankBalance.adapter = adapter
        }
        else {
            lLNoData.visibility = View.VISIBLE
        }
    }

    private val bankBalanceSummaryResponse = Response.Listener { response: JSONObject ->
        println("response:: $response")
        // The overlay is hidden before parsing, so it goes away on success, error code and
        // JSONException alike.
        progressOverlay.visibility = View.GONE
        try {
            // Success here is the integer 1. A value that cannot be read as a number throws
            // JSONException, which is only logged.
            if (response.getInt("successCode") == 1) {
                val balances = response.getJSONArray("bankClosingList")

                populateBankBalance(balances)
            }
            else {
                AppUtils.showAlertBox(this, "Error!", response.getString("message"))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Volley failures only hide the overlay and print the trace, with no alert shown.
     */
    private val activityErrorResponse = Response.ErrorListener { error ->
        progressOverlay.visibility = View.GONE
        error.printStackTrace()
    }
}
