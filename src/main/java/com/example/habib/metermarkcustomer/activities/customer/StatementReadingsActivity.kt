/*
 * Serves two lists on one screen, chosen by the intent extra listType: 0 fetches the customer
 * statement and any other value fetches the reading history. The order in onCreate matters: the
 * intent data is read before the toolbar uses the title, and init sets the lateinit queue,
 * preferences and Gson before checkAndTakeAction uses them. Each fetch builds its URL from the
 * customerId stored in default shared preferences and shows a progress overlay that both listeners
 * hide. A successful response is parsed with Gson into DTOs and shown through a new adapter on the
 * same RecyclerView. The history response also fills the current and next reading labels.
 */
package com.example.habib.metermarkcustomer.activities.customer

import android.content.SharedPreferences
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.adapters.CustomerStatementAdapter
import com.example.habib.metermarkcustomer.adapters.ReadingHistoryAdapter
import com.example.habib.metermarkcustomer.appUtils.APIRequest
import com.example.habib.metermarkcustomer.appUtils.AppUtils
import com.example.habib.metermarkcustomer.dto.CustomerStatementDTO
import com.example.habib.metermarkcustomer.dto.ReadingHistoryDTO
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_statement_readings.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class StatementReadingsActivity : AppCompatActivity() {
    private lateinit var requestQueue: RequestQueue
    private lateinit var preferences: SharedPreferences
    private lateinit var gson: Gson

    /**
     * Defaults to -1 when the extra is absent, which leads to the reading history because only 0
     * selects the statement.
     */
    private var listType: Int = 0
    /**
     * Empty when the extra is absent, and used as the action bar title.
     */
    private var title: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_statement_readings)

        getIntentData()
        initToolbar()
        init()
        // Without a connection no request is sent, and the activity finishes right after the
        // internet dialog is requested.
        checkAndTakeAction()
    }

    private fun getIntentData() {
        listType = intent.getIntExtra("listType", -1)
        title = intent.getStringExtra("title") ?: ""
        println("title:::::")
    }

    private fun initToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.title = title
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
    }

    private fun init() {
        requestQueue = Volley.newRequestQueue(this)
        preferences = PreferenceManager.getDefaultSharedPreferences(this)

        rVReadingStatementList.layoutManager = LinearLayoutManager(this)
        gson = Gson()
    }

    private fun checkAndTakeAction() {
        if (AppUtils.checkInternetConnection(this)) {
            // listType 0 shows the statement, any other value the reading history
            if (listType == 0) {
                getCustomerStatement()
            } else {
                getReadingHistory()
            }
        } else {
            AppUtils.showInternetDialog(this)
            finish()
        }
    }

    private fun getCustomerStatement() {
        // A missing customerId yields -1, so the URL then ends in "/statement/-1".
        val url = "https://tariff-server.example/WaterTariffSystem-web/webresources/customer/statement/" + preferences.getInt("customerId", -1)

        System.out.println("url:: $url")

        progressOverlay.visibility = View.VISIBLE
        val request: Request<JSONObject> = APIRequest(this, Request.Method.GET, url, false, statementResponseListener, activityErrorResponse)
        AppUtils.customizeRequest(request)
        requestQueue.add(request)
    }

    private val statementResponseListener = Response.Listener<JSONObject> { response ->
        println("response:: $response")
        progressOverlay.visibility = View.GONE

        try {
            // This endpoint reports success through "status" rather than "successCode", and only
            // the value 1 leads to parsing the "statement" array. A missing key lands in the catch
            // below with the list left empty.
            if (response.getInt("status") == 1) {
                val statement: JSONArray = response.getJSONArray("statement")

                populateCustomerStatementList(statement)
            } else {
                AppUtils.showAlertBox(this, getString(R.string.error), response.getString("message"))
            }
        } catch (exception: JSONException) {
            exception.printStackTrace()
        }
    }

    private fun populateCustomerStatementList(statement: JSONArray) {
        val customerStatementList = ArrayList<CustomerStatementDTO>()
        // The unbraced if covers only the loop, so an empty array still produces an empty adapter,
        // with no separate empty-state view.
        if (statement.length() > 0)
            for (index: Int in 0 until statement.length()) {
                val jsonObject: JSONObject = statement.getJSONObject(index)
                val statementDTO: CustomerStatementDTO = gson.fromJson(jsonObject.toString(), CustomerStatementDTO::class.java)
                customerStatementList.add(statementDTO)
            }

        // A new adapter replaces whatever the shared RecyclerView held before.
        val adapter = CustomerStatementAdapter(this, customerStatementList)
        rVReadingStatementList.adapter = adapter
    }

    private fun getReadingHistory() {
        // Same customerId lookup as the statement, with -1 used when the key is missing.
        val url = "https://tariff-server.example/WaterTariffSystem-web/webresources/customer/reading/" + preferences.getInt("customerId", -1)

        System.out.println("API:: $url")

        progressOverlay.visibility = View.VISIBLE
        val request: Request<JSONObject> = APIRequest(this, Request.Method.GET, url, false, historySuccessResponse, activityErrorResponse)
        AppUtils.customizeRequest(request)
        requestQueue.add(request)
    }

    private val historySuccessResponse = Response.Listener<JSONObject> { response ->
        progressOverlay.visibility = View.GONE
        try {
            if (response.getInt("status") == 1) {
                val readings: JSONArray = response.getJSONArray("readings")
                populateReadingHistoryList(readings)

                // The labels are filled after the list, so if one of these keys is missing, the
                // list is already shown but lLReadingData stays hidden. The label text is the
                // month and the year joined by a single space.
                tVCurrentReading.text = response.getString("readingMonth") + " " + response.getString("readingYear")
                tVNextReading.text = response.getString("readingDate")

                lLReadingData.visibility = View.VISIBLE
            } else {
                AppUtils.showAlertBox(this, getString(R.string.error), response.getString("message"))
            }
        } catch (exception: JSONException) {
            exception.printStackTrace()
        }
    }

    private fun populateReadingHistoryList(readings: JSONArray) {
        val readingHistoryList = ArrayList<ReadingHistoryDTO>()
        if (readings.length() > 0)
            for (index: Int in 0 until readings.length()) {
                val jsonObject: JSONObject = readings.getJSONObject(index)
                val readingHistoryDTO: ReadingHistoryDTO = gson.fromJson(jsonObject.toString(), ReadingHistoryDTO::class.java)
                readingHistoryList.add(readingHistoryDTO)
            }

        // Unlike the statement adapter, this one is built from the list alone, without the
        // activity.
        val adapter = ReadingHistoryAdapter(readingHistoryList)
        rVReadingStatementList.adapter = adapter
    }

    /**
     * Shared by both fetches; it only hides the overlay and prints the error.
     */
    private val activityErrorResponse = Response.ErrorListener { error ->
        progressOverlay.visibility = View.GONE
        error.printStackTrace()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Home behaves like back, and every other item goes to the default handling.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
