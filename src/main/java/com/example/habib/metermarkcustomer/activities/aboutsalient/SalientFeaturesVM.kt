/*
 * Fetches salient features from a remote endpoint and stores them in the local database, which is
 * what the UI actually observes. Creating the view model starts a single fetch on a background
 * dispatcher. That fetch blocks on a Volley future for up to ten seconds. When the response status
 * is 1, it replaces the stored features. isLoading is set true before this work and false after
 * it, whatever the outcome.
 */
package com.example.habib.metermarkcustomer.activities.aboutsalient

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.android.volley.RequestQueue
import com.android.volley.toolbox.RequestFuture
import com.android.volley.toolbox.Volley
import com.example.habib.metermarkcustomer.appUtils.APIRequest
import com.example.habib.metermarkcustomer.appUtils.AppUtils
import com.example.habib.metermarkcustomer.db.MainDatabase
import com.example.habib.metermarkcustomer.dto.SalientFeaturesDTO
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class SalientFeaturesVM(application: Application) : AndroidViewModel(application) {
    private val requestQueue : RequestQueue = Volley.newRequestQueue(application)
    private val db : MainDatabase = MainDatabase.getDatabase(application)
    var isLoading : MutableLiveData<Boolean> = MutableLiveData(false)
    /**
     * Exposing the database query means cached rows appear at once and refresh after fetchFromAPI
     * writes new ones.
     */
    var salientFeaturesLiveData = db.aboutUsSalientDao().getSalientFeatures()


    init {
        viewModelScope.launch {
            // This must run off the main thread, because future.get blocks, and Volley delivers
            // responses on the main thread; waiting there would stall until the timeout.
            withContext(Dispatchers.Default) {
                fetchFromAPI()
            }
        }
    }

    private suspend fun fetchFromAPI() {
        // postValue is used because this runs on a background thread.
        isLoading.postValue(true)
        // One future serves as both the success and the error listener, so get either returns the
        // JSON or throws with the Volley error.
        val future = RequestFuture.newFuture<JSONObject>()
        val request = APIRequest(
            getApplication(),
            com.android.volley.Request.Method.GET,
            "https://api.example/WaterTariffSystem-web/webresources/customer/salientFeatures/41",
            false,
            future,
            future
        )
        AppUtils.customizeRequest(request)
        requestQueue.add(request)
        try {
            // A timeout, a network error or a parse failure all reach the catch, which leaves the
            // stored features untouched.
            val response = future.get(10, TimeUnit.SECONDS)
            val featuresDTO = Gson().fromJson(response.toString(), SalientFeaturesDTO::class.java)
            println("DTO: $featuresDTO")
            if (featuresDTO.status == 1) {
                val dao = db.aboutUsSalientDao()
                // Clearing before the insert removes features that the server no longer returns.
                dao.clearAllFeatures()
                dao.insertSalientFeatures(featuresDTO.aboutUsDetails)
            }
        } catch (e : Exception) {
            e.printStackTrace()
        }
        // This line runs after both success and failure, so the overlay is always hidden again.
        isLoading.postValue(false)
    }

}
