/*
 * Runs the customer home screen: it applies the saved language, loads a monthly chart of amount
 * and consumption plus the billing statement from the web service through one Volley queue, and
 * routes drawer items and dashboard taps to other screens. Each request is an APIRequest passed
 * through AppUtils.customizeRequest, and its listener fills views and fields on this activity. The
 * billing response sets totalDueAmount and the dues-cleared label, and the statement dialog and
 * payment flow later read those two values. Payment goes through the eSewa SDK activity, and its
 * result triggers a server payment call that reloads the statement on success.
 */
package com.example.habib.metermarkcustomer.activities

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.ListView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.preference.PreferenceManager
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.esewa.android.sdk.payment.ESewaConfiguration
import com.esewa.android.sdk.payment.ESewaPayment
import com.esewa.android.sdk.payment.ESewaPaymentActivity
import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.activities.aboutsalient.AboutUsActivity
import com.example.habib.metermarkcustomer.activities.contact.ContactDialogFragment
import com.example.habib.metermarkcustomer.activities.customer.ComplaintActivity
import com.example.habib.metermarkcustomer.activities.customer.NotificationActivity
import com.example.habib.metermarkcustomer.activities.customer.StatementReadingsActivity
import com.example.habib.metermarkcustomer.activities.login.LoginActivity
import com.example.habib.metermarkcustomer.activities.members.BoardMemberActivity
import com.example.habib.metermarkcustomer.activities.news.NewsActivity
import com.example.habib.metermarkcustomer.activities.tariff.WaterTariffActivity
import com.example.habib.metermarkcustomer.activities.upload.MeterReadingUploadActivity
import com.example.habib.metermarkcustomer.adapters.BillingStatementAdapter
import com.example.habib.metermarkcustomer.appUtils.APIRequest
import com.example.habib.metermarkcustomer.appUtils.AppUtils
import com.example.habib.metermarkcustomer.appUtils.MyMarkerView
import com.example.habib.metermarkcustomer.dto.BillingStatementDTO
import com.example.habib.metermarkcustomer.dto.StatementBean
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.rensavik.dateconverter.DateConverter
import com.squareup.picasso.Picasso
import java.util.Calendar
import java.util.Locale
import kotlinx.android.synthetic.main.activity_main.*
import org.json.JSONException
import org.json.JSONObject

class MainActivity : AppCompatActivity(), View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {
    /**
     * Counts back presses made while the drawer is closed; the first press only sets it to 1, and
     * a later press finishes the activity.
     */
    private var closeCount = 0
    /**
     * Chart points for the amount line, rebuilt on every successful graph response; x is the
     * month's index in the response array.
     */
    private var values: ArrayList<Entry>? = null
    /**
     * Chart points for the consumed-units line, built in the same loop as values so both series
     * share the same x indices.
     */
    private var values2: ArrayList<Entry>? = null
    /**
     * Month labels indexed like the entries, so label i is shown under x = i by the
     * IndexAxisValueFormatter in setData.
     */
    private var xLabel: ArrayList<String>? = null
    /**
     * Default shared preferences holding login data (customerId, customerNo, photoUrl, merchant
     * keys); assigned in init, so it must not be read before init runs.
     */
    private lateinit var preferences: SharedPreferences
    /**
     * Single Volley queue created in init; every graph, statement, schedule and payment request is
     * added to it.
     */
    private lateinit var requestQueue: RequestQueue
    /**
     * Statement rows from the last billing response, shown by showBillingStatement; reset to empty
     * at the start of each billing response.
     */
    private var statementBeanList: List<StatementBean> = ArrayList()
    /**
     * Grand total from the last billing response; it is both the amount sent to the SDK and the
     * amount posted to the payment API.
     */
    private var totalDueAmount = 0.0
    /**
     * Payment reference built in paymentAction; the SDK and callPaymentAPI must receive the same
     * value, so it is stored here between the two calls.
     */
    private var referenceNo:String = ""

