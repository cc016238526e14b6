/*
 * Shows a stock detail summary list fetched from a server for a date range, letting the user pick
 * the range as the converter's Nepali dates while the server receives Gregorian dates. On create
 * it converts today to a Nepali yyyy-MM-dd string for both date labels and requests today's
 * report. Later, the picker listener writes the chosen date into whichever label is selected, and
 * the load button converts both labels back to Gregorian before posting again. Each non-empty
 * response replaces the adapter, which the search field filters as its text changes.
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
import com.example.habib.metermarkcustomer.admin.adapters.StockDetailSummaryAdapter
import com.example.habib.metermarkcustomer.admin.modelClass.StockDetailSummaryDTO
import com.example.habib.metermarkcustomer.appUtils.APIRequest
import com.example.habib.metermarkcustomer.appUtils.AppUtils
import com.google.gson.Gson
import com.rensavik.dateconverter.DateConverter
import com.rensavik.dateconverter.DatePicker.DatePickerDialog
import java.text.DateFormat
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.android.synthetic.main.activity_stock_detail_summary.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Handles clicks for the search icon, both date containers and the load button through onClick.
 */
class StockDetailSummaryActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var requestQueue: RequestQueue
    private lateinit var gson: Gson
    private var adapter: StockDetailSummaryAdapter? = null

    /**
     * Captured once in init and only read afterwards, so it fixes both the picker's starting date
     * and its max date to the moment the screen was set up.
     */
    private var calendar: Calendar? = null
    /**
     * Scratch calendars whose year, month and day are overwritten with converted Gregorian dates
     * before formatting; their time of day stays from init, and df drops it.
     */
    private var calendarTemp1: Calendar? = null
    private var calendarTemp2: Calendar? = null
    /**
     * Pattern yyyy-MM-dd with an English locale, used both to format Gregorian dates for the
     * server and to parse the Nepali label strings for ordering.
     */
    var df: DateFormat? = null
    /**
     * Today's date as the converter's Nepali yyyy-MM-dd string, shown in both labels at start.
     */
    private var todayDate: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stock_detail_summary)
        initToolbar()
        // init must run first, because getAndSetDate dereferences df and enqueues on requestQueue,
        // both created in init.
        init()
        getAndSetDate(Date())
    }

    private fun initToolbar() {
        tVToolbarTitle.text = this.resources.getString(R.string.stock_detail_summary)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
    }

    /**
     * The home arrow first closes an open search field and navigates back only when the field is
     * hidden; every item is reported as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            if (eTSearch.visibility == View.VISIBLE) {
                eTSearch.visibility = View.GONE
                tVToolbarTitle.visibility = View.VISIBLE
            } else {
                onBackPressed()
            }
        }
        return true
    }

    private fun init(){
        requestQueue = Volley.newRequestQueue(this@StockDetailSummaryActivity)
        gson = Gson()
        df = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        calendar = Calendar.getInstance()
        calendarTemp1 = Calendar.getInstance()
        calendarTemp2 = Calendar.getInstance()
        rVStockDetails.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        eTSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(char: CharSequence, start: Int, before: Int, count: Int) {
                // Before the first load that returns rows, adapter is null and typed text is
                // ignored; after that, each change re-filters the current list.
                if (adapter != null) {
                    adapter!!.filter.filter(char.toString())
                }
            }
        })
        iVSearch.setOnClickListener(this)
        lLDateFrom.setOnClickListener(this)
        lLDateTo.setOnClickListener(this)
        btnLoad.setOnClickListener(this)
    }

    private fun getAndSetDate(date: Date){
        println("date::: $date")
        val cal = Calendar.getInstance()

        cal.time = date
        val converter = DateConverter()
        val nepaliDate = converter.getNepaliDate(cal)
        val decimalFormat = DecimalFormat("00")
        // The converter's month is treated as zero-based; e.g. a converted month of 2 and day 5
        // give month 3, then "03" and "05".
        var month = nepaliDate.month + 1
        var day = nepaliDate.day

        // Padding single digits gives every part a fixed width, which checkAndCallAPI relies on
        // when slicing the label text.
        val monthStr = if(month < 10) decimalFormat.format(month) else month.toString()
        val dayStr = if(day < 10) decimalFormat.format(day) else day.toString()

        todayDate = "${nepaliDate.year}-$monthStr-$dayStr"
        println("finalDate:::: $todayDate")
        //set date in timeFrom and timeTo
        tVDateFrom.text = todayDate
        tVDateTo.text = todayDate
        //hit the server
        getStockSummaryReport(df!!.format(date), df!!.format(date))
    }

    /**
     * Posts orgId and two Gregorian dates; a successCode of 1 passes outstandingSummaryList to
     * populateStockDetailSummary, any other code shows the server message, and a network error
     * only hides the overlay.
     */
    private fun getStockSummaryReport(fromDate: String, toDate: String) {
        val postObj = JSONObject()
        try {
            postObj.put("orgId", BuildConfig.ORGANIZATION_ID)
            postObj.put("fromDate", fromDate)
            postObj.put("toDate", toDate)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        println("postObj::: $postObj")
        val url = "https://api.example/WaterTariffSystem-web/webresources/admin/stockDetailSummary"
        println("url:: $url")
        progressOverlay.visibility = View.VISIBLE
        val request = APIRequest(this, Request.Method.POST, url, false, postObj,
                Response.Listener<JSONObject> { response ->
                    println("response:: $response")
                    // The overlay is hidden before parsing, so a body missing successCode still
                    // clears it; the JSONException is only printed.
                    progressOverlay.visibility = View.GONE
                    try {
                        val successCode = response.getInt("successCode")
                        if (successCode == 1) {
                            val stockDetailsJSONArray = response.getJSONArray("outstandingSummaryList")
                            populateStockDetailSummary(stockDetailsJSONArray)
                        } else {
                            AppUtils.showAlertBox(this, "Error!", response.getString("message"))
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener {
                    progressOverlay.visibility = View.GONE
                    it.printStackTrace()
                }
        )
        AppUtils.customizeRequest(request)
        requestQueue.add(request)
    }

    /**
     * Each non-empty result gets a new adapter holding the full list, replacing the one the search
     * field filters.
     */
    private fun populateStockDetailSummary(jsonArray: JSONArray) {
        val lst = ArrayList<StockDetailSummaryDTO>()
        if (jsonArray.length() > 0) {
            for (i in 0 until jsonArray.length()) {
                val jsonobject = jsonArray.getJSONObject(i)
                val stocksummaryDTO = gson.fromJson(jsonobject.toString(), StockDetailSummaryDTO::class.java)
                lst.add(stocksummaryDTO)
            }
            adapter = StockDetailSummaryAdapter(this, lst)
            rVStockDetails.adapter = adapter

            //update ui
            lLNoData.visibility = View.GONE
            lLDashboardFragment.visibility = View.VISIBLE
        } else {
            //update ui
            lLNoData.visibility = View.VISIBLE
            lLDashboardFragment.visibility = View.GONE
        }
        progressOverlay.visibility = View.GONE
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.diyalotech.ratnanagarkhanepani.R.id.iVSearch    ->  {
                // The search field and the toolbar title swap visibility, so only one of them
                // shows at a time.
                if (eTSearch.visibility == View.VISIBLE) {
                    eTSearch.visibility = View.GONE
                    tVToolbarTitle.visibility = View.VISIBLE
                } else {
                    eTSearch.visibility = View.VISIBLE
                    tVToolbarTitle.visibility = View.GONE
                }
            }
            com.diyalotech.ratnanagarkhanepani.R.id.lLDateFrom  ->  {
                // Only the tapped container ends up selected; nepaliDateListener later checks the
                // labels' selected state to decide which text to replace.
                lLDateFrom.isSelected = true
                lLDateTo.isSelected = false
                nepaliCalender()
            }
            com.diyalotech.ratnanagarkhanepani.R.id.lLDateTo    ->  {
                lLDateFrom.isSelected = false
                lLDateTo.isSelected = true
                nepaliCalender()
            }
            com.diyalotech.ratnanagarkhanepani.R.id.btnLoad     ->  checkAndCallAPI()
        }
    }

    /**
     * Converts the init-time calendar twice: once from year, one-based month and day to seed the
     * picker, and once from the Calendar itself to cap the selectable dates.
     */
    private fun nepaliCalender(){
        val converter = DateConverter()
        val year = calendar!![Calendar.YEAR]
        // Calendar.MONTH is zero-based, hence the +1 for the year-month-day overload.
        val month = calendar!![Calendar.MONTH] + 1
        val day = calendar!![Calendar.DAY_OF_MONTH]
        val nepaliDate = converter.getNepaliDate(year, month, day)
        val nepaliTodayDate = converter.getNepaliDate(calendar)

        val datePickerDialog = DatePickerDialog.newInstance(nepaliDateListener, nepaliDate.year, nepaliDate.month, nepaliDate.day)
        datePickerDialog.setVersion(DatePickerDialog.Version.VERSION_1) //set date picker version
        datePickerDialog.setMaxDate(nepaliTodayDate) //set max date
        datePickerDialog.show(supportFragmentManager, "")
    }

    /**
     * The picker's month is zero-based; e.g. year 2080, selectedMonth 0 and day 7 give month 1, so
     * the label reads "2080-01-07".
     */
    private val nepaliDateListener = DatePickerDialog.OnDateSetListener { view, selectedYear, selectedMonth, selectedDay ->
        val month = selectedMonth+1
        val decimalFormat = DecimalFormat("00")

        val monthStr = if(month < 10) decimalFormat.format(month) else month.toString() // 2 -> 02
        val dayStr = if(selectedDay < 10) decimalFormat.format(selectedDay) else selectedDay.toString() // 2 -> 02  else 11

        val selectedDate  = "$selectedYear-$monthStr-$dayStr" //for actual display to user
        val converter = DateConverter()
        val engDate = converter.getEnglishDate(selectedYear, monthStr.toInt(), dayStr.toInt())
        // engDate.month goes straight into Calendar.set, whose month is zero-based, matching the
        // +1 added only in the log line below.
        calendarTemp1!![engDate.year, engDate.month] = engDate.day

        println("selectedEngDate::: "+engDate.year.toString() + "-"+ (engDate.month+1) + "-" + engDate.day)

        // The two checks are independent; if neither label is selected, the chosen date is not
        // shown anywhere.
        if(tVDateFrom.isSelected){
            tVDateFrom.text = selectedDate
        }

        if(tVDateTo.isSelected){
            tVDateTo.text = selectedDate
        }
    }

    /**
     * Validates the two Nepali labels, converts each to a Gregorian string, and only then requests
     * the report.
     */
    private fun checkAndCallAPI(){
        progressOverlay.visibility = View.VISIBLE
        val fromDate = tVDateFrom.text.toString()
        val toDate = tVDateTo.text.toString()
        var date = fromDate
        var monthPart = ""
        var convertedFromDate: Date? = null
        var convertedToDate: Date? = null

        // R.string.date is the placeholder an unset label holds; either label left at it stops the
        // load with an alert.
        if (date == getString(R.string.date) || toDate == getString(R.string.date)) {
            progressOverlay.visibility = View.GONE
            AppUtils.showAlertBox(this, getString(R.string.error), getString(R.string.select_date))
        } else {
            try {
                // The Nepali strings are parsed with df only so the two can be compared; the
                // parsed values are never sent.
                convertedFromDate = df!!.parse(fromDate)
                convertedToDate = df!!.parse(toDate)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            val fromCal = Calendar.getInstance()
            fromCal.time = convertedFromDate
            val toCal = Calendar.getInstance()
            toCal.time = convertedToDate

            // A from-date later than the to-date resets the to-label to the placeholder, forcing a
            // new pick.
            if (fromCal.after(toCal)) {
                progressOverlay.visibility = View.GONE
                AppUtils.showAlertBox(this, getString(R.string.error), getString(R.string.earlier_from_section))
                tVDateTo.text = getString(R.string.date)
            } else {
                // The fixed offsets 0-4, 5-7 and 8-10 depend on the zero-padded layout; e.g.
                // "2080-03-15" yields year 2080, month 3 and day 15 for getEnglishDate.
                date = fromDate.substring(0, 4)
                val fromYear = Integer.parseInt(date)
                monthPart = fromDate.substring(5, 7)
                val fromMonth = Integer.parseInt(monthPart)
                val dayPart = fromDate.substring(8, 10)
                val fromDay = Integer.parseInt(dayPart)
                val converter = DateConverter()
                val fromEngDate = converter.getEnglishDate(fromYear, fromMonth, fromDay)
                if (calendarTemp1 != null) {
                    // Only year, month and day are set; df then formats this calendar into the
                    // Gregorian fromDate.
                    calendarTemp1!![fromEngDate.year, fromEngDate.month] = fromEngDate.day
                }
                val dateFrom = df!!.format(calendarTemp1?.time)
                println()

                println("toDate:: $toDate")
                // The to-label goes through the same slicing and conversion, stored in
                // calendarTemp2.
                var yearPart = toDate.substring(0, 4)
                monthPart = toDate.substring(5, 7)
                date = toDate.substring(8, 10)
                val toYear = Integer.parseInt(yearPart)
                val toMonth = Integer.parseInt(monthPart)
                val toDay = Integer.parseInt(date)
                val toDateConverter = DateConverter()
                val toEngDate = toDateConverter.getEnglishDate(toYear, toMonth, toDay)
                if (calendarTemp2 != null) {
                    calendarTemp2!![toEngDate.year, toEngDate.month] = toEngDate.day
                }
                val dateTo = df!!.format(calendarTemp2?.time)
                println("dateTo1:: $dateTo")

                if (dateFrom.equals(getString(R.string.date)) || dateTo.equals(getString(R.string.date))) {
                    progressOverlay.visibility = View.GONE
                    AppUtils.showAlertBox(this, getString(R.string.error), getString(R.string.select_date))
                } else {
                    // The overlay shown at the start stays visible until the response or error
                    // listener in getStockSummaryReport hides it.
                    getStockSummaryReport(dateFrom, dateTo)
                }
            }
        }
    }
}
