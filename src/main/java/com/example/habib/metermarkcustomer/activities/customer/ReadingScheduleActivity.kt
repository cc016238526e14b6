/*
 * Shows a list of reading schedules fetched once from the server, with a toolbar search that
 * filters it. onCreate runs initToolbar, init and fetchReadingSchedule in that order; init has to
 * come before the fetch because it sets the lateinit request queue and Gson instance that the
 * fetch and the response parsing use. The success listener turns the "results" array into
 * ReadingScheduleDTO objects and builds the adapter. The search field forwards each edit to that
 * adapter's filter. The search icon and the home button both hide the search field and bring back
 * the title.
 */
package com.example.habib.metermarkcustomer.activities.customer

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.adapters.ReadingScheduleAdapter
import com.example.habib.metermarkcustomer.appUtils.APIRequest
import com.example.habib.metermarkcustomer.appUtils.AppUtils
import com.example.habib.metermarkcustomer.dto.ReadingScheduleDTO
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_reading_schedule.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ReadingScheduleActivity : AppCompatActivity() {
    private lateinit var requestQueue: RequestQueue
    private lateinit var gson: Gson
    /**
     * Stays null until a non-empty result arrives, so the safe calls in the text watcher ignore
     * anything typed before then or after an empty response.
     */
    private var adapter: ReadingScheduleAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reading_schedule)

        initToolbar()
        init()
        fetchReadingSchedule()
    }

    private fun initToolbar() {
        findViewById<TextView>(R.id.tVToolbarTitle).text = getString(R.string.reading_schedule)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // When search is open, the first home press only closes it and restores the title, and
            // a second press goes back; true is returned for every item, so all menu selections
            // are consumed here.
            if (eTSearch.visibility == View.VISIBLE) {
                eTSearch.visibility = View.GONE
                tVToolbarTitle.visibility = View.VISIBLE
            } else {
                onBackPressed()
            }
        }
        return true
    }

    private fun init() {
        requestQueue = Volley.newRequestQueue(this)
        gson = Gson()

        rVReadingSchedule.layoutManager = LinearLayoutManager(this)

        // Toggles the search field and the toolbar title so that exactly one of the two is visible
        // at any time.
        iVSearch.setOnClickListener {
            if (eTSearch.visibility == View.VISIBLE) {
                eTSearch.visibility = View.GONE
                tVToolbarTitle.visibility = View.VISIBLE
            } else {
                eTSearch.visibility = View.VISIBLE
                tVToolbarTitle.visibility = View.GONE
            }
        }

        eTSearch.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Each change passes the whole current text, not just the typed characters, to the
                // adapter's filter.
                adapter?.filter?.filter(s.toString())
            }
        })
    }

    private fun fetchReadingSchedule() {
        // Both listeners hide this overlay again, so it clears on success, on a server error and
        // on a parse failure.
        progressOverlay.visibility = View.VISIBLE

        val url = "https://tariff-server.example/WaterTariffSystem-web/webresources/customer/readingSchedule/41"
        System.out.println("url:: $url")
        // The listeners are property initializers that run when the object is constructed, which
        // is before onCreate, so they are non-null here even though they are declared further
        // down.
        val request: Request<JSONObject> = APIRequest(this, Request.Method.GET, url, false, readingScheduleResponse, activityErrorResponse)
        AppUtils.customizeRequest(request)
        requestQueue.add(request)
    }

    private val readingScheduleResponse = Response.Listener<JSONObject> { response ->
        println("response:: $response")
        progressOverlay.visibility = View.GONE
        try {
            // Only a successCode of 1 is parsed, and any other value shows the server's message. A
            // missing key throws a JSONException that is only printed, which leaves the list
            // empty.
            if (response.getInt("successCode") == 1) {
                val results: JSONArray = response.getJSONArray("results")
                populateReadingSchedule(results)
            } else {
                AppUtils.showAlertBox(this, "Error!", response.getString("message"))
            }
        } catch (exception: JSONException) {
            exception.printStackTrace()
        }
    }

    private val activityErrorResponse = Response.ErrorListener { error ->
        progressOverlay.visibility = View.GONE
        error.printStackTrace()
    }

    private fun populateReadingSchedule(results: JSONArray) {
        val readingSchedules = ArrayList<ReadingScheduleDTO>()
        // For an array of three objects, three DTOs are added in array order. An empty array shows
        // lLNoData and leaves adapter null.
        if (results.length() > 0) {
            for (index: Int in 0 until results.length())  {
                val jsonObject: JSONObject = results.getJSONObject(index)
                val readingScheduleDTO: ReadingScheduleDTO = gson.fromJson(jsonObject.toString(), ReadingScheduleDTO::class.java)
                readingSchedules.add(readingScheduleDTO)
            }
            adapter = ReadingScheduleAdapter(this, readingSchedules)
            rVReadingSchedule.adapter = adapter
        } else {
            lLNoData.visibility = View.VISIBLE
        }
    }
}
