/*
 * Shows one admin dashboard summary (collection, meter status, meter reading or customer, chosen
 * by the "intentData" extra) for either one day or one Nepali calendar month. onCreate fixes
 * today's date and fires the first fetch. It then fills the daily/monthly, year and month spinners
 * and derives the month's English start and end dates. Date picks and spinner changes call back
 * into the get* methods, which build a JSON body with fromDate and toDate, queue it with Volley
 * and show a progress overlay. The matching listener turns the returned array into DTOs, and a
 * populate method binds them to the one shared RecyclerView or shows the no-data layout.
 */
package com.example.habib.metermarkcustomer.admin.activities

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.example.habib.metermarkcustomer.BuildConfig
import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.admin.adapters.AdminDashboardAdapter
import com.example.habib.metermarkcustomer.admin.adapters.CustomerSummaryAdapter
import com.example.habib.metermarkcustomer.admin.adapters.MeterReadingStatusAdapter
import com.example.habib.metermarkcustomer.admin.modelClass.AdminDashboardDTO
import com.example.habib.metermarkcustomer.admin.modelClass.CustomerSummaryDTO
import com.example.habib.metermarkcustomer.admin.modelClass.MeterReadingStatusDTO
import com.example.habib.metermarkcustomer.appUtils.APIRequest
import com.example.habib.metermarkcustomer.appUtils.AppUtils
import com.example.habib.metermarkcustomer.appUtils.DateConvertorClass
import com.example.habib.metermarkcustomer.appUtils.DateUtil
import com.google.gson.Gson
import com.rensavik.dateconverter.DateConverter
import com.rensavik.dateconverter.DatePicker.DatePickerDialog
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.text.DateFormat
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Serves as its own click listener for the date label and its own selection listener for the year
 * and month spinners, so one onItemSelected handles both by checking the adapter view id.
 */