    /**
     * The order matters: the locale is applied before setContentView so the layout inflates with
     * the right strings, and init must run before any step that reads preferences or uses
     * requestQueue.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pref = applicationContext.getSharedPreferences("languageSettings", Context.MODE_PRIVATE)
        // An empty string means no usable value; when the key is absent, the second read falls
        // back to "ne".
        var lan = pref.getString("language", "")
        if (lan == null || lan.length == 0) {
            lan = pref.getString("language", "ne")
        }
        println("lan::: $lan")
        // setLanguage also writes the language back to "languageSettings", so after the first
        // launch the key always exists.
        lan?.let { setLanguage(this, it) }
        setContentView(R.layout.activity_main)
        init()
        setUserProfile()
        setListener()
        initNavigationBar()
        getGraphData()
        getBillingStatement()
    }

    /**
     * Sets the default Locale and the resources' configuration, then saves the language so the
     * next onCreate and init read the same value.
     */
    private fun setLanguage(context: Context, lang: String) {
        val locale = Locale(lang)
        Locale.setDefault(locale)
        val config = Configuration()
        config.locale = locale
        context.resources.updateConfiguration(config, context.resources.displayMetrics)
        context.resources.updateConfiguration(config, context.resources.displayMetrics)
        val sharedPreference = context.getSharedPreferences("languageSettings", MODE_PRIVATE)
        sharedPreference.edit().putString("language", lang).apply()
    }

    private fun initToolbar() {
        toolbar.setOnMenuItemClickListener { item: MenuItem? ->
            val itemId = item!!.itemId
            if (itemId == R.id.menu_refresh) {
                getGraphData()
                getBillingStatement()
            }
            true
        }
    }

