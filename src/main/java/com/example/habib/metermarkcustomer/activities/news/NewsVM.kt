/*
 * Keeps the news list backed by the local database. The UI observes allNewsLiveData from the news
 * DAO, while a background coroutine started at construction fetches news over HTTP once, replaces
 * the stored rows on success, and toggles isLoading around the fetch.
 */
package com.example.habib.metermarkcustomer.activities.news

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
import com.example.habib.metermarkcustomer.db.entities.News
import com.example.habib.metermarkcustomer.dto.NewsDTO
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class NewsVM(application: Application) : AndroidViewModel(application) {

    private var requestQueue: RequestQueue = Volley.newRequestQueue(application)
    private var db: MainDatabase = MainDatabase.getDatabase(application)

    /**
     * Starts true so observers see a loading state before the fetch begins; it is updated from a
     * background thread, hence postValue.
     */
    var isLoading = MutableLiveData<Boolean>(true)
    var allNewsLiveData: LiveData<List<News>> = db.newsDao().getAllNews()

    init {

        viewModelScope.launch {
            withContext(Dispatchers.Default) {
                fetchFromAPI()
            }
        }

    }

    private suspend fun fetchFromAPI(){
        isLoading.postValue(true)
        try {
            val future: RequestFuture<JSONObject> = RequestFuture.newFuture()
            val request: Request<JSONObject> = APIRequest(getApplication(), Request.Method.GET, "https://tariff-server.example/WaterTariffSystem-web/webresources/customer/newsAndUpdate/41", false, future, future)
            AppUtils.customizeRequest(request)
            requestQueue.add(request)
            // Blocks this background coroutine until the response arrives or the timeout expires
            val response = future.get(10, TimeUnit.SECONDS)

            val dto = Gson().fromJson(response.toString(), NewsDTO::class.java)
            // Only status 1 replaces stored news; any other status, a timeout or a parse failure
            // leaves the existing rows untouched.
            if(dto.status == 1) {
                // Clearing before inserting makes the table hold only the latest response's items,
                // not a merge with older ones.
                db.newsDao().clearAll()
                db.newsDao().insertNews(dto.aboutUsNewsAndImg)
            }
        }catch (e : Exception){
            e.printStackTrace()
        }
        // Runs after both success and caught exceptions, clearing the loading flag.
        isLoading.postValue(false)
    }
}
