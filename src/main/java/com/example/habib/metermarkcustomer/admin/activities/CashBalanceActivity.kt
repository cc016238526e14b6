/*
 * Lists the organization's cash closing balances with a search box in the toolbar. On creation it
 * sets up the toolbar, the Volley queue, Gson and the list layout, wires the search toggle and
 * text filter, then posts the organization id. The success listener hides the overlay. When
 * successCode is 1 it maps each cashClosingList element to a CashBalanceDTO for
 * CashBalanceAdapter; otherwise it shows the server message. The search field and the toolbar
 * title share one slot, and exactly one of them is visible at a time. The search icon toggles
 * between them, and the home arrow closes the search before it leaves the screen.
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
import com.example.habib.metermarkcustomer.admin.adapters.CashBalanceAdapter
import com.example.habib.metermarkcustomer.admin.modelClass.CashBalanceDTO
import com.example.habib.metermarkcustomer.appUtils.APIRequest
import com.example.habib.metermarkcustomer.appUtils.AppUtils
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_cash_balance.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CashBalanceActivity : AppCompatActivity() {

    private lateinit var requestQueue: RequestQueue
    private lateinit var gson: Gson
    /**
     * Null until data loads, so typing in the search field does nothing before then.
     */
    private var adapter: CashBalanceAdapter? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cash_balance)
        initToolbar()
        init()
        getCashBalances()
    }


    private fun initToolbar() {
        // The title goes on a custom text view rather than the action bar title, so hiding that
        // view while searching hides the title.
        tVToolbarTitle.text = getString(R.string.cash)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {

            android.R.id.home -> {

                // While searching, home closes the search field and restores the title; only a
                // second press leaves the screen. The typed text and the filter it applied stay in
                // effect.
                if(eTSearch.visibility== View.VISIBLE) {
                    eTSearch.visibility = View.GONE
                    tVToolbarTitle.visibility= View.VISIBLE
                }

                else{
                    onBackPressed()
                }
            }
        }
        return true
    }


    private fun init() {
        requestQueue = Volley.newRequestQueue(this)

        gson = Gson()

        rVCashBalance.layoutManager = LinearLayoutManager(this)

        // Swaps the search field and the title so that exactly one shows; the field keeps its text
        // when hidden.
        iVSearch.setOnClickListener {

            if(eTSearch.visibility== View.VISIBLE) {
                eTSearch.visibility = View.GONE
                tVToolbarTitle.visibility= View.VISIBLE
            }

            else{
                eTSearch.visibility = View.VISIBLE
                tVToolbarTitle.visibility= View.GONE
            }
        }

        eTSearch.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Each change passes the whole current text to the adapter's filter; the ?.
                // operators skip this while the adapter or its filter is null.
                adapter?.filter?.filter(s.toString())
            }

            override fun afterTextChanged(s: Editable) {}
        })
    }


    private fun getCashBalances() {
        progressOverlay.visibility = View.VISIBLE

        var postObj = JSONObject()

        try {
            // Only the organization id is sent; if put throws, the empty object is still posted.
            postObj.put("orgId", BuildConfig.ORGANIZATION_ID)

        } catch (ex: JSONException) {
            ex.printStackTrace()
        }
        println("postObj::: "+postObj)

        val url = "url:: "+ "https://backend.example/WaterTariffSystem-web/webresources/admin/cashDetailsSummary"
        println(url)
        var cashBalanceRequest = APIRequest(
                this,
                Request.Method.POST,
                "https://backend.example/WaterTariffSystem-web/webresources/admin/cashDetailsSummary",
                false,
                postObj,
                cashBalanceSummaryResponse,
                activityErrorResponse
        )

        // AppUtils applies the request settings before queuing; the reply comes back on one of the
        // listeners below.
        AppUtils.customizeRequest(cashBalanceRequest)
        requestQueue.add(cashBalanceRequest)

    }


    /**
     * Defined as a property, so it exists before onCreate posts the request. The overlay is hidden
     * before parsing, so a malformed body does not leave it showing.
     */
    private val cashBalanceSummaryResponse = Response.Listener<JSONObject> { response ->
        println("response:: "+response)
        progressOverlay.visibility = View.GONE
        try {

            // successCode 1 means the rows are under cashClosingList; any other value shows
            // message in an alert, and a missing key is only logged.
            if (response.getInt("successCode")== 1) {
                var dataArray = response.getJSONArray("cashClosingList")
                populateCashBalance(dataArray)
            }

            else {
                AppUtils.showAlertBox(
                        this,
                        "Error!",
                        response.getString("message")
                )
            }
        }

        catch (ex: JSONException) {
            ex.printStackTrace()
        }
    }


    /**
     * Failures only clear the overlay and log the error; nothing is shown to the user.
     */
    private val activityErrorResponse= Response.ErrorListener { error ->
        progressOverlay.visibility = View.GONE
        error.printStackTrace()
    }


    private fun populateCashBalance(cashBalanceDataArray: JSONArray){

        //Get cash balance list.
        var cashBalanceList = ArrayList<CashBalanceDTO>()

        // An empty array leaves the adapter null and shows the no-data layout, so the search
        // filter then has nothing to act on.
        if(cashBalanceDataArray.length() > 0){

            for(i in 0 until cashBalanceDataArray.length()){

                val cashBalanceDTO = gson.fromJson(cashBalanceDataArray.getJSONObject(i).toString(), CashBalanceDTO::class.java)
                cashBalanceList.add(cashBalanceDTO)
            }

            // A new adapter replaces the list; text already typed in the search field is not
            // reapplied until it changes again.
            adapter = CashBalanceAdapter(this, cashBalanceList)
            rVCashBalance.adapter = adapter
        }

        else{
            lLNoData.visibility = View.VISIBLE
        }
    }


}
