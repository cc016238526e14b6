/*
 * Supplies about-us records to AboutUsActivity. aboutUsDetails is the DAO's query result, so the
 * screen shows cached database rows while init starts a single network refresh that replaces those
 * rows on success. isLoading stays true for the length of the fetch. The work runs on
 * Dispatchers.Default because the request future blocks its thread.
 */
package com.example.habib.metermarkcustomer.activities.aboutsalient

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.android.volley.Request
import com.android.volley.toolbox.RequestFuture
import com.android.volley.toolbox.Volley
import com.example.habib.metermarkcustomer.appUtils.APIRequest
import com.example.habib.metermarkcustomer.appUtils.AppUtils
import com.example.habib.metermarkcustomer.db.MainDatabase
import com.example.habib.metermarkcustomer.dto.AboutDTO
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class AboutUsVM(application: Application) : AndroidViewModel(application) {

    private val requestQueue = Volley.newRequestQueue(application)

    private val db = MainDatabase.getDatabase(application)
    var isLoading = MutableLiveData(false)
    var aboutUsDetails = db.aboutUsSalientDao().getAboutDetails()

    init {
        viewModelScope.launch { withContext(Dispatchers.Default) { fetchFromAPI() } }
    }

    private suspend fun fetchFromAPI()
    {
        // postValue is used because this runs off the main thread.
        isLoading.postValue(true)
        // The future serves as both the success and the error listener, turning Volley's callback
        // into a blocking get.
        val future = RequestFuture.newFuture<JSONObject>()
        val request = APIRequest(getApplication(), Request.Method.GET, "https://tariff-server.example/tariff-web/webresources/customer/aboutUs/41", false, future, future)
        AppUtils.customizeRequest(request)
        requestQueue.add(request)
        try {
            // Waits up to 10 seconds. A timeout, an error response or a parse failure throws and
            // is caught, which leaves the cached rows untouched.
            val respObj = future.get(10, TimeUnit.SECONDS)
            val about = Gson().fromJson(respObj.toString(), AboutDTO::class.java)

            // Only status 1 replaces the data. Clearing before inserting removes records the
            // server no longer returns.
            if (about.status == 1) {
                db.aboutUsSalientDao().apply {
                    clearAllAboutUs()
                    insertAboutDetails(about.aboutUsDetails)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached after both success and failure, because the catch swallows every exception.
        isLoading.postValue(false)
    }
}
