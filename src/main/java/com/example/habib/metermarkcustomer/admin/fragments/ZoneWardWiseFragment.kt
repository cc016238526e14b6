/*
 * Loads and lists the outstanding-amount summary for zones or wards and lets the user change the
 * report date with a Nepali calendar. The fragment reads its tab name from its arguments, and that
 * name picks the labels and the zoneWiseSummary flag sent to the server. When the view is created,
 * init must run first because it sets the date format, calendars and preferences the other steps
 * dereference. Next it stores the fiscal-year bounds in preferences, shows today's Nepali date and
 * posts a request for today. Picking a date posts the same request again, and both responses go
 * through one listener that fills the RecyclerView.
 */
package com.example.habib.metermarkcustomer.admin.fragments

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.example.habib.metermarkcustomer.BuildConfig
import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.admin.adapters.ZoneWardAdapter
import com.example.habib.metermarkcustomer.admin.modelClass.ZoneWardDTO
import com.example.habib.metermarkcustomer.appUtils.APIRequest
import com.example.habib.metermarkcustomer.appUtils.AppUtils
import com.example.habib.metermarkcustomer.appUtils.DateConvertorClass
import com.example.habib.metermarkcustomer.appUtils.DateUtil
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
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ZoneWardWiseFragment : Fragment() {
    private lateinit var requestQueue: RequestQueue
    private lateinit var sharedPreferences: SharedPreferences

    private lateinit var gson:Gson
    /**
     * Replaced with a new adapter on every successful, non-empty response.
     */
    var adapter: ZoneWardAdapter? = null

    /**
     * Both fields hold the same argument: tabName is compared with the zone_wise string, and
     * displayName becomes the title and is passed to the adapter.
     */
    private var tabName:String? = null
    private var displayName:String? = null
    private val itemTabsName: String = "itemTabsName"

    /**
     * This is an instance method, so callers need some existing instance to build a configured
     * fragment; the tab name travels in the arguments Bundle under the itemTabsName key.
     */
    fun newInstance(tabName: String): ZoneWardWiseFragment {
        val fragment = ZoneWardWiseFragment()
        val bundle = Bundle()
        bundle.putString(itemTabsName, tabName)
        fragment.arguments = bundle
        return fragment
    }

    /**
     * Arguments are restored when the fragment is recreated, so reading them here keeps the tab
     * name after recreation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            tabName = requireArguments().getString(itemTabsName)
            displayName = requireArguments().getString(itemTabsName)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.layout_zone_ward_details, container, false)
    }

    @SuppressLint("SetTextI18n", "SimpleDateFormat", "CutPasteId")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
        getStartAndEndDate()
        checkAndSetDate(Date())
        fetchReports()
        dateListener()
    }

    @SuppressLint("SimpleDateFormat")
    private fun init() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        requestQueue = Volley.newRequestQueue(context)
        gson= Gson()
        // The comparison is case-sensitive, and any other value, null included, gets the ward
        // label.
        if (tabName.equals(getString(R.string.zone_wise), ignoreCase = false)) {
            requireView().findViewById<TextView>(R.id.tVDisplayName).text = getString(R.string.zone)
        } else {
            requireView().findViewById<TextView>(R.id.tVDisplayName).text = getString(R.string.ward)
        }
        requireView().findViewById<RecyclerView>(R.id.rVZoneWardDetails).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<TextView>(R.id.tVTitle).text = displayName
        // One pattern serves both the request fromDate and the parsing of the stored fiscal-year
        // bounds; later code reads df with !!, so it must be set before they run.
        df = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        // calendar is captured once here, so "today" for the picker means the moment the view was
        // created.
        calendar = Calendar.getInstance()
        calendarTemp1 = Calendar.getInstance()
        calendarTemp2 = Calendar.getInstance()
    }

    /**
     * Built with the fragment, so it is ready before onViewCreated calls getStartAndEndDate.
     */
    private val dateConvertorClass = DateConvertorClass()

    // Stores the current Nepali fiscal year's start and end as English dates
    @SuppressLint("SimpleDateFormat", "SetTextI18n")
    private fun getStartAndEndDate() {
        try {
            val today: Date = Calendar.getInstance().time
            val sdf = SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault())
            // Formatting and then parsing back drops the time of day, leaving only the calendar
            // date.
            val currentDate = sdf.parse(sdf.format(today))
            val currentYear = dateConvertorClass.getNepaliYear(currentDate)
            // the fiscal year begins on 1 Shrawan: before it, the current one began in the previous year
            val fyYear = (if (dateConvertorClass.currentNepaliMonth() < 4) currentYear - 1 else currentYear).toString()

            // The month argument is 1-based here, while the result's month is 0-based, hence the
            // +1 below.
            val engDate = DateConverter().getEnglishDate(fyYear.toInt(), 4, 1)
            // Fields are not zero-padded, for example "2023-7-17"; nepaliCalender later parses
            // this with df.
            val fyStartDate = engDate.year.toString() + "-" + (engDate.month + 1).toString() + "-" + engDate.day.toString()

            // Entry 3 of the array for the next Nepali year is used as the last day of month 3. If
            // that year is not a key in the map, the !! throws a NullPointerException, which the
            // ParseException catch does not handle.
            val nepaliDays = dateConvertorClass.nepaliMap[(fyYear.toInt() + 1)]
            val fyLastDay = nepaliDays!![3]

            val engEndDate =
                DateConverter().getEnglishDate((fyYear.toInt() + 1), 3, fyLastDay)
            val fyEndDate = engEndDate.year.toString() + "-" + (engEndDate.month + 1).toString() + "-" + engEndDate.day.toString()

            // Persisted so that nepaliCalender can read the bounds back when the date view is
            // tapped.
            sharedPreferences.edit().putString("fyStartDate", fyStartDate).apply()
            sharedPreferences.edit().putString("fyEndDate", fyEndDate).apply()
        } catch (e: ParseException) {
            e.printStackTrace()
        }

    }
    @SuppressLint("SetTextI18n", "SimpleDateFormat")
    private fun checkAndSetDate(currentDate: Date) {
        val cal = Calendar.getInstance()
        cal.time = currentDate
        val converter = DateConverter()
        val nepaliDate = converter.getNepaliDate(cal)
        val formatter = DecimalFormat("00")
        // Nepali months are 0-based here, so month 2 becomes "03"; days below 10 are padded the
        // same way.
        val todayMonth = if ((nepaliDate.month + 1) < 10)
            formatter.format(nepaliDate.month + 1)
        else
            (nepaliDate.month + 1).toString()
        val todayDay = if (nepaliDate.day < 10)
            formatter.format(nepaliDate.day)
        else
            nepaliDate.day.toString()
        todayDate = nepaliDate.year.toString() + "-" + todayMonth + "-" + todayDay
        val displayDate = nepaliDate.day.toString() + " " +
                DateUtil.getNepaliMonth((nepaliDate.month + 1)) + " " + nepaliDate.year.toString()
        requireView().findViewById<TextView>(R.id.tVTodayDate).text = displayDate
        // This overwrites the Nepali string built above, so todayDate ends up in English
        // yyyy-MM-dd form.
        todayDate = df!!.format(currentDate)
    }

    private var todayDate = ""
    /**
     * Always requests data for the current moment, not for any date picked earlier.
     */
    private fun fetchReports() {
        // The overlay stays visible until a response or error listener hides it.
        requireView().findViewById<FrameLayout>(R.id.progressOverlay).visibility = View.VISIBLE

        val postObject = JSONObject()
        try {
            // The two branches differ only in the zoneWiseSummary flag: true for the zone tab and
            // false for every other tab.
            if (tabName.equals(getString(R.string.zone_wise), ignoreCase = false)) {
                postObject.put("orgId", BuildConfig.ORGANIZATION_ID)
                postObject.put(
                    "fromDate",
                    df!!.format(Calendar.getInstance().time)
                )
                postObject.put("zoneWiseSummary", true)
            } else {
                postObject.put("orgId", BuildConfig.ORGANIZATION_ID)
                postObject.put(
                    "fromDate",
                    df!!.format(Calendar.getInstance().time)
                )
                postObject.put("zoneWiseSummary", false)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        println("postObj::: $postObject")
        println("url:: " + "https://billing.example/WaterTariffSystem-web/webresources/admin/outstandingSummaryZoneWard")

        val request = context?.let {
            APIRequest(it,
                Request.Method.POST,
                "https://billing.example/WaterTariffSystem-web/webresources/admin/outstandingSummaryZoneWard",
                false,
                postObject,
                reportResponse,
                activityErrorResponse
            )
        }
        if (request != null) {
            AppUtils.customizeRequest(request)
        }
        requestQueue.add(request)
    }

    /**
     * Shared by fetchReports and fetchReportsOnDateSelected, so whichever response arrives last
     * decides what the list shows.
     */
    private val reportResponse =
        Response.Listener { response: JSONObject ->
            println("response:: $response")
            view ?: return@Listener // the view is gone once the user has left
            requireView().findViewById<FrameLayout>(R.id.progressOverlay).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.lLDashboardFragment).visibility = View.VISIBLE
            try {
                // Only successCode 1 counts as success, and any other code shows the server's
                // message. A missing key throws a JSONException, which is only printed, with the
                // overlay already hidden.
                val success = response.getInt("successCode")
                if (success == 1) {
                    val outstandingSummaryList = response.getJSONArray("outstandingSummaryList")
                    populateDetails(outstandingSummaryList)
                } else {
                    AppUtils.showAlertBox(context, "Error!", response.getString("message"))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

    /**
     * Each array element is turned into a ZoneWardDTO by passing its JSON text through Gson. A
     * non-empty list swaps in a new adapter and shows the scroll area, and an empty array shows
     * the no-data panel instead.
     */
    @Throws(JSONException::class)
    private fun populateDetails(outstandingSummaryList: JSONArray) {
        val zoneWardModelList = ArrayList<ZoneWardDTO>()
        if (outstandingSummaryList.length() > 0) {

            val count = outstandingSummaryList.length()
            for (i in 0 until count) {
                val zoneWardObject = outstandingSummaryList.getJSONObject(i)
                val zoneWard: ZoneWardDTO = gson.fromJson(zoneWardObject.toString(), ZoneWardDTO::class.java)
                zoneWardModelList.add(zoneWard)

            }
            // If displayName or the context is null, the adapter is null and the RecyclerView is
            // left with no adapter.
            adapter = displayName?.let { context?.let { ctx ->
                ZoneWardAdapter(ctx,zoneWardModelList, it)
            } }
            requireView().findViewById<RecyclerView>(R.id.rVZoneWardDetails).adapter = adapter
            requireView().findViewById<HorizontalScrollView>(R.id.scrollMain).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.lLNoData).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.progressOverlay).visibility = View.GONE
        } else {
            requireView().findViewById<FrameLayout>(R.id.progressOverlay).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.lLNoData).visibility = View.VISIBLE
            requireView().findViewById<HorizontalScrollView>(R.id.scrollMain).visibility = View.GONE
        }
    }

    /**
     * On a network or parse failure only the overlay is hidden and the stack trace printed; no
     * message is shown.
     */
    private val activityErrorResponse =
        Response.ErrorListener {
            view ?: return@ErrorListener
            requireView().findViewById<FrameLayout>(R.id.progressOverlay).visibility = View.GONE
            it.printStackTrace()
        }

    /**
     * The isSelected flag marks that the picker result belongs to this date view, and
     * nepaliDateListener checks it before acting.
     */
    private fun dateListener() {
        requireView().findViewById<TextView>(R.id.tVTodayDate).setOnClickListener {
            requireView().findViewById<TextView>(R.id.tVTodayDate).isSelected = true
            nepaliCalender()

        }

    }

    private var calendar: Calendar? = null
    /**
     * calendarTemp1 holds the English equivalent of the last picked date, while calendarTemp2 is
     * set on every pick.
     */
    private var calendarTemp1: Calendar? = null
    private var calendarTemp2: Calendar? = null
    private var df: DateFormat? = null

    private val nepaliDateListener =
        DatePickerDialog.OnDateSetListener { dialog, selectedYear, selectedMonth, selectedDay ->
            val monthFormatted = selectedMonth + 1
            val formatter = DecimalFormat("00")
            val selectedMonthStr: String
            selectedMonthStr = if (monthFormatted < 10)
                formatter.format(monthFormatted)
            else
                monthFormatted.toString()
            val selectedDayStr: String
            selectedDayStr = if (selectedDay < 10)
                formatter.format(selectedDay)
            else
                selectedDay.toString()
            // Zero padding keeps the string in the fixed yyyy-MM-dd shape that
            // fetchReportsOnDateSelected slices by position.
            val nepaliDate = ("$selectedYear-$selectedMonthStr-$selectedDayStr")
            val convertedDate =
                DateConverter().getEnglishDate(selectedYear, selectedMonthStr.toInt(), selectedDayStr.toInt())
            // Calendar.set takes a 0-based month, which matches convertedDate.month.
            calendarTemp2!!.set(convertedDate.year, convertedDate.month, convertedDate.day)
            if (requireView().findViewById<TextView>(R.id.tVTodayDate).isSelected) {
                val todayMonthStr = DateUtil.getNepaliMonth((selectedMonth + 1))
                requireView().findViewById<TextView>(R.id.tVTodayDate).text = "$selectedDay $todayMonthStr $selectedYear"
                todayDate = nepaliDate
                fetchReportsOnDateSelected(nepaliDate)
                // This sets the same value that fetchReportsOnDateSelected already gave
                // calendarTemp1.
                calendarTemp1!!.set(convertedDate.year, convertedDate.month, convertedDate.day)
            }
        }

    @SuppressLint("SimpleDateFormat")
    private fun nepaliCalender() {
        val converter = DateConverter()
        // The "" default makes the !! pass even when nothing is stored yet.
        val fyStartDate = sharedPreferences.getString("fyStartDate", "")!!
        val fyEndDate = sharedPreferences.getString("fyEndDate", "")!!
        println("clicked:::: $fyStartDate --- $fyEndDate")
        var fyStart: Date? = null
        var fyEnd: Date? = null
        try {
            // If parsing fails, fyStart stays null, and assigning null to Calendar.time below
            // throws a NullPointerException.
            fyStart = df!!.parse(fyStartDate)
            fyEnd = df!!.parse(fyEndDate)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        val fyStartCalendar = Calendar.getInstance()
        fyStartCalendar.time = fyStart
        val fyEndCalendar = Calendar.getInstance()
        fyEndCalendar.time = fyEnd
        val currentYear = calendar!![Calendar.YEAR]
        val todayMonth = calendar!![Calendar.MONTH] + 1
        val todayDay = calendar!![Calendar.DAY_OF_MONTH]
        // This conversion takes a 1-based English month, hence the +1 on Calendar.MONTH.
        val todayNepali = converter.getNepaliDate(currentYear, todayMonth, todayDay)
        val startDateNepali = converter.getNepaliDate(fyStartCalendar)
        // The upper bound comes from calendar, so days after the day the view was created cannot
        // be picked.
        val endDateNepali = converter.getNepaliDate(calendar)
        val dpd = DatePickerDialog.newInstance(
            nepaliDateListener,
            todayNepali.year, // value of current year in nepali
            todayNepali.month, // value of current month in nepali
            todayNepali.day
        ) // value of current day in nepali

        // The maximum date is set before the minimum, and the dialog is shown in the child
        // fragment manager.
        dpd.version = DatePickerDialog.Version.VERSION_1
        dpd.maxDate = endDateNepali
        dpd.minDate = startDateNepali
        dpd.show(childFragmentManager, "")
    }

    /**
     * Expects the padded Nepali "yyyy-MM-dd" string from the picker, turns it back into an English
     * date, and posts the same request as fetchReports for that date.
     */
    private fun fetchReportsOnDateSelected(date: String) {
        requireView().findViewById<FrameLayout>(R.id.progressOverlay).visibility = View.VISIBLE
        // Slices by position: for "2080-04-15" this gives year 2080, month 4 and day 15.
        val selectedYear = date.substring(0, 4)
        val selectedMonth = date.substring(5, 7)
        val selectedDay = date.substring(8, 10)
        val year = selectedYear.toInt()
        val month = selectedMonth.toInt()
        val day = selectedDay.toInt()
        val englishDate = DateConverter().getEnglishDate(year, month, day)
        // The English date goes into calendarTemp1 and is then formatted with df as the request's
        // fromDate.
        calendarTemp1!!.set(englishDate.year, englishDate.month, englishDate.day)
        val fromDate = df!!.format(calendarTemp1!!.time)

        val postObject = JSONObject()
        try {
            if (tabName.equals(getString(R.string.zone_wise), ignoreCase = false)) {
                postObject.put("orgId", BuildConfig.ORGANIZATION_ID)
                postObject.put("fromDate", fromDate)
                postObject.put("zoneWiseSummary", true)
            } else {
                postObject.put("orgId", BuildConfig.ORGANIZATION_ID)
                postObject.put("fromDate", fromDate)
                postObject.put("zoneWiseSummary", false)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        println("postObj::: $postObject")
        println("url:: " + "https://billing.example/WaterTariffSystem-web/webresources/admin/outstandingSummaryZoneWard")

        val request = context?.let {
            APIRequest(
                it, Request.Method.POST,
                "https://billing.example/WaterTariffSystem-web/webresources/admin/outstandingSummaryZoneWard", false,
                postObject, reportResponse, activityErrorResponse
            )
        }
        if (request != null) {
            AppUtils.customizeRequest(request)
        }
        requestQueue.add(request)
    }

}
