/*
 * Holds the tariff screen's state: it exposes database queries for tariffs, tap sizes and customer
 * types as LiveData, and refreshes those tables from the server when it is created. Both refreshes
 * run one after the other in a single coroutine on Dispatchers.Default. Tap and customer types are
 * fetched first, then the tariff details. Each fetch blocks on a Volley RequestFuture, parses the
 * JSON with Gson, and replaces the matching local tables only when the response status is 1.
 * Calculation requests are handed, together with this ViewModel, to calculateReadingResult and
 * calculateTariffRange.
 */
package com.example.habib.metermarkcustomer.activities.tariff

import android.app.Application
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.RequestFuture
import com.android.volley.toolbox.Volley
import com.example.habib.metermarkcustomer.appUtils.APIRequest
import com.example.habib.metermarkcustomer.appUtils.AppUtils
import com.example.habib.metermarkcustomer.db.MainDatabase
import com.example.habib.metermarkcustomer.db.entities.CustomerTapType
import com.example.habib.metermarkcustomer.db.entities.Tariff
import com.example.habib.metermarkcustomer.db.entities.TariffJoined
import com.example.habib.metermarkcustomer.dto.AllTariffDTO
import com.example.habib.metermarkcustomer.dto.AllTariffParam
import com.example.habib.metermarkcustomer.dto.CustomerTapTypeDTO
import com.example.habib.metermarkcustomer.dto.TariffDTO
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class TariffDetailsVM(application: Application) : AndroidViewModel(application) {
    var tariffJoinedParams: MutableList<TariffJoined>

    private var db: MainDatabase
    /**
     * These three LiveData are obtained once in init, so observers keep the same objects for the
     * ViewModel's lifetime.
     */
    var tariffDetailsLiveData: LiveData<List<Tariff>>
    var tapSizeLiveData: LiveData<List<CustomerTapType>>
    var customerTypeLiveData: LiveData<List<CustomerTapType>>
    /**
     * Starts at 0.0 and is reset to 0.0 on every call to loadTariffDetails.
     */
    var tariffCalcResultLiveData: MutableLiveData<Double> // final calculated cost/ tariff

    var tariffRangeCalcResultLiveData: MutableLiveData<List<CalculatedTariff>> // final calculated cost/ tariff
    private var requestQueue: RequestQueue
    val sharedPreferences: SharedPreferences
    val calculatedTariffList: MutableList<CalculatedTariff>

    init {
        // One request queue per ViewModel, shared by both fetch methods.
        requestQueue = Volley.newRequestQueue(application)
        db = MainDatabase.getDatabase(application)
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(application)

        tariffDetailsLiveData = db.tariffDao().getAllTariffDetails()
        tapSizeLiveData = db.tariffDao().getTapSize()
        customerTypeLiveData = db.tariffDao().getCustomerType()
        tariffJoinedParams = ArrayList()
        tariffCalcResultLiveData = MutableLiveData(0.0)
        tariffRangeCalcResultLiveData = MutableLiveData()

        calculatedTariffList = ArrayList()

        // refresh the local tariff data from the server in the background
        viewModelScope.launch {
            // Each fetch may block its thread for up to 10 seconds, which is why the work runs off
            // the main thread. The tariff fetch starts only after the tap type fetch has returned,
            // failed or timed out.
            withContext(Dispatchers.Default) {
                fetchCustomerTapType()
                fetchAllTariffDetails()
            }
        }
    }

    /*
     load tariff details by customer type and tap size
     */
    fun loadTariffDetails(customerType: Int, tapSize: Int): LiveData<List<TariffJoined>> {
        println("sentData:::: $customerType -- $tapSize")
        // postValue is used so this works from any thread. The reset keeps a result computed for
        // an earlier customer type and tap size from showing with the new selection.
        tariffCalcResultLiveData.postValue(0.0) // sets it to 0.0
        // Each call returns a new LiveData for the given pair, so callers should observe the one
        // returned by their latest call.
        return db.tariffDao().getTariffJoinedByCustomerAndTapSize(customerType, tapSize)
    }

    /*
    Calculate the tariff for the given units in the background
     */

    fun calculateReading(unit: Long) {
        viewModelScope.launch {
            withContext(Dispatchers.Default) {
                // The ViewModel itself is passed in, so the calculation can read and update its
                // fields.
                calculateReadingResult(this@TariffDetailsVM, unit)
            }
        }
    }

    /**
     * This overload works over a unit range rather than a single unit count.
     */
    fun calculateReading(minUnit: Int, maxUnit: Int) {
        viewModelScope.launch {
            withContext(Dispatchers.Default) {
                calculateTariffRange(this@TariffDetailsVM, minUnit, maxUnit)
            }
        }
    }

    /**
     * load tariff details from server
     */
    suspend fun fetchAllTariffDetails() {
        // The same future is registered as both the success and the error listener. As a result,
        // get() either returns the JSON or throws with the Volley error inside, and the catch
        // below handles both.
        val future: RequestFuture<JSONObject> = RequestFuture.newFuture()
        val request = APIRequest(
            getApplication<Application>(),
            Request.Method.GET,
            "https://tariff-server.example/WaterTariffSystem-web/webresources/customer/allTariffDetails/41",
            false,
            future, // success
            future  // Error
        )

        AppUtils.customizeRequest(request)
        requestQueue.add(request)

        try {
            // Volley delivers responses on the main thread by default, so this wait only completes
            // when it runs on another thread. A TimeoutException is thrown after 10 seconds.
            val response = future.get(10, TimeUnit.SECONDS) // get response {async, so waiting}
            val jsonTariffResponse = response.toString()

            val gson = Gson()
            // The same response text is parsed twice: once as TariffDTO for the plain tariff
            // table, and again below as AllTariffDTO for the joined rows.
            val tariffDTO = gson.fromJson<TariffDTO>(jsonTariffResponse, TariffDTO::class.java)

            val status = tariffDTO.status
            // Any status other than 1 leaves the existing tariff rows untouched.
            if (status == 1) {
                // parse TariffParams
                db.tariffDao().clearAllTariff()
                db.tariffDao().insertTariffDetails(tariffDTO.allTariffParams)
            }

            val allTariffDTO = gson.fromJson<AllTariffDTO>(jsonTariffResponse, AllTariffDTO::class.java)
            val allTariffParams: List<AllTariffParam> = allTariffDTO.allTariffParams

            // This local list has the same name as the field and hides it, so the rows built here
            // do not go into the field.
            val tariffJoinedParams : MutableList<TariffJoined> = ArrayList()

            if (allTariffDTO.status == 1) {
                // The nested response is flattened into one row per tariff detail, with the month
                // and the customer type and tap size ids copied down from the enclosing levels.
                // For example, 2 months with 3 type and size pairs of 4 slabs each give 24 rows.
                for (allTariffParam in allTariffParams) {
                    for (customerTypeAndTapSize in allTariffParam.customerTypeAndTapSize) {
                        for (allTariffDetail in customerTypeAndTapSize.allTariffDetails) {
                            val tariffJoined = TariffJoined()
                            tariffJoined.yearMonth = allTariffParam.yearMonth
                            tariffJoined.customerTypeId = customerTypeAndTapSize.customerTypeId
                            tariffJoined.tapSizeId = customerTypeAndTapSize.tapSizeId
                            tariffJoined.demandFee = allTariffDetail.demandFee
                            tariffJoined.fromUnit = allTariffDetail.fromUnit
                            tariffJoined.minimumPrice = allTariffDetail.minimumPrice
                            tariffJoined.perUnitPrice = allTariffDetail.perUnitPrice
                            tariffJoined.toUnit = allTariffDetail.toUnit

                            tariffJoinedParams.add(tariffJoined)
                        }
                    }
                }

                //clear previous records
                db.tariffDao().clearAllTariffJoined()
                // insert new records
                db.tariffDao().insertTariffJoined(tariffJoinedParams)
            }

        } catch (e: Exception) {
            // Timeouts, network errors and parsing errors are all only printed. No error reaches
            // the caller, and the local data keeps whatever state it had reached.
            e.printStackTrace()
        }
    }

    /**
     * Loads the organisation's customer types, tap sizes and calculation settings into local
     * storage.
     */
    suspend fun fetchCustomerTapType() {
        val future: RequestFuture<JSONObject> = RequestFuture.newFuture()
        val request = APIRequest(
            getApplication<Application>(),
            Request.Method.GET,
            "https://tariff-server.example/WaterTariffSystem-web/webresources/customer/organizationBasicDetail/41",
            false,
            future, // success
            future // Error
        )

        AppUtils.customizeRequest(request)
        requestQueue.add(request)
        try {
            val response = future.get(10, TimeUnit.SECONDS) // get response {async, so waiting}
            val jsonResponse = response.toString()
            val gson = Gson()
            val customerTapTypeDTO =
                gson.fromJson(jsonResponse, CustomerTapTypeDTO::class.java)
            val status = customerTapTypeDTO.status

            val customerTapTypes: MutableList<CustomerTapType> = ArrayList()

            //Successful message
            if (status == 1) {
                // saving calculation type
                val editor = sharedPreferences.edit()
                // The calculation type and the water flag go into default shared preferences
                // before the table is rebuilt, for other code to read.
                editor.putString("calculationType", customerTapTypeDTO.calculationType)
                editor.putBoolean("water", customerTapTypeDTO.water)
                editor.apply()

                // Customer types and tap sizes are stored together in one list. Each entry is
                // tagged with either "customerType" or "tapSize" as its second argument.
                for (customerTypeDTO in customerTapTypeDTO.customerType) {
                    val id: Int = customerTypeDTO.id
                    val displayValue: String = customerTypeDTO.displayValue
                    customerTapTypes.add(
                        CustomerTapType(
                            id, "customerType", displayValue
                        )
                    )
                }
                for (tapSizeDTO in customerTapTypeDTO.tapSize) {
                    val id: Int = tapSizeDTO.id
                    val displayValue: String = tapSizeDTO.displayValue
                    customerTapTypes.add(
                        CustomerTapType(
                            id, "tapSize", displayValue
                        )
                    )
                }

                //clear stuff before insert
                db.tariffDao().clearAllCustomerTapType()

                // insert new record
                db.tariffDao().insertCustomerTapType(customerTapTypes)
            }
        } catch (e: Exception) {
            // As in fetchAllTariffDetails, a failure here is printed and swallowed. The
            // preferences are written before the table is cleared, so they can be updated even if
            // the table update does not happen.
            e.printStackTrace()
        }
    }

}
