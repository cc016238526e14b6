/*
 * Fetches monthly consumption and tariff figures for an organization with a GET request and draws
 * them as two line series on one chart. onCreate runs the toolbar setup, then init for the queue
 * and Gson, then the request. The response listener builds three parallel lists: month-year
 * labels, consumed units and tariff amounts. setData then configures the chart and binds them.
 * Both series share their x positions with the label list, so each point's index picks its axis
 * label. An error code or empty data shows an alert, while network failures only hide the overlay.
 */
package com.example.habib.metermarkcustomer.admin.activities

import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.appUtils.APIRequest
import com.example.habib.metermarkcustomer.appUtils.AppUtils
import com.example.habib.metermarkcustomer.appUtils.MyMarkerView
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.google.gson.Gson

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_sales_graph.*

import org.json.JSONException
import org.json.JSONObject

class SalesGraphActivity : AppCompatActivity() {


    /**
     * values, values2 and xLabel are parallel lists rebuilt on each successful response. Position
     * i in each holds one month, at x = i, and setData must run only after all three are filled.
     */
    private var values: ArrayList<Entry>? = null
    private var values2: ArrayList<Entry>? = null
    private var xLabel: ArrayList<String>? = null
    private lateinit var gson: Gson
    private lateinit var requestQueue: RequestQueue

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sales_graph)


        initToolbar()
        init()
        getGraphData()

    }

    private fun initToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar!!.title = getString(R.string.sales_analysis_graph)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            // Up simply finishes the screen, and returning true marks every item as handled.
            android.R.id.home -> onBackPressed()

        }
        return true
    }

    private fun init() {
        requestQueue = Volley.newRequestQueue(this)
        gson = Gson()
    }

    private fun getGraphData() {
        progressOverlay.visibility = View.VISIBLE
        // This GET request has no body, so it uses the APIRequest constructor without a JSON
        // object.
        val url = "https://watertariff.example/WaterTariffSystem-web/webresources/admin/monthlyTarrifByOrg/41"
        val request = APIRequest(
            this,
            Request.Method.GET,
            url,
            false,
            graphResponse,
            activityErrorListener
        )
        AppUtils.customizeRequest(request)
        requestQueue.add<JSONObject>(request)
    }

    private val graphResponse = Response.Listener<JSONObject> { response ->
        println("response:: $response")
        // The overlay is hidden as soon as any response arrives, before the body is parsed.
        progressOverlay.visibility = View.GONE

        try {
            // Success here is the string code "WM200". Any other code is turned into a message by
            // AppUtils.errorTypeListener and shown in an alert.
            if (response.getString("successCode") == "WM200") {
                val jsonArray = response.getJSONArray("readingDetailsForOrganization")

                if (jsonArray.length() > 0) {
                    xLabel = ArrayList()
                    values = ArrayList()
                    values2 = ArrayList()


                    for (i in 0 until jsonArray.length()) {
                        val jsonObject = jsonArray.getJSONObject(i)

                        // Each label is the month and year strings joined by a hyphen, stored at
                        // the same index as the two entries built below.
                        val readingForMonth = jsonObject.getString("readingForMonth")
                        val readingForYear = jsonObject.getString("readingForYear")
                        if (xLabel != null) {
                            xLabel!!.add("$readingForMonth-$readingForYear")
                        }
                        if (values != null) {
                            // consumedUnit and tariffAmount arrive as strings and are parsed with
                            // parseFloat. A non-numeric value throws NumberFormatException, which
                            // the JSONException catch below does not cover.
                            values!!.add(Entry(i.toFloat(), java.lang.Float.parseFloat(jsonObject.getString("consumedUnit"))))
                        }
                        if (values2 != null) {
                            values2!!.add(Entry(i.toFloat(), java.lang.Float.parseFloat(jsonObject.getString("tariffAmount"))))
                        }

                    }

                    setData()

                } else AppUtils.showAlertBox(this, getString(R.string.error), getString(R.string.no_data))

            } else {
                val message = AppUtils.errorTypeListener(response.getString("successCode"))
                AppUtils.showAlertBox(this, getString(R.string.error), message)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    private val activityErrorListener = Response.ErrorListener { error ->
        progressOverlay.visibility = View.GONE
        error.printStackTrace()
    }

    /**
     * Every call reconfigures the chart and binds the current lists, so a new response replaces
     * the old series entirely.
     */
    private fun setData() {

        println("setData")

        chart.setTouchEnabled(true)
        chart.setPinchZoom(true)
        chart.getDescription().setText(getString(R.string.month))

        val mv = MyMarkerView(applicationContext, R.layout.custom_marker_view)
        mv.setChartView(chart) // For bounds control
        chart.setMarker(mv) // Set the marker to the chart

        val xAxis = chart.getXAxis()
        xAxis.setDrawLimitLinesBehindData(true)
        // A granularity of 1 keeps x-axis ticks on whole indices. IndexAxisValueFormatter then
        // maps each tick to one label, for example x = 2 shows xLabel[2], with no repeated or
        // fractional ticks when zoomed.
        xAxis.setGranularity(1f)
        xAxis.setGranularityEnabled(true)

        val leftAxis = chart.getAxisLeft()
        leftAxis.removeAllLimitLines() // reset all limit lines
        leftAxis.setDrawZeroLine(false)
        leftAxis.setDrawLimitLinesBehindData(false)
        val rightAxis = chart.getAxisRight()
        // With the right axis disabled, both series are scaled against the left axis, so units and
        // tariff amounts share one y range.
        rightAxis.setEnabled(false)

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        xAxis.setDrawGridLines(false)

        chart.getXAxis().setValueFormatter(IndexAxisValueFormatter(xLabel))

        val set1: LineDataSet
        val set2: LineDataSet

        // set1 is the consumed-unit series in green and set2 the tariff series in blue. Their
        // dataset labels appear in the chart legend.
        set1 = LineDataSet(values, getString(R.string.consume_unit))

        set1.setDrawIcons(false)

        set1.setColor(Color.GREEN)
        set1.setCircleColor(Color.GREEN)

        set1.setLineWidth(2f)
        set1.setCircleRadius(2f)
        set1.setDrawCircleHole(false)
        set1.setValueTextSize(6f)


        set2 = LineDataSet(values2, getString(R.string.tariff_amount))

        set2.setDrawIcons(false)

        set2.setColor(Color.BLUE)
        set2.setCircleColor(Color.BLUE)

        set2.setLineWidth(2f)
        set2.setCircleRadius(2f)
        set2.setDrawCircleHole(false)
        set2.setValueTextSize(6f)

        val dataSets = ArrayList<ILineDataSet>()
        dataSets.add(set1) // add the datasets
        dataSets.add(set2)

        // create a data object with the datasets
        val data = LineData(dataSets)

        // Both axes animate over 2000 ms once the data below is set.
        chart.animateX(2000)
        chart.animateY(2000)

        // set data
        chart.setData(data)
        progressOverlay.visibility = View.GONE
    }
}