class DashboardDetailsActivity : AppCompatActivity(), View.OnClickListener,
    AdapterView.OnItemSelectedListener {
    /**
     * Holds the "intentData" extra. Every dispatch compares it with the collection, meter_status,
     * meter_reading and customer strings, and a value matching none of them triggers no fetch.
     */
    private var intentData: String? = null
    private lateinit var requestQueue: RequestQueue
    private lateinit var gson: Gson
    /**
     * Labels for the daily/monthly spinner in the order daily then monthly. A spinner position is
     * used directly as an index here, so the order must match the adapter.
     */
    private val options = mutableListOf<String>()
    private val convertorClass = DateConvertorClass()
    /**
     * Set once in init and never moved, so the date picker's upper limit and its opening date both
     * stay at the moment the screen was created.
     */
    private var calendar: Calendar? = null
    var df: DateFormat? = null
    /**
     * Starts as the daily label in init. Every request body and adapter date range branches on it.
     */
    var selectedSpinner: String = ""
    var todayDate: String? = null
    private var calendarTemp2: Calendar? = null
    private var calendarTemp1: Calendar? = null
    var selectedYear: String? = null
    /**
     * Holds a 1-based Nepali month number from init until setMonthSpinner runs. From then on it
     * holds a 0-based spinner position, which is also what onItemSelected stores.
     */
    var selectedMonth: Int? = 0
    var currentYear: String? = null
    /**
     * English first and last day of the selected Nepali month, written as year-month-day without
     * zero padding. They are used as fromDate and toDate in monthly mode.
     */
    var startDate: String? = null
    var endDate: String? = null
    var lastYear: String? = null
    var previousYear: String? = null
    var currentDate: String? = null
    /**
     * Nepali month names in calendar order. A spinner position plus one gives the month number
     * that getStartAndEndDate passes to the converter, so position 3 ("Shrawan") is month 4.
     */
    var months: Array<String> = arrayOf(
        "Baisaakh",
        "Jestha",
        "Aashad",
        "Shrawan",
        "Bhadra",
        "Ashoj",
        "Kartik",
        "Mangsir",
        "Paush",
        "Magh",
        "Falgun",
        "Chaitra"
    )


    /**
     * Receives the picked Nepali year, 0-based month and day, converts them to an English date
     * and, if the date label was the one tapped, refetches the current summary for that day.
     */
    private val nepaliDateListener =
        DatePickerDialog.OnDateSetListener { dialog, year, monthOfYear, dayOfMonth ->
            var monthNumber = monthOfYear
            // The picker month is 0-based, so adding 1 gives the Nepali month number. For example,
            // index 0 becomes month 1, which the "00" format turns into "01".
            monthNumber += 1
            val format = DecimalFormat("00")
            val month = if (monthNumber < 10) {
                format.format(monthNumber)
            } else {
                monthNumber.toString()
            }
            val day = if (dayOfMonth < 10) {
                format.format(dayOfMonth)
            } else {
                dayOfMonth.toString()
            }

            // The padded strings are turned back into Ints here, so the padding only matters for
            // readability. Month "01" and day "05" reach the converter as 1 and 5.
            val englishDate = DateConverter().getEnglishDate(year, month.toInt(), day.toInt())
            calendarTemp2!!.set(englishDate.year, englishDate.month, englishDate.day)
            // The English month is treated as 0-based (it is handed straight to Calendar.set
            // above), so 1 is added for the request string. Fields are not padded, so month 4 and
            // day 5 give "-4-5".
            val date = englishDate.year.toString() + "-" + (englishDate.month + 1) + "-" + englishDate.day
            // The selected flag is set only by onClick on the date label, so a pick reaches the
            // dispatch below only after that label was tapped.
            if (findViewById<TextView>(R.id.tVTodayDate).isSelected) {
                // Shown as day, Nepali month name and Nepali year, using the unpadded picker
                // values.
                findViewById<TextView>(R.id.tVTodayDate).text =
                    dayOfMonth.toString() + " " + DateUtil.getNepaliMonth(monthNumber) + " " + year
                calendarTemp1!!.set(englishDate.year, englishDate.month, englishDate.day)
                currentDate = date
                if (intentData == getString(R.string.collection)) {
                    getCollection(date)
                } else if (intentData == getString(R.string.meter_status)) {
                    getMeterStatus(date)
                } else if (intentData == getString(R.string.meter_reading)) {
                    getMeterReading(date)
                } else if (intentData == getString(R.string.customer)) {
                    getCustomer(date)
                }
            }
        }

    /**
     * Handles the collection summary reply. successCode 1 means the "collectionsSummary" array is
     * bound to the list; any other code shows the server "message" in an alert. The overlay is
     * hidden on both branches.
     */
    private val collectionSummaryResponse =
        Response.Listener { response: JSONObject ->
            println("response:: $response")
            try {
                if (response.getInt("successCode") == 1) {
                    val collectionSummary = response.getJSONArray("collectionsSummary")
                    populateCollectionSummary(collectionSummary)
                    findViewById<FrameLayout>(R.id.progressOverlay).visibility = View.GONE
                } else {
                    findViewById<FrameLayout>(R.id.progressOverlay).visibility = View.GONE
                    AppUtils.showAlertBox(
                        this@DashboardDetailsActivity,
                        "Error!",
                        response.getString("message")
                    )
                }
            } catch (e: JSONException) {
                // A missing or mistyped key ends up here, and the exception is only printed.
                e.printStackTrace()
            }
        }

    /**
     * Same flow as the collection listener, but it reads "statusSummaryList" and binds it through
     * the meter status adapter.
     */
    private val meterStatusResponse =
        Response.Listener { response: JSONObject ->
            println("response:: $response")
            try {
                if (response.getInt("successCode") == 1) {
                    val statusSummary = response.getJSONArray("statusSummaryList")
                    populateMeterStatusSummary(statusSummary)
                    findViewById<FrameLayout>(R.id.progressOverlay).visibility = View.GONE
                } else {
                    findViewById<FrameLayout>(R.id.progressOverlay).visibility = View.GONE
                    AppUtils.showAlertBox(
                        this@DashboardDetailsActivity,
                        "Error!",
                        response.getString("message")
                    )
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }


    /**
     * Same flow again, reading "customerSummary" and binding it through the customer summary
     * adapter.
     */
    private val customerResponse =
        Response.Listener { response: JSONObject ->
            println("response:: $response")
            try {
                if (response.getInt("successCode") == 1) {
                    val customerSummary = response.getJSONArray("customerSummary")
                    populateCustomerSummary(customerSummary)
                    findViewById<FrameLayout>(R.id.progressOverlay).visibility = View.GONE
                } else {
                    findViewById<FrameLayout>(R.id.progressOverlay).visibility = View.GONE
                    AppUtils.showAlertBox(
                        this@DashboardDetailsActivity,
                        "Error!",
                        response.getString("message")
                    )
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }


    /**
     * On a network or HTTP failure only the overlay is hidden. No alert is shown, and the list
     * keeps whatever it displayed before.
     */
    private val activityErrorResponse = Response.ErrorListener { volleyError: VolleyError ->
        findViewById<FrameLayout>(R.id.progressOverlay).visibility = View.GONE
        volleyError.printStackTrace()
    }


    /**
     * The order matters here. intentData must be read before the toolbar title and the dispatch
     * use it. init must run before checkAndSetDate, because that method dereferences df and writes
     * to the date label. The year and month spinners must have adapters before getStartAndEndDate
     * reads their selected items.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard_details)
        getIntentData()
        initToolbar()
        init()
        checkAndSetDate(Date())
        // The first fetch always runs in daily mode, because init just set selectedSpinner to
        // daily, and it uses today's English date.
        if (intentData == getString(R.string.collection)) {
            println("collection:::::::::")
            getCollection(currentDate!!)
        } else if (intentData == getString(R.string.meter_status)) {
            println("meter")
            getMeterStatus(currentDate!!)
        } else if (intentData == getString(R.string.meter_reading)) {
            println("reading")
            getMeterReading(currentDate!!)

        } else if (intentData == getString(R.string.customer)) {
            println("customer")
            getCustomer(currentDate!!)
        }
        // The spinners are filled only after the first request is queued, so that request never
        // depends on startDate or endDate.
        setOptionSpinner()
        getYear()
        setMonthSpinner()
        getStartAndEndDate()
    }

    private fun getIntentData() {
        intentData = intent.getStringExtra("intentData")
        println("message::: $intentData")
    }

    private fun initToolbar() {
        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
        // The toolbar title is the raw extra, so a missing extra leaves the title null.
        supportActionBar!!.title = intentData
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
    }

    /**
     * Only the Up arrow is acted on, but true is returned for every item, so no item is passed on
     * to other handlers.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }

    /**
     * Prepares the shared state that later methods dereference with !!, such as df and the
     * calendars, so it must run before any of them.
     */
    private fun init() {
        selectedMonth = convertorClass.currentNepaliMonth().toInt()
        selectedSpinner = getString(R.string.daily)
        // Locale.ENGLISH keeps the digits and pattern fixed, so request dates always look like
        // "yyyy-MM-dd" whatever the device language is.
        df = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        calendar = Calendar.getInstance()
        calendarTemp1 = Calendar.getInstance()
        calendarTemp2 = Calendar.getInstance()
        requestQueue = Volley.newRequestQueue(this)
        gson = Gson()
        // Today's English date, zero-padded, until a date is picked. changeData sends it, and daily
        // adapters receive it as both range ends.
        currentDate = df!!.format(Date())
        findViewById<RecyclerView>(R.id.rVCollectionSummary).layoutManager =
            LinearLayoutManager(this)
        setListeners()
    }

    /**
     * Wires the date label and the three spinners to their handlers.
     */
    private fun setListeners() {
        findViewById<TextView>(R.id.tVTodayDate).setOnClickListener(this)
        findViewById<Spinner>(R.id.spinner).onItemSelectedListener = this
        findViewById<Spinner>(R.id.yearSpinner).onItemSelectedListener = this
        findViewById<Spinner>(R.id.monthSpinner).onItemSelectedListener = this
        // This second assignment replaces the listener set two lines above. Daily/monthly changes
        // therefore go to this anonymous listener, and the activity's onItemSelected only ever
        // sees the year and month spinners.
        findViewById<Spinner>(R.id.spinner)
            .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The position indexes options, so position 0 means daily and 1 means monthly.
                selectedSpinner = options[position]
                if (selectedSpinner == getString(R.string.daily)) {
                    println("if......")
                    // Daily mode shows the single-date label and hides the month row. Monthly mode
                    // does the reverse.
                    findViewById<TextView>(R.id.tVTodayDate).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.lLMonth).visibility = View.GONE
                } else if (selectedSpinner == getString(R.string.monthly)) {
                    println("else......")
                    findViewById<TextView>(R.id.tVTodayDate).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.lLMonth).visibility = View.VISIBLE
                }
                // Refetches with the new mode. In monthly mode this sends startDate and endDate,
                // so those must already have been derived by getStartAndEndDate.
                changeData()
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }
    }


    /**
     * Adds the labels in the daily-then-monthly order that the listener's index lookup relies on.
     * Calling it again would append duplicates to options.
     */
    private fun setOptionSpinner() {
        options.add(getString(R.string.daily))
        options.add(getString(R.string.monthly))
        val optionAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, options)
        optionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.spinner).adapter = optionAdapter
    }

    /**
     * Converts the given English date to Nepali and writes it to the date label as day, month name
     * and year.
     */
    private fun checkAndSetDate(date: Date) {
        val cal = Calendar.getInstance()
        cal.time = date
        val today = DateConverter().getNepaliDate(cal)
        val format = DecimalFormat("00")
        val month = if (today.month + 1 < 10) {
            format.format(today.month + 1).also {
                println("year::: $it")
            }
        } else {
            (today.month + 1).toString()
        }

        val day = if (today.day < 10) {
            format.format(today.day)
        } else {
            today.day.toString()
        }
        // This padded Nepali string is replaced below by the English date from df, so todayDate
        // ends up holding the English form.
        todayDate = today.year.toString() + "-" + month + "-" + day
        val nepaliMonth = DateUtil.getNepaliMonth(today.month + 1)
        findViewById<TextView>(R.id.tVTodayDate).text =
            today.day.toString() + " " + nepaliMonth + " " + today.year
        todayDate = df!!.format(date)
    }

    /**
     * Fills the year spinner with the Nepali year for today and for the same day one and two
     * English years earlier.
     */
    private fun getYear() {

        val c: Calendar = Calendar.getInstance(TimeZone.getDefault())
        val date: Date = Calendar.getInstance().time
        val dateFormat = SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault())
        // Formatting today and parsing it back drops the time of day, so only the date part goes
        // to the converter.
        val curDat = dateFormat.format(date)
        val curDate = dateFormat.parse(curDat)
        currentYear = convertorClass.getNepaliYear(curDate).toString()
        // Steps back one English year. For example, if the English year is 2024, the string "2023"
        // is parsed together with today's day and month name.
        var year = (c.get(Calendar.YEAR) - 1).toString()
        var monthNameVal = AppUtils.getMonthName((c.get(Calendar.MONTH) + 1))
        var dateObj =
            dateFormat.parse("" + c.get(Calendar.DAY_OF_MONTH) + "-" + monthNameVal + "-" + year)
        lastYear = convertorClass.getNepaliYear(dateObj).toString()

        // Steps back two English years in the same way, giving the oldest entry in the spinner.
        year = (c.get(Calendar.YEAR) - 2).toString()
        monthNameVal = AppUtils.getMonthName((c.get(Calendar.MONTH) + 1))
        dateObj =
            dateFormat.parse("" + c.get(Calendar.DAY_OF_MONTH) + "-" + monthNameVal + "-" + year)
        previousYear = convertorClass.getNepaliYear(dateObj).toString()
        setYearSpinner()
    }

    /**
     * The order is current, last, previous, and null years are skipped. Selecting position 0
     * therefore starts on the current Nepali year.
     */
    private fun setYearSpinner() {
        val year = mutableListOf<String>()
        currentYear?.let { year.add(it) }
        lastYear?.let { year.add(it) }
        previousYear?.let { year.add(it) }
        val yearAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, year)
        yearAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.yearSpinner).adapter = yearAdapter
        findViewById<Spinner>(R.id.yearSpinner).setSelection(0)
    }

    /**
     * Must run after init, because it turns the 1-based month from the converter into a spinner
     * position.
     */
    private fun setMonthSpinner() {
        val monthAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, months)
        monthAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.monthSpinner).adapter = monthAdapter
        // For example, current month 4 becomes position 3, which selects "Shrawan".
        selectedMonth = selectedMonth?.minus(1)
        findViewById<Spinner>(R.id.monthSpinner).setSelection(selectedMonth!!)
    }

    /**
     * Derives the English date range of the Nepali month chosen in the two spinners. Both spinners
     * must already hold adapters and selections.
     */
    private fun getStartAndEndDate() {
        val year = findViewById<Spinner>(R.id.yearSpinner).selectedItem.toString()
        val month = findViewById<Spinner>(R.id.monthSpinner).selectedItemPosition + 1
        // The day count is looked up by Nepali year and then by month number. The !! throws if the
        // selected year has no entry in the map.
        val daysInMonth = convertorClass.getNepaliMap()[year.toInt()]!![month]
        // Day 1 and the last day of the month bound the range. For example, a 30-day month
        // converts Nepali days 1 and 30.
        val startDateObj = DateConverter().getEnglishDate(year.toInt(), month, 1)
        val endDateObj = DateConverter().getEnglishDate(year.toInt(), month, daysInMonth)
        startDate = startDateObj.year.toString() + "-" + (startDateObj.month + 1) + "-" + startDateObj.day
        endDate = endDateObj.year.toString() + "-" + (endDateObj.month + 1) + "-" + endDateObj.day
    }

    /**
     * A tap on the date label marks it selected, which the date listener requires, and then opens
     * the Nepali picker.
     */
    override fun onClick(view: View?) {

        when (view?.id) {
            R.id.tVTodayDate -> {
                findViewById<TextView>(R.id.tVTodayDate).isSelected = true
                nepaliCalender()
            }
        }
    }

    /**
     * Year or month changes store the new choice, recompute startDate and endDate and then
     * refetch. That order matters, because changeData may send the range in monthly mode.
     */
    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (adapterView != null && adapterView.id == R.id.yearSpinner) {
            selectedYear = findViewById<Spinner>(R.id.yearSpinner).selectedItem.toString()
            println("year......" + findViewById<Spinner>(R.id.yearSpinner).selectedItem)
            getStartAndEndDate()
            changeData()
        } else if (adapterView != null && adapterView.id == R.id.monthSpinner) {
            selectedMonth = findViewById<Spinner>(R.id.monthSpinner).selectedItemPosition
            println("month......" + findViewById<Spinner>(R.id.monthSpinner).selectedItemPosition)
            getStartAndEndDate()
            changeData()
        }
    }

    /**
     * Re-runs the fetch that matches intentData. Daily requests from here send currentDate, the
     * date last picked in the dialog (today until then).
     */
    private fun changeData() {
        if (intentData == getString(R.string.collection)) {
            getCollection(currentDate!!)
        } else if (intentData == getString(R.string.meter_status)) {
            getMeterStatus(currentDate!!)
        } else if (intentData == getString(R.string.meter_reading)) {
            getMeterReading(currentDate!!)
        } else if (intentData == getString(R.string.customer)) {
            getCustomer(currentDate!!)
        }
    }

    override fun onNothingSelected(adapterView: AdapterView<*>?) {
        TODO("Not yet implemented")
    }

    /**
     * Opens the Nepali date picker at the Nepali form of calendar and caps selection at that same
     * date.
     */
    private fun nepaliCalender() {
        val converter = DateConverter()
        // Calendar.MONTH is 0-based, so 1 is added before conversion. The Nepali month is then
        // passed to the picker as it is, and the listener adds 1 back.
        val today =
            converter.getNepaliDate(calendar!![Calendar.YEAR], calendar!![Calendar.MONTH] + 1, calendar!![Calendar.DATE])
        val minDate = converter.getNepaliDate(calendar)
        val dpd = DatePickerDialog.newInstance(
            nepaliDateListener,
            today.year,
            today.month,
            today.day
        )
        dpd.setVersion(DatePickerDialog.Version.VERSION_1)
        dpd.setMaxDate(minDate)
        dpd.show(supportFragmentManager, "")
    }

    /**
     * Shows the overlay, builds the request body and queues a POST whose reply goes to
     * collectionSummaryResponse.
     */
    private fun getCollection(date: String) {
        findViewById<FrameLayout>(R.id.progressOverlay).visibility = View.VISIBLE
        val postObj = JSONObject()
        try {
            postObj.put("orgId", BuildConfig.ORGANIZATION_ID)
            println("selectedSpinner::: $selectedSpinner")
            // Daily mode sends the given date as both ends. Monthly mode sends the derived range.
            // This method checks for monthly explicitly, so if neither label matched, only orgId
            // would be sent.
            if (selectedSpinner == getString(R.string.daily)) {
                postObj.put("fromDate", date)
                postObj.put("toDate", date)
            } else if (selectedSpinner == getString(R.string.monthly)) {
                postObj.put("fromDate", startDate)
                postObj.put("toDate", endDate)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        println("postObj::: $postObj")
        val url = "https://tariff-api.example/WaterTariffSystem-web/webresources/admin/collectionSummary"
        println("url:: $url")
        val apiRequest = APIRequest(
            this,
            Request.Method.POST,
            url,
            false,
            postObj,
            collectionSummaryResponse,
            activityErrorResponse
        )
        AppUtils.customizeRequest(apiRequest)
        // The request is sent asynchronously. The overlay stays visible until one of the two
        // listeners hides it.
        requestQueue.add<JSONObject>(apiRequest)
    }

    /**
     * Maps each array element to an AdminDashboardDTO through Gson and binds the list. An empty
     * array hides the list and the header and shows the no-data layout instead.
     */
    private fun populateCollectionSummary(collectionSummaryObj: JSONArray) {
        val list = ArrayList<AdminDashboardDTO>()
        if (collectionSummaryObj.length() > 0) {
            var index = 0
            while (index < collectionSummaryObj.length()) {
                val temp = collectionSummaryObj.getJSONObject(index)
                val dashboardDTO = gson.fromJson(temp.toString(), AdminDashboardDTO::class.java)
                list.add(dashboardDTO)
                index++
            }
            // The adapter receives the range the data covers: currentDate twice in daily mode, or
            // startDate and endDate in monthly mode.
            val adapter: AdminDashboardAdapter? = if (selectedSpinner == getString(R.string.daily)) {
                AdminDashboardAdapter(this, list, currentDate, currentDate)
            } else {
                AdminDashboardAdapter(this, list, startDate, endDate)
            }
            findViewById<RecyclerView>(R.id.rVCollectionSummary).adapter = adapter
            // The shared header column is relabelled for each summary type, because all of them
            // reuse the same RecyclerView and header.
            findViewById<TextView>(R.id.tVMode).text = getString(R.string.payment_mode)
            findViewById<RecyclerView>(R.id.rVCollectionSummary).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.lLHeader).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.lLNoData).visibility = View.GONE
        } else {
            findViewById<RecyclerView>(R.id.rVCollectionSummary).visibility = View.GONE
            findViewById<LinearLayout>(R.id.lLHeader).visibility = View.GONE
            findViewById<LinearLayout>(R.id.lLNoData).visibility = View.VISIBLE
        }
    }

    /**
     * Same request shape as getCollection, posted to the meter status endpoint. Any mode other
     * than daily sends the monthly range here.
     */
    private fun getMeterStatus(date: String) {
        findViewById<FrameLayout>(R.id.progressOverlay).visibility = View.VISIBLE
        val postObj = JSONObject()
        try {
            postObj.put("orgId", BuildConfig.ORGANIZATION_ID)
            if (selectedSpinner == getString(R.string.daily)) {
                postObj.put("fromDate", date)
                postObj.put("toDate", date)
            } else {
                postObj.put("fromDate", startDate)
                postObj.put("toDate", endDate)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        println("postObj::: $postObj")
        val url = "https://tariff-api.example/WaterTariffSystem-web/webresources/admin/meterStatusSummary"
        println("url:: $url")
        val apiRequest = APIRequest(
            this,
            Request.Method.POST,
            url,
            false,
            postObj,
            meterStatusResponse,
            activityErrorResponse
        )
        AppUtils.customizeRequest(apiRequest)
        requestQueue.add<JSONObject>(apiRequest)
    }


    /**
     * Same binding flow as populateCollectionSummary, using MeterReadingStatusDTO items and the
     * status_type header label.
     */
    private fun populateMeterStatusSummary(statusSummaryObj: JSONArray) {
        val list = ArrayList<MeterReadingStatusDTO>()
        if (statusSummaryObj.length() > 0) {
            var index = 0
            while (index < statusSummaryObj.length()) {
                val temp = statusSummaryObj.getJSONObject(index)
                val dashboardDTO = gson.fromJson(temp.toString(), MeterReadingStatusDTO::class.java)
                list.add(dashboardDTO)
                index++
            }
            val adapter: MeterReadingStatusAdapter? = if (selectedSpinner == getString(R.string.daily)) {
                MeterReadingStatusAdapter(this, list, currentDate, currentDate)
            } else {
                MeterReadingStatusAdapter(this, list, startDate, endDate)
            }
            findViewById<RecyclerView>(R.id.rVCollectionSummary).adapter = adapter
            findViewById<TextView>(R.id.tVMode).text = getString(R.string.status_type)
            findViewById<RecyclerView>(R.id.rVCollectionSummary).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.lLHeader).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.lLNoData).visibility = View.GONE
        } else {
            findViewById<RecyclerView>(R.id.rVCollectionSummary).visibility = View.GONE
            findViewById<LinearLayout>(R.id.lLHeader).visibility = View.GONE
            findViewById<LinearLayout>(R.id.lLNoData).visibility = View.VISIBLE
        }
    }

    /**
     * Builds the same fromDate and toDate body as the other get* methods and prints it.
     */
    private fun getMeterReading(date: String) {
        findViewById<FrameLayout>(R.id.progressOverlay).visibility = View.VISIBLE
        val postObj = JSONObject()
        try {
            postObj.put("orgId", BuildConfig.ORGANIZATION_ID)
            println("spinner::: $selectedSpinner")
            if (selectedSpinner == getString(R.string.daily)) {
                postObj.put("fromDate", date)
                postObj.put("toDate", date)
            } else {
                println("else..........")
                postObj.put("fromDate", startDate)
                postObj.put("toDate", endDate)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        println("postObj::: $postObj")
    }

    /**
     * Same request shape as getMeterStatus, posted to the customer summary endpoint and answered
     * through customerResponse.
     */
    private fun getCustomer(date: String) {
        findViewById<FrameLayout>(R.id.progressOverlay).visibility = View.VISIBLE
        val postObj = JSONObject()
        try {
            postObj.put("orgId", BuildConfig.ORGANIZATION_ID)
            if (selectedSpinner == getString(R.string.daily)) {
                postObj.put("fromDate", date)
                postObj.put("toDate", date)
            } else {
                postObj.put("fromDate", startDate)
                postObj.put("toDate", endDate)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        println("postObj::: $postObj")
        val url = "https://tariff-api.example/WaterTariffSystem-web/webresources/admin/customerSummary"
        println("url:: $url")
        val apiRequest = APIRequest(
            this,
            Request.Method.POST,
            url,
            false,
            postObj,
            customerResponse,
            activityErrorResponse
        )
        AppUtils.customizeRequest(apiRequest)
        requestQueue.add<JSONObject>(apiRequest)
    }


    /**
     * Same binding flow as the other populate methods, using CustomerSummaryDTO items and the
     * generic label header.
     */
    private fun populateCustomerSummary(customerSummaryObj: JSONArray) {
        val list = ArrayList<CustomerSummaryDTO>()
        if (customerSummaryObj.length() > 0) {
            var index = 0
            while (index < customerSummaryObj.length()) {
                val temp = customerSummaryObj.getJSONObject(index)
                val dashboardDTO = gson.fromJson(temp.toString(), CustomerSummaryDTO::class.java)
                list.add(dashboardDTO)
                index++
            }
            val adapter: CustomerSummaryAdapter? = if (selectedSpinner == getString(R.string.daily)) {
                CustomerSummaryAdapter(this, list, currentDate, currentDate)
            } else {
                CustomerSummaryAdapter(this, list, startDate, endDate)
            }
            findViewById<RecyclerView>(R.id.rVCollectionSummary).adapter = adapter
            findViewById<TextView>(R.id.tVMode).text = getString(R.string.label)
            findViewById<RecyclerView>(R.id.rVCollectionSummary).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.lLHeader).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.lLNoData).visibility = View.GONE
        } else {
            findViewById<RecyclerView>(R.id.rVCollectionSummary).visibility = View.GONE
            findViewById<LinearLayout>(R.id.lLHeader).visibility = View.GONE
            findViewById<LinearLayout>(R.id.lLNoData).visibility = View.VISIBLE
        }
    }


}
