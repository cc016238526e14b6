/*
 * Shows the organization's bank and cash totals as a list. On creation it sets up the toolbar, a
 * Volley queue and a Gson parser, then posts the organization id and waits for the reply. The
 * success listener hides the progress overlay and checks successCode. On 1 it turns each element
 * of bankAndCashTotal into a BankCashDTO for BankCashAdapter; otherwise it shows the server's
 * message in an alert. init must run before the request, since the lateinit queue and Gson are
 * used by the request and the listener.
 */
package com.example.habib.metermarkcustomer.admin.activities

import android.os.Bundle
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
import com.example.habib.metermarkcustomer.admin.adapters.BankCashAdapter
import com.example.habib.metermarkcustomer.admin.modelClass.BankCashDTO
import com.example.habib.metermarkcustomer.appUtils.APIRequest
import com.example.habib.metermarkcustomer.appUtils.AppUtils
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_bank_cash.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class BankCashActivity : AppCompatActivity() {

    private lateinit var requestQueue: RequestQueue
    private lateinit var gson: Gson
    /**
     * Stays null until a non-empty result arrives; it is then built once from that result list.
     */
    private var adapter: BankCashAdapter? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bank_cash)
        initToolbar()
        init()
        // Runs last because it needs the queue and Gson from init and the views bound by
        // setContentView.
        getBankCashDetails()
    }


    private fun initToolbar() {

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.title = getString(R.string.bank_cash)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {

            android.R.id.home -> {
                onBackPressed()
            }
        }
        // Every menu item is reported as handled, not only the home arrow.
        return true
    }


    private fun init() {
        requestQueue = Volley.newRequestQueue(this)

        gson = Gson()

        rVBankCash.layoutManager = LinearLayoutManager(this)

    }


    private fun getBankCashDetails() {
        progressOverlay.visibility = View.VISIBLE

        var postObj = JSONObject()

        try {
            // The body carries only the organization id from the build configuration; if put
            // throws, the empty object is still posted.
            postObj.put("orgId", BuildConfig.ORGANIZATION_ID)

        } catch (ex: JSONException) {
            ex.printStackTrace()
        }
        println("postObj::: "+postObj)

        val url = "url:: "+ "https://backend.example/WaterTariffSystem-web/webresources/admin/cashBankTotal"
        println(url)
        var bankCashRequest = APIRequest(
                this,
                Request.Method.POST,
                "https://backend.example/WaterTariffSystem-web/webresources/admin/cashBankTotal",
                false,
                postObj,
                bankCashTotalResponse,
                activityErrorResponse
        )

        // AppUtils applies the request settings before queuing; the reply arrives later on one of
        // the two listeners below.
        AppUtils.customizeRequest(bankCashRequest)
        requestQueue.add(bankCashRequest)

    }


    /**
     * Held as a property, so it already exists when onCreate sends the request. The overlay is
     * hidden before parsing, so it goes away even if the body is malformed.
     */
    private val bankCashTotalResponse = Response.Listener<JSONObject> { response ->
        println("response:: "+response)
        progressOverlay.visibility = View.GONE
        try {

            // Any successCode other than 1 is treated as an error whose text comes from message; a
            // missing key throws and is only logged.
            if (response.getInt("successCode")== 1) {
                var dataArray = response.getJSONArray("bankAndCashTotal")
                populateBankCashTotal(dataArray)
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
     * Network or server failures only hide the overlay and log the error; the user sees no
     * message.
     */
    private val activityErrorResponse= Response.ErrorListener { error ->
        progressOverlay.visibility = View.GONE
        error.printStackTrace()
    }


    private fun populateBankCashTotal(bankCashDataArray: JSONArray){

        //Get bank and cash total list.
        var bankCashList = ArrayList<BankCashDTO>()

        // With zero elements no adapter is set, so the list stays empty and the no-data layout is
        // shown instead.
        if(bankCashDataArray.length() > 0){

            for(i in 0 until bankCashDataArray.length()){

                // Each element is turned back into text and mapped field by field onto BankCashDTO
                // by Gson.
                val bankCashDTO = gson.fromJson(bankCashDataArray.getJSONObject(i).toString(), BankCashDTO::class.java)
                bankCashList.add(bankCashDTO)
            }

            adapter = BankCashAdapter(this, bankCashList)
            rVBankCash.adapter = adapter
        }

        else{
            lLNoData.visibility = View.VISIBLE
        }
    }

}
