/*
 * Shows a reading schedule summary for a year and month picked from spinners, fetched from a
 * server with Volley. onCreate reads the toolbar title from the intent, then fills the year and
 * month spinners and posts the chosen year and month with the organization id. The response
 * listener turns the returned summaryList into a new RecyclerView adapter, or shows the no-data
 * layout. currentNepaliYear and currentNepaliMonth are shared between the spinner callbacks and
 * getReading. The order matters: init must set selectedMonth before setMonthSpinner, and both
 * spinners must be filled before getMonthAndYear reads them.
 */
package com.example.habib.metermarkcustomer.admin.activities

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.example.habib.metermarkcustomer.BuildConfig
import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.admin.adapters.ReadingSummaryAdapter
import com.example.habib.metermarkcustomer.admin.modelClass.ReadingScheduleDTO
import com.example.habib.metermarkcustomer.appUtils.APIRequest
import com.example.habib.metermarkcustomer.appUtils.AppUtils
import com.example.habib.metermarkcustomer.appUtils.DateConvertorClass
import com.google.gson.Gson
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.android.synthetic.main.activity_admin_meter_reading.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class AdminMeterReadingActivity : AppCompatActivity(), AdapterView.OnItemSelectedListener {

    /**
     * Backs the report-type spinner, which only ever gets the single monthly entry.
     */
    private val options = mutableListOf<String>()
    private lateinit var requestQueue: RequestQueue
    private lateinit var gson: Gson
    private lateinit var calendar: Calendar
    private var intentData: String? = null
    /**
     * Month positions are 0-based, and the month sent to the server is the position plus one.
     */
    var months = arrayOf("Baisaakh", "Jestha", "Aashad", "Shrawan", "Bhadra", "Ashoj", "Kartik", "Mangsir", "Paush", "Magh", "Falgun", "Chaitra")

     var selectedSpinner = ""
    var currentYear: String? = null
    var lastYear: String? = null
    var previousYear: String? = null
    var selectedYear: String? = null
    /**
     * Holds the converter's 1-based month after init, then the 0-based spinner index after
     * setMonthSpinner; for example 4 becomes 3, which is "Shrawan".
     */
    var selectedMonth: Int? = 0
    private lateinit var calendarTemp1: Calendar
    private lateinit var calendarTemp2: Calendar
    var df: DateFormat? = null
    var todayDate: String? = null
    var startDate: String? = null
    var endDate: String? = null
    var currentDate: String? = null
    var currentNepaliYear: String? = null
    var currentNepaliMonth: Int? = null
    private val convertorClass = DateConvertorClass()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_meter_reading)
        getIntentData()
        initToolbar()
        init()

        // getMonthAndYear reads the spinners' current selections, so the year and month spinners
        // have to be filled first, and getReading then sends those values.
        setOptionSpinner()
        getYear()
        setMonthSpinner()
        getMonthAndYear()
        getReading()
    }

    private fun getIntentData() {
        // This is null when the extra is absent, and it becomes the toolbar title.
        intentData = intent.getStringExtra("intentData")
        println("message::: $intentData")
    }

    private fun initToolbar() {
        setSupportActionBar(toolbar)
        // The non-null assertion depends on setSupportActionBar having just installed the toolbar.
        supportActionBar!!.apply {
            title = intentData
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        // Returns true for every item, though only the home button does anything.
        return true
    }

    private fun init() {
        selectedMonth = convertorClass.currentNepaliMonth().toInt()
        selectedSpinner = getString(R.string.monthly)
        df = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        calendar = Calendar.getInstance()
        calendarTemp1 = Calendar.getInstance()
        calendarTemp2 = Calendar.getInstance()
        // One queue serves every getReading call made by this activity.
        requestQueue = Volley.newRequestQueue(this)
        gson = Gson()
        currentDate = df!!.format(Date())
        rVCollectionSummary.layoutManager = LinearLayoutManager(this)

        setListeners()
    }

    private fun setListeners() {
        // All three spinners share this activity as their listener, and onItemSelected tells them
        // apart by view id.
        spinner.onItemSelectedListener = this
        yearSpinner.onItemSelectedListener = this
        monthSpinner.onItemSelectedListener = this
    }

    private fun setOptionSpinner() {
        options.add(getString(R.string.monthly))

        val optionsDataAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, options)
        optionsDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = optionsDataAdapter
    }

    // Nepali years of today and of the same day one and two years back
    private fun getYear() {
        // Formatting the current time as dd-MMM-yyyy and parsing it back drops the time of day, so
        // the converter gets a plain date.
        val cal = Calendar.getInstance(TimeZone.getDefault())
        val currTime = Calendar.getInstance().time
        var sdf = SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault())
        var strCurrTime = sdf.format(currTime)
        var currDate = sdf.parse(strCurrTime)
        currentYear = convertorClass.getNepaliYear(currDate).toString()

        val currentLastYear = (cal.get(Calendar.YEAR)-1).toString()
        var month = cal.get(Calendar.MONTH) + 1
        val lastYearMonthName = AppUtils.getMonthName(month)
        sdf = SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault())
        // Builds today's day and month with the Gregorian year minus one, so in year Y the string
        // carries Y-1. The parse depends on AppUtils.getMonthName returning text that matches MMM
        // in the default locale.
        strCurrTime = cal.get(Calendar.DATE).toString()+ "-" + lastYearMonthName + "-" + currentLastYear
        currDate = sdf.parse(strCurrTime)
        lastYear = convertorClass.getNepaliYear(currDate).toString()

        // This repeats the step above with the Gregorian year minus two.
        val currentPreviousYear = (cal.get(Calendar.YEAR)-2).toString()
        month = cal.get(Calendar.MONTH) + 1
        val previousYearMonthName = AppUtils.getMonthName(month)
        sdf = SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault())
        strCurrTime = cal.get(Calendar.DATE).toString()+ "-" + previousYearMonthName + "-" + currentPreviousYear
        currDate = sdf.parse(strCurrTime)
        previousYear = convertorClass.getNepaliYear(currDate).toString()
        setYearSpinner()
    }

    private fun setYearSpinner() {
        val yearsList = ArrayList<String>()
        // Years are added as current, last and previous, so index 0, selected below, is the
        // current year.
        if (currentYear != null) yearsList.add(currentYear!!)
        if (lastYear != null) yearsList.add(lastYear!!)
        if (previousYear != null) yearsList.add(previousYear!!)

        // Creating adapter for spinner
        val yearDataAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, yearsList)
        yearDataAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item)
        yearSpinner.adapter = yearDataAdapter
        yearSpinner.setSelection(0)
    }

    private fun setMonthSpinner() {
        val monthsDataAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, months)
        monthsDataAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item)
        monthSpinner.adapter = monthsDataAdapter
        // Converts the 1-based month to a 0-based index; for example month 1 selects index 0,
        // "Baisaakh".
        selectedMonth = selectedMonth?.minus(1)
        monthSpinner.setSelection(selectedMonth!!)
    }

    private fun getMonthAndYear() {
        currentNepaliYear = yearSpinner.selectedItem.toString()
        // Adds one to the position, so selecting "Jestha" at index 1 sends month 2.
        currentNepaliMonth = monthSpinner.selectedItemPosition + 1
    }



    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (adapterView?.id) {
            com.diyalotech.ratnanagarkhanepani.R.id.yearSpinner -> {
                //year
                currentNepaliYear = yearSpinner.selectedItem.toString()

                println("year......" + yearSpinner.selectedItem)
                // getMonthAndYear reloads both the year and the month from the spinners before the
                // new request.
                getMonthAndYear()
                getReading()
            }

            com.diyalotech.ratnanagarkhanepani.R.id.monthSpinner -> {
                // getMonthAndYear, called next, overwrites this with the position plus one, so
                // that is the value the request carries.
                currentNepaliMonth = monthSpinner.selectedItemPosition
                println("month......" + monthSpinner.selectedItemPosition)
                getMonthAndYear()
                getReading()
            }
        }
    }

    override fun onNothingSelected(adapterView: AdapterView<*>?) {
        TODO("Not yet implemented")
    }


    private fun getReading() {
        // The overlay stays visible until the response or error listener hides it.
        progressOverlay.visibility = View.VISIBLE
        val postObj = JSONObject()
        println("date:::: $currentNepaliMonth -- $currentNepaliYear")
        try {
            postObj.put("orgId", BuildConfig.ORGANIZATION_ID)
            postObj.put("year", currentNepaliYear)
            postObj.put("month", currentNepaliMonth)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        println("postObj::: $postObj")
        val url =
            "https://api.example/WaterTariffSystem-web/webresources/admin/readingScheduleMain"
        println("url:: $url")
        val request = APIRequest(
            this, Request.Method.POST, url, false, postObj,
            meterReadingResponse, activityErrorResponse
        )
        // The request is added to the queue only after AppUtils has adjusted it.
        AppUtils.customizeRequest(request)
        requestQueue.add(request)
    }

    /**
     * A response counts as success only when successCode equals "WM200", and then summaryList is
     * rendered. Any other code shows the server's message in an alert. A missing key lands in the
     * catch, which only prints the stack trace.
     */
    private val meterReadingResponse =
        Response.Listener<JSONObject> { response: JSONObject ->
            println("response:: $response")
            try {
                val successCode = response.getString("successCode")
                if (successCode == "WM200") {
                    val summaryJSONArray = response.getJSONArray("summaryList")
                    populateMeterReadingSummary(summaryJSONArray)
                    progressOverlay.visibility = View.GONE
                } else {
                    progressOverlay.visibility = View.GONE
                    val message = response.getString("message")
                    AppUtils.showAlertBox(this, "Error!", message)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }





    /**
     * Each array element is turned back into a string and parsed by Gson into a
     * ReadingScheduleDTO. A non-empty list gets a fresh adapter that also carries the selected
     * year and month, and an empty array shows lLNoData in place of the list and scroll view.
     */
    private fun populateMeterReadingSummary(meterReadingJSONArray: JSONArray) {
        val meterReadingSummaries = ArrayList<ReadingScheduleDTO>()
        if (meterReadingJSONArray.length() > 0) {
            for (loop in 0 until meterReadingJSONArray.length()) {
                val meterReadingSummaryJSONObj = meterReadingJSONArray.getJSONObject(loop)
                val meterReadingSummary = gson.fromJson(meterReadingSummaryJSONObj.toString(), ReadingScheduleDTO::class.java)
                meterReadingSummaries.add(meterReadingSummary)
            }
            val readingSummaryAdapter = ReadingSummaryAdapter(this, meterReadingSummaries, currentNepaliYear, currentNepaliMonth)
            rVCollectionSummary.adapter = readingSummaryAdapter
            rVCollectionSummary.visibility = View.VISIBLE
            scrollView.visibility = View.VISIBLE
            lLNoData.visibility = View.GONE
        } else {
            rVCollectionSummary.visibility = View.GONE
            scrollView.visibility = View.GONE
            lLNoData.visibility = View.VISIBLE
        }
    }

    /**
     * Failures only hide the overlay and print the stack trace, and no message reaches the user.
     */
    private val activityErrorResponse = Response.ErrorListener { error: VolleyError ->
        progressOverlay.visibility = View.GONE
        error.printStackTrace()
    }
}
