/*
 * Supplies the contact list for the dialog, which always reads contacts from the local database
 * while a network fetch refreshes that database. The constructor opens the request queue and the
 * database and exposes the DAO's contact LiveData. It then launches fetchFromAPI on a background
 * dispatcher. fetchFromAPI raises isLoading and waits for the response, and on a success status it
 * swaps the stored rows. The UI therefore updates through the database LiveData rather than from
 * the response itself.
 */
package com.example.habib.metermarkcustomer.activities.contact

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
import com.example.habib.metermarkcustomer.appUtils.InternetUtil
import com.example.habib.metermarkcustomer.db.MainDatabase
import com.example.habib.metermarkcustomer.db.entities.Contact
import com.example.habib.metermarkcustomer.dto.ContactsDTO
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class ContactDialogVM(application: Application):AndroidViewModel(application) {
    private var requestQueue: RequestQueue
    private var db: MainDatabase
    private var internetUtil: InternetUtil
    /**
     * Starts false and is updated with postValue from a background thread, so observers receive
     * true and then false asynchronously.
     */
    var isLoading:MutableLiveData<Boolean> = MutableLiveData(false)
    val allContactLiveData: LiveData<List<Contact>>
    init {
        requestQueue = Volley.newRequestQueue(application)
        db = MainDatabase.getDatabase(application)
        internetUtil = InternetUtil.get(application)
        // Comes from the database, so the dialog shows cached contacts at once and picks up new
        // rows when the fetch writes them.
        allContactLiveData = db.contactDao().getAllContacts()
        viewModelScope.launch { 
            // Dispatchers.Default keeps the blocking future.get call in fetchFromAPI off the main
            // thread.
            withContext(Dispatchers.Default){
                fetchFromAPI()
            }   
        }
    }

    // Blocks on the contact list request, then replaces the stored contacts on success
    internal suspend fun fetchFromAPI(){
        isLoading.postValue(true)
        // The future is both the success and the error listener, so get either returns the JSON
        // body or throws with the request's error.
        val future = RequestFuture.newFuture<JSONObject>()
        val request = APIRequest(
            getApplication(),
            Request.Method.GET,
            "https://tariff-server.example/WaterTariffSystem-web/webresources/customer/contactList/41",
            false,
            future,
            future
        )
        AppUtils.customizeRequest(request)
        requestQueue.add(request)
        try {
            // Waits at most ten seconds. A timeout, a network error or a parse error lands in the
            // outer catch, which leaves the stored contacts untouched.
            val obj = future.get(10, TimeUnit.SECONDS)
            val contactsDTO =
                Gson().fromJson(obj.toString(), ContactsDTO::class.java)
            // Only status 1 replaces the stored contacts; any other status keeps the old rows.
            if (contactsDTO.status == 1) {
                // Old rows are deleted first so that contacts removed on the server also disappear
                // locally.
                db.contactDao().clearAll()
                try {
                    db.contactDao().insertContacts(contactsDTO.contactsList)
                } catch (insertException: Exception) {
                    insertException.printStackTrace()
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached on every path because both failure cases are caught above, so the loading flag
        // is always cleared.
        isLoading.postValue(false)
    }

}