    /**
     * The toggle links drawer open/close to the toolbar's hamburger icon; syncState draws the icon
     * in the drawer's current state.
     */
    private fun initNavigationBar() {
        val toggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open, R.string.close)
        drawerLayout!!.addDrawerListener(toggle)
        toggle.syncState()
        navigationView!!.setNavigationItemSelectedListener(this)
        // A null tint list shows the menu icons in their own colours instead of the default tint.
        navigationView!!.itemIconTintList = null
    }

    /**
     * Creates the request queue and loads preferences; onCreate calls it before any other setup so
     * the lateinit fields are ready.
     */
    private fun init() {
        requestQueue = Volley.newRequestQueue(this)
        preferences = PreferenceManager.getDefaultSharedPreferences(this)
        val pref = applicationContext.getSharedPreferences("languageSettings", Context.MODE_PRIVATE)
        val lan = pref.getString("language", "")
        // The switch is checked only when the stored language is exactly "en", so "ne", an empty
        // value or a missing key all leave it off.
        switchLanguage.isChecked = lan.equals("en")
    }

    /**
     * Loads the profile photo only when the stored URL is non-empty and not the literal text
     * "null"; otherwise the layout's image stays.
     */
    private fun setUserProfile() {
        val photoUrl = preferences.getString("photoUrl", "")
        if (!photoUrl.isNullOrEmpty() && photoUrl != "null") {
            Picasso.get().load(preferences.getString("photoUrl", "")).fit().into(iVProfile)
        }
    }

    /**
     * Every dashboard view routes to this activity's onClick, which dispatches on the view id.
     */
    private fun setListener() {
        cVeSewa.setOnClickListener(this) //payment method
        cVImePay.setOnClickListener(this) //payment method
        cVKhalti.setOnClickListener(this) //payment method
        cVConnectIPS.setOnClickListener(this) //payment method
        cVFonePay.setOnClickListener(this) //payment method
        iVNotifications.setOnClickListener(this) //notification
        iVPayEsewa.setOnClickListener(this) //pay now
        lLSelfReading.setOnClickListener(this) //upload your reading
        lLFeedback.setOnClickListener(this) //feedback and  complaint
        lLMeterReadingHistory.setOnClickListener(this) //meter reading
        lLBillingStatement.setOnClickListener(this) //ac statement
        lLDetails.setOnClickListener(this) //payment details
        lLEducation.setOnClickListener(this) //educational resource
        lLDistributionSchedule.setOnClickListener(this) //distribution schedule
        lLServiceRequest.setOnClickListener(this) //service request
        lLWaterQuality.setOnClickListener(this) //water quality
        iVRefresh.setOnClickListener(this) // refresh graph and statement
        switchLanguage.setOnClickListener(this) // switch language
    }

    /**
     * A missing customerId yields -1 in the URL; the overlay shown here is hidden by graphResponse
     * or by activityErrorListener.
     */
    private fun getGraphData() {
        progressOverlay.visibility = View.VISIBLE
        val url = "https://utility.example/WaterTariffSystem-web/webresources/customer/monthlyReadingForCustomer/" + preferences.getInt("customerId", -1)
        progressOverlay.visibility = View.VISIBLE
        val jsonRequest: Request<JSONObject> = APIRequest(this, Request.Method.GET, url, false, graphResponse, activityErrorListener())
        AppUtils.customizeRequest(jsonRequest)
        requestQueue.add(jsonRequest)
    }

    /**
     * Stored as a property, so one listener instance serves every graph refresh; only successCode
     * "WM200" is treated as success, and any other code goes through AppUtils.errorTypeListener
     * for the message.
     */
    private val graphResponse = Response.Listener<JSONObject> { response: JSONObject? ->
        println("response:: $response")
        progressOverlay.visibility = View.GONE
        try {
            if (response!!.getString("successCode") == "WM200") {
                val monthReadingArray = response.getJSONArray("monthlyDetails")
                // An empty monthlyDetails array shows a no-data alert and leaves the chart with
                // whatever data it already had.
                if (monthReadingArray.length() > 0) {
                    xLabel = ArrayList()
                    values = ArrayList()
                    values2 = ArrayList()
                    // With three months, the entries get x = 0, 1, 2 and xLabel holds the three
                    // readingMth strings at the same indices.
                    for (count in 0 until monthReadingArray.length()) {
                        val monthReadingObject = monthReadingArray.getJSONObject(count)
                        xLabel!!.add(monthReadingObject.getString("readingMth"))
                        // amount and consumeUnit are read as strings and parsed to Float.
                        values!!.add(Entry(count.toFloat(), monthReadingObject.getString("amount").toFloat()))
                        values2!!.add(Entry(count.toFloat(), monthReadingObject.getString("consumeUnit").toFloat()))
                    }
                    setData()
                } else {
                    AppUtils.showAlertBox(this, getString(R.string.error), getString(R.string.no_data))
                }
            } else {
                val message = AppUtils.errorTypeListener(response.getString("successCode"))
                AppUtils.showAlertBox(this, getString(R.string.error), message)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Configures the chart and replaces its data with the two series built in graphResponse; it
     * must run after xLabel, values and values2 are filled.
     */
    private fun setData() {
        println("setData")
        chart.setTouchEnabled(true)
        chart.setPinchZoom(true)
        chart.description.text = getString(R.string.month)
        // The marker view draws a popup over a touched point; chartView tells it which chart to
        // measure against.
        val mv = MyMarkerView(applicationContext, R.layout.custom_marker_view)
        mv.chartView = chart
        chart.marker = mv
        val xAxis = chart.xAxis
        xAxis.setDrawLimitLinesBehindData(true)
        // Granularity 1 stops the axis from placing labels at fractional x values, which would
        // make IndexAxisValueFormatter repeat or skip month names.
        xAxis.granularity = 1f
        xAxis.isGranularityEnabled = true
        val leftAxis = chart.axisLeft
        leftAxis.removeAllLimitLines() // reset all limit lines
        leftAxis.setDrawZeroLine(false)

        // draw limit lines on top of the data
        leftAxis.setDrawLimitLinesBehindData(false)
        // Both series are drawn against the left axis only.
        chart.axisRight.isEnabled = false
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(false)
        // Maps each integer x back to its month string; xLabel must line up with the entries' x
        // values.
        chart.xAxis.valueFormatter = IndexAxisValueFormatter(xLabel)

        // create a dataset and give it a type
        val set1 = LineDataSet(values, getString(R.string.tariff_amount))
        set1.setDrawIcons(false)

        // green
        val color = Color.GREEN
        set1.color = color
        set1.setCircleColor(color)

        // line thickness and point size
        set1.lineWidth = 2f
        set1.circleRadius = 2f //radius of circle

        // draw points as solid circles
        set1.setDrawCircleHole(false)

        // text size of values
        set1.valueTextSize = 6f

        // create a dataset and give it a type
        val set2 = LineDataSet(values2, getString(R.string.consume_unit))
        set2.setDrawIcons(false)

        // bLue
        val color2 = Color.BLUE
        set2.color = Color.BLUE
        set2.setCircleColor(color2)

        // line thickness and point size
        set2.lineWidth = 2f
        set2.circleRadius = 2f //radius of circle

        // draw points as solid circles
        set2.setDrawCircleHole(false)

        // text size of values
        set2.valueTextSize = 6f
        // The order of adding sets the legend and drawing order: amount first, then consumed
        // units.
        val dataSets = ArrayList<ILineDataSet>()
        dataSets.add(set1) // add the data sets
        dataSets.add(set2) // add the data sets

        // create a data object with the data sets
        val data = LineData(dataSets)

        // set data
        chart.animateX(2000)
        chart.animateY(2000)
        // Assigning data after the animate calls still plays the animation.
        chart.data = data
    }

    /**
     * Posts the stored customerNo string under the key "customerId", while the graph and schedule
     * URLs use the integer customerId preference.
     */
    private fun getBillingStatement() {
        val url = "https://utility.example/WaterTariffSystem-web/webresources/billing/statement"
        // Set up the postObject parameter
        val postObject = JSONObject()
        try {
            postObject.put("customerId", preferences.getString("customerNo", ""))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        println("URL:: $url")
        println("postObject:: $postObject")
        val jsonRequest: Request<JSONObject> = APIRequest(this, Request.Method.POST, url, true, postObject, customerDetailsResponse(), activityErrorListener())
        AppUtils.customizeRequest(jsonRequest)
        requestQueue.add(jsonRequest)
    }

    /**
     * A nonzero "code" is treated as success; Gson then maps the whole response onto
     * BillingStatementDTO.
     */
    private fun customerDetailsResponse(): Response.Listener<JSONObject> {
        return Response.Listener {
            println("response:: $it")
            // Clearing first means an error response leaves the details dialog empty instead of
            // showing the previous customer's rows.
            statementBeanList = ArrayList()
            try {
                if (it.getInt("code") != 0) {
                    val customerStatementDetails = Gson().fromJson(it.toString(), BillingStatementDTO::class.java)
                    tVCN.text = preferences.getString("customerNo", "")
                    totalDueAmount = customerStatementDetails.grandTotal
                    statementBeanList = customerStatementDetails.statement

                    textViewDueAmount.text = "${getString(R.string.rs)} $totalDueAmount"
                    tVName.text = customerStatementDetails.customerName
                    tVAddress.text = customerStatementDetails.address
                    tVMeterNum.text = customerStatementDetails.meterno
                    // The dues-cleared label's visibility is the flag that lLDetails and
                    // paymentAction check later, so it must be set here on every successful load.
                    if (customerStatementDetails.grandTotal == 0.0) {
                        tVDuesCleared.visibility = View.VISIBLE
                        textViewDueAmount.visibility = View.GONE
                    } else {
                        tVDuesCleared.visibility = View.GONE
                        textViewDueAmount.visibility = View.VISIBLE
                    }
                    Toast.makeText(this, getString(R.string.data_loaded), Toast.LENGTH_SHORT).show()
                } else {
                    // A code of 0 shows the server's message, and the labels keep their previous
                    // text.
                    AppUtils.showAlertBox(this, getString(R.string.error), it.getString("message"))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Every branch falls through to closing the drawer and returning true, which marks the item as
     * handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.home -> { //home
                // Opens the login screen and finishes this activity.
                loginScreenAction()
            }

            R.id.acStatement -> { //AC statement
                acStatementAction()
            }

            R.id.readingHistory -> { // Meter reading history
                readingHistoryAction()
            }

            R.id.upload -> { //Upload reading
                startActivity(Intent(this, MeterReadingUploadActivity::class.java))
            }

            R.id.payment -> { //Payment
                val msg = getString(R.string.service_not_available)
                // Payment from the drawer only shows a service-unavailable alert; it does not
                // reach paymentAction.
                AppUtils.showAlertBox(this, getString(R.string.service_unavailable), msg)
            }

            R.id.tariffCal -> { //Tariff calculator
                startActivity(Intent(this, WaterTariffActivity::class.java))
            }

            R.id.contact -> {
                val contactDialogFragment = ContactDialogFragment()
                contactDialogFragment.show(supportFragmentManager, "contacts")
            }

            R.id.notificationHistory -> {
                val notificationIntent = Intent(this, NotificationActivity::class.java)
                // intentType 0 is the same extra the notification icon sends, so both entry points
                // open the same view of NotificationActivity.
                notificationIntent.putExtra("intentType", 0)
                startActivity(notificationIntent)
            }

            R.id.aboutUs -> {
                startActivity(Intent(this, AboutUsActivity::class.java))
            }

            R.id.committe -> {
                startActivity(Intent(this, BoardMemberActivity::class.java))
            }

            R.id.complaint -> {
                startActivity(Intent(this, ComplaintActivity::class.java))
            }

            // Overwrites the login keys with empty values, sets customerId to 0 and removes
            // savedFeedback, then finishes so Back cannot return to this screen. The drawer is
            // still closed below after finish.
            R.id.logOut -> { // Clear the stored user details
                val editor = preferences.edit()
                editor.putString("organizationUser", "")
                editor.putString("merchantId", "")
                editor.putString("merchantSecret", "")
                editor.putString("userDetail", "")
                editor.putInt("customerId", 0)
                editor.putString("customerNo", "")
                editor.putString("oldSystemId", "")
                editor.putString("photoUrl", "")
                editor.putBoolean("isLoggedIn", false)
                editor.remove("savedFeedback")
                editor.apply()
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            }
        }
        drawerLayout!!.closeDrawers()
        return true
    }

    /**
     * Dispatches on the id of each view registered in setListener; a view registered there without
     * a branch here does nothing.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.cVeSewa -> {

            }

            R.id.cVImePay -> {
                Toast.makeText(this, getString(R.string.currently_working), Toast.LENGTH_SHORT).show()
            }

            R.id.cVKhalti -> {
                Toast.makeText(this, getString(R.string.currently_working), Toast.LENGTH_SHORT).show()
            }

            R.id.cVConnectIPS -> {
                Toast.makeText(this, getString(R.string.currently_working), Toast.LENGTH_SHORT).show()
            }

            R.id.cVFonePay -> {
                Toast.makeText(this, getString(R.string.currently_working), Toast.LENGTH_SHORT).show()
            }

            R.id.iVNotifications -> {
                val notificationIntent = Intent(this, NotificationActivity::class.java)
                notificationIntent.putExtra("intentType", 0)
                startActivity(notificationIntent)
            }

            R.id.iVPayEsewa -> { //Payment
                val msg = getString(R.string.service_not_available)
                AppUtils.showAlertBox(this, getString(R.string.service_unavailable), msg)
            }

            R.id.lLSelfReading -> { //Upload self reading
                startActivity(Intent(this, MeterReadingUploadActivity::class.java))
            }

            R.id.lLFeedback -> { //Feedback and complaint
                startActivity(Intent(this, ComplaintActivity::class.java))
            }

            R.id.lLMeterReadingHistory -> {
                readingHistoryAction()
            }

            R.id.lLBillingStatement -> { //Ac statement
                acStatementAction()
            }

            R.id.lLDetails -> { // Billing statement details
                // A visible dues-cleared label means the last statement total was 0.0, so only an
                // info alert is shown instead of the row list.
                if (tVDuesCleared.visibility != View.VISIBLE) {
                    showBillingStatement()
                } else {
                    AppUtils.showAlertBox(this, getString(R.string.info), getString(R.string.dues_cleared))
                }
            }

            R.id.lLEducation -> { //Educational resources
                startActivity(Intent(this, NewsActivity::class.java))
            }

            R.id.lLDistributionSchedule -> {
                fetchReadingSchedule()
            }

            R.id.lLServiceRequest -> {
                Toast.makeText(this, getString(R.string.currently_working), Toast.LENGTH_SHORT).show()
            }

            R.id.lLWaterQuality -> {
                Toast.makeText(this, getString(R.string.currently_working), Toast.LENGTH_SHORT).show()
            }

            // Reloads both the chart and the statement; each request reports its result on its
            // own.
            R.id.iVRefresh -> { //refresh graph and statement
                getGraphData()
                getBillingStatement()
            }

            // By the time onClick runs, the switch has already toggled, so checked means the user
            // just chose English. recreate() reruns onCreate, which reads the saved language
            // again.
            R.id.switchLanguage -> {
                println("checked::: " + switchLanguage.isChecked)
                if (switchLanguage.isChecked) {
                    setLocate(this, "en")
                    recreate()
                } else {
                    setLocate(this, "ne")
                    recreate()
                }
            }
        }
    }

    /**
     * Same steps as setLanguage plus a log line; the saved value is what survives the recreate()
     * that follows in onClick.
     */
    private fun setLocate(context: Context, lang: String) {
        val locale = Locale(lang)
        Locale.setDefault(locale)
        val config = Configuration()
        config.locale = locale
        context.resources.updateConfiguration(config, context.resources.displayMetrics)
        context.resources.updateConfiguration(config, context.resources.displayMetrics)
        println("language:::: $lang")
        val sharedPreference = context.getSharedPreferences("languageSettings", MODE_PRIVATE)
        sharedPreference.edit().putString("language", lang).apply()
    }

    /**
     * Shows the overlay, which readingScheduleResponse or activityErrorListener hides; a missing
     * customerId puts -1 in the URL.
     */
    private fun fetchReadingSchedule() {
        progressOverlay.visibility = View.VISIBLE
        val readingScheduleUrl = "https://utility.example/WaterTariffSystem-web/webresources/customer/readingSchedule/41/" + preferences.getInt("customerId", -1)
        println("url:: $readingScheduleUrl")

        //Send request for the reading schedule
        val readingRequest: Request<JSONObject> = APIRequest(
            this,
                Request.Method.GET,
            readingScheduleUrl,
            false,
            readingScheduleResponse,
            activityErrorListener()
        )
        AppUtils.customizeRequest(readingRequest)
        requestQueue.add(readingRequest)
    }

    /**
     * Converts today's Gregorian date to the Nepali calendar and compares its day with the
     * server's dayOfMth to decide whether the next reading falls this month or next.
     */
    private val readingScheduleResponse = Response.Listener<JSONObject> { response: JSONObject? ->
        println("response:: $response")
        progressOverlay.visibility = View.GONE
        try {
            if (response!!.getString("successCode") == "WM200") {
                val calendar = Calendar.getInstance()
                val currentYear = calendar[Calendar.YEAR]
                // Calendar.MONTH is zero-based, so it is passed to the converter as currentMonth +
                // 1.
                val currentMonth = calendar[Calendar.MONTH]
                val currentDayOfMonth = calendar[Calendar.DAY_OF_MONTH]
                val currentNpDateValue =
                    DateConverter().getNepaliDate(currentYear, currentMonth + 1, currentDayOfMonth)
                val currentNpDay = currentNpDateValue.day
                var readerName = response.getString("readerName")
                // A blank reader name is replaced by the generic reader string so the message
                // still reads as a sentence.
                if (readerName.isNullOrEmpty()) {
                    readerName = getString(R.string.reader)
                }
                // Once today's day is past the scheduled day, this month's reading has already
                // happened, so the message names the following month.
                if (currentNpDay > response.getInt("dayOfMth")) {
                    val npDateValue = DateConverter().getNepaliDate(currentYear, currentMonth + 1, currentDayOfMonth)
                    // Taking month + 1 as the displayed current month, as the else branch does:
                    // month 11 gives year + 12/12 = year + 1 and 12 % 12 + 1 = 1, so the next
                    // reading is month 1 of the next year. Month 4 gives the same year and 5 % 12
                    // + 1 = 6.
                    val npMonth = (npDateValue.year + (npDateValue.month + 1) / 12).toString() + "-" + ((npDateValue.month + 1) % 12 + 1)
                    AppUtils.showAlertBox(
                        this,
                        getString(R.string.info),
                        getString(R.string.reading_schedule_msg_start) + " " + npMonth + "-" + response.getInt("dayOfMth") + " " + getString(
                            R.string.reading_schedule_msg_middle
                        ) + " " + getString(R.string.reading_schedule_msg_end) + " " + readerName + " " + getString(
                            R.string.reading_schedule_msg_conclusion
                        )
                    )
                } else {
                    val npDateValue = DateConverter().getNepaliDate(currentYear, currentMonth + 1, currentDayOfMonth)
                    // The day has not passed yet, so the date uses the current Nepali year and
                    // month, e.g. year-5-dayOfMth when month is 4.
                    val npMonth = npDateValue.year.toString() + "-" + (npDateValue.month + 1)
                    AppUtils.showAlertBox(
                        this,
                        getString(R.string.info),
                        getString(R.string.reading_schedule_msg_start) + " " + npMonth + "-" + response.getInt("dayOfMth") + " " + getString(
                            R.string.reading_schedule_msg_middle
                        ) + " " + getString(R.string.reading_schedule_msg_end) + " " + readerName + " " + getString(
                            R.string.reading_schedule_msg_conclusion
                        )
                    )
                }
            } else {
                // A non-WM200 code shows the server's "message" field directly, unlike
                // graphResponse, which maps the code through AppUtils.
                AppUtils.showAlertBox(this, getString(R.string.error), response.getString("message"))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun loginScreenAction() {
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }

    /**
     * listType 0 tells StatementReadingsActivity to list the account statement;
     * readingHistoryAction sends 1 for the same screen.
     */
    private fun acStatementAction() {
        val acIntent = Intent(this, StatementReadingsActivity::class.java)
        acIntent.putExtra("listType", 0) //0-Statement, 1-Reading History
        acIntent.putExtra("title", getString(R.string._account_statement))
        startActivity(acIntent)
    }

    private fun readingHistoryAction() {
        val acIntent = Intent(this, StatementReadingsActivity::class.java)
        acIntent.putExtra("listType", 1) //0-Statement, 1-Reading History
        acIntent.putExtra("title", getString(R.string.reading_history))
        startActivity(acIntent)
    }

    /**
     * Runs only while dues are owed. The reference joins a fixed prefix, the customer number and
     * the current milliseconds, so each attempt gets a different value, e.g.
     * prefix-1234-1700000000000.
     */
    private fun paymentAction() {
        if (tVDuesCleared!!.visibility != View.VISIBLE) {
            referenceNo = "DED-" + preferences.getString("customerNo", "") + '-' + System.currentTimeMillis()
            callEsewaSDK()
        } else {
            AppUtils.showAlertBox(this, getString(R.string.info), getString(R.string.dues_cleared))
        }
    }

    /**
     * Builds the dialog from statementBeanList as it stands, so it shows the rows from the most
     * recent billing response.
     */
    private fun showBillingStatement() {
        val builder = MaterialAlertDialogBuilder(this, R.style.ThemeOverlay_MaterialComponents_MaterialAlertDialog)
        val inflater = LayoutInflater.from(this)
        val linearLayout = inflater.inflate(R.layout.dialog_statement_layout, null, false)
        val lVStatement = linearLayout.findViewById<ListView>(R.id.lVStatement)
        val adapter = BillingStatementAdapter(this, statementBeanList)
        lVStatement.adapter = adapter
        builder.setView(linearLayout)
        builder.setTitle(getString(R.string.billing_statement))
        builder.show()
    }

    /**
     * Stops with a snackbar when the merchant id or secret is missing from preferences; otherwise
     * it starts the SDK activity with a live config, and the result arrives in onActivityResult.
     */
    private fun callEsewaSDK() {
        println ("inside method")
        println ("referenceNo:: $referenceNo")
        println ("totalDueAmount:: $totalDueAmount")
        val merchantId = preferences.getString("merchantId", "")
        val merchantKey = preferences.getString("merchantSecret", "")
        if (merchantId.isNullOrEmpty() || merchantKey.isNullOrEmpty()) {
            Snackbar.make(toolbar, getString(R.string.payment_error), Snackbar.LENGTH_LONG).show()
            return
        }

        val config: ESewaConfiguration = ESewaConfiguration()
            .clientId(merchantId)
            .secretKey(merchantKey)
            .environment("live")

        // The amount goes to the SDK as Double text, e.g. 1250.0 becomes "1250.0", and referenceNo
        // must already be set by paymentAction.
        val eSewaPayment = ESewaPayment(totalDueAmount.toString(), getString(R.string.app_name), referenceNo, "http://www.utility.example")
        val intent = Intent(this, ESewaPaymentActivity::class.java)
        intent.putExtra("com.esewa.android.sdk.config", config)
        intent.putExtra("com.esewa.android.sdk.payment", eSewaPayment)
        startActivityForResult(intent, REQUEST_CODE_PAYMENT)
    }

    /**
     * Only results for REQUEST_CODE_PAYMENT are handled; a cancelled payment does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_PAYMENT) {
            when (resultCode) {
                RESULT_OK -> {
                    val proof = data?.getStringExtra("com.esewa.android.sdk.paymentConfirmation")
                    // A successful SDK payment is reported to the server with the same amount and
                    // referenceNo sent to the SDK.
                    callPaymentAPI()
                    Log.i("Proof of Payment", proof!!)
                }
                RESULT_CANCELED -> {
                }
                // Result code 2 carries a confirmation text in the same extra, which is shown with
                // a try-again hint.
                2 -> { // invalid payment extras
                    val confirmation = data!!.getStringExtra("com.esewa.android.sdk.paymentConfirmation")
                    AppUtils.showAlertBox(
                        this,
                        getString(R.string.error),
                        confirmation + "\n " + getString(R.string.try_again)
                    )
                }
            }
        }
    }

    /**
     * Sends customerNo, totalDueAmount and referenceNo; these must not change between the SDK call
     * and this request, or the server receives values that differ from the ones paid.
     */
    private fun callPaymentAPI() {
        val url = "https://utility.example/WaterTariffSystem-web/webresources/billing/payment"

        // Set up the postObject parameter
        val postObject = JSONObject()
        try {
            postObject.put("customerId", preferences.getString("customerNo",""))
            postObject.put("amount", totalDueAmount)
            postObject.put("requestId", referenceNo)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        println("url:: $url")
        println("postObject:: $postObject")
        val jsonRequest: Request<JSONObject> = APIRequest(
            this,
            Request.Method.POST,
            url,
            true,
            postObject,
            paymentResponseListner(),
            activityErrorListener()
        )
        AppUtils.customizeRequest(jsonRequest)
        requestQueue.add(jsonRequest)
    }

    /**
     * "code" is read with getString, so a numeric 1 in the JSON also equals "1". The dialog cannot
     * be dismissed without OK, and OK reloads the statement so the due amount and dues-cleared
     * label refresh.
     */
    private fun paymentResponseListner(): Response.Listener<JSONObject> {
        return Response.Listener { response: JSONObject? ->
            println(getString(R.string.response) + response)
            try {
                if (response!!.getString("code") == "1") {
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle(getString(R.string.payment_successful))
                    builder.setMessage(getString(R.string.dues_cleared_successful))
                    builder.setCancelable(false)
                    builder.setPositiveButton(
                        getString(R.string.ok)
                    ) { dialog: DialogInterface, _: Int ->
                        dialog.dismiss()
                        getBillingStatement()
                    }
                    builder.show()
                } else {
                    AppUtils.showAlertBox(this, getString(R.string.error), response.getString("message"))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Each call builds a new listener; it hides the overlay in case the request had shown it and
     * turns the Volley error into text through AppUtils.errorListener.
     */
    private fun activityErrorListener(): Response.ErrorListener {
        return Response.ErrorListener {
            progressOverlay.visibility = View.GONE
            it.printStackTrace()
            AppUtils.showAlertBox(this, getString(R.string.error), AppUtils.errorListener(it))
        }
    }

    /**
     * An open drawer is closed first; with it closed, the first press is only counted and the
     * second press finishes the activity.
     */
    override fun onBackPressed() {
        if (drawerLayout != null && drawerLayout!!.isDrawerOpen(GravityCompat.START)) {
            drawerLayout!!.closeDrawers()
        } else {
            if (closeCount == 0) {
                closeCount++
            } else {
                finish()
            }
        }
    }

    companion object {
        /**
         * Identifies the eSewa activity result; callEsewaSDK and onActivityResult must use the
         * same value.
         */
        private const val REQUEST_CODE_PAYMENT = 1
    }
}
