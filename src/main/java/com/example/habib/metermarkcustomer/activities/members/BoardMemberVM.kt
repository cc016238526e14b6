/*
 * Keeps a database-backed list of committees for the screen and refreshes it once from the network
 * when the view model is created. The init block runs fetchFromAPI on the IO dispatcher, where a
 * Volley GET is awaited, the JSON is parsed with Gson, and on success the committee table is
 * replaced. allCommitteeLiveData reads from the DAO, so observers see the new rows after that
 * write rather than from the fetch directly. isLoading marks the span of the request so the screen
 * can show progress.
 */
package com.example.habib.metermarkcustomer.activities.members

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.RequestFuture
import com.android.volley.toolbox.Volley
import com.example.habib.metermarkcustomer.appUtils.APIRequest
import com.example.habib.metermarkcustomer.appUtils.AppUtils
import com.example.habib.metermarkcustomer.db.MainDatabase
import com.example.habib.metermarkcustomer.db.entities.Committee
import com.example.habib.metermarkcustomer.dto.CommitteeResponseDTO
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class BoardMemberVM ( application: Application) : AndroidViewModel(application){
    private var requestQueue: RequestQueue = Volley.newRequestQueue(application)
    private var db: MainDatabase = MainDatabase.getDatabase(application)
    var isLoading = MutableLiveData(false)
    /**
     * Observers get whatever is already stored at once, so old data still shows when the fetch
     * fails.
     */
    var allCommitteeLiveData: LiveData<List<Committee>> = db.committeeDao().getAllCommittee()

    init{
        viewModelScope.launch{

            // The future's get below blocks its thread, so the fetch has to run off the main
            // thread.
            withContext(Dispatchers.IO){
                fetchFromAPI()
            }

        }
    }

    private suspend fun fetchFromAPI(){
        val url = "https://tariff-service.example/WaterTariffSystem-web/webresources/customer/staffCommittee/41"
        println("committee::: $url" )
        // postValue is used because this runs on a background thread, where setValue is not
        // allowed.
        isLoading.postValue(true)
        // The future is passed as both the success and the error listener, so either outcome
        // completes the wait below.
        val future = RequestFuture.newFuture<JSONObject>()
        val request : Request<JSONObject> = APIRequest(
            getApplication(),
            Request.Method.GET,
            url,
            false,
            future,
            future
        )

        AppUtils.customizeRequest(request)

        requestQueue.add(request)

        try {
            // Waits at most 10 seconds; a timeout or a request error throws here and is caught
            // below, which leaves the stored rows unchanged.
            val response = future.get(10, TimeUnit.SECONDS)


            val committeeResponseDTO = Gson().fromJson(
                response.toString(),
                CommitteeResponseDTO::class.java
            )
            // Replace the cached committee only on a successful response
            if(committeeResponseDTO.status==1){
                // Clearing before inserting means committees missing from the new response do not
                // stay in the table.
                db.committeeDao().clearAllCommittee()
                db.committeeDao().insertCommittees(committeeResponseDTO.committee)

            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Reached after both success and a caught failure, so loading ends either way.
        isLoading.postValue(false)
    }
}
