/*
 * Drives the login screen. On creation it loads the slider image list and, when any cached
 * merchant credential is blank, fetches the organization user; after that it serves customer and
 * admin logins. Each network call builds an APIRequest around a Volley RequestFuture, applies
 * AppUtils.customizeRequest, queues it on the shared queue and blocks up to ten seconds for the
 * reply inside a Default-dispatcher coroutine. Results leave through the three LiveData fields via
 * postValue, because they are set from background threads, and successful replies are saved to
 * default SharedPreferences. A customer login first refreshes the organization user and fails
 * without sending the login request if that refresh fails.
 */
package com.example.habib.metermarkcustomer.activities.login

import android.app.Application
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.RequestFuture
import com.android.volley.toolbox.Volley
import com.example.habib.metermarkcustomer.BuildConfig
import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.appUtils.APIRequest
import com.example.habib.metermarkcustomer.appUtils.AppUtils
import com.example.habib.metermarkcustomer.dto.NetStatus
import com.example.habib.metermarkcustomer.dto.OrganizationUserDTO
import com.example.habib.metermarkcustomer.dto.Status
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class LoginActivityVM(application: Application) : AndroidViewModel(application) {
    /**
     * Every request in this view model goes through this single queue.
     */
    private val requestQueue: RequestQueue = Volley.newRequestQueue(application)
    /**
     * Default preferences hold the credentials checked in init and every value written after a
     * successful reply.
     */
    private val sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(application)
    /**
     * Holds the image strings in response order; nothing is posted when the request throws or
     * status is not 1.
     */
    var imageLiveData: MutableLiveData<List<String>> = MutableLiveData()
    /**
     * Each loginApi call posts LOADING, then exactly one SUCCESS or FAILED.
     */
    var loginStatusLiveData: MutableLiveData<NetStatus> = MutableLiveData()
    /**
     * Follows the same LOADING, then SUCCESS or FAILED sequence for each adminLoginApi call.
     */
    var adminLoginStatusLiveData: MutableLiveData<NetStatus> = MutableLiveData()

    init {
        // Load slider images, then fetch the organization user if any cached credential is missing.
        viewModelScope.launch {
            // Both fetches block their thread on future.get, so they run on Default rather than
            // the main thread, one after the other.
            withContext(Dispatchers.Default) {
                fetchSliderImages()

                // A missing key reads as an empty string, so an absent key and a stored blank
                // value are treated alike.
                val organizationUser = sharedPreferences.getString("organizationUser", "") ?: ""
                val merchantId = sharedPreferences.getString("merchantId", "") ?: ""
                val merchantSecret = sharedPreferences.getString("merchantSecret", "") ?: ""

                // Example: with organizationUser and merchantId stored but merchantSecret blank,
                // the fetch still runs and rewrites all three keys on success.
                if (organizationUser.isNullOrEmpty() || merchantId.isNullOrEmpty() || merchantSecret.isNullOrEmpty()) {
                    fetchOrganizationUser()
                }
            }
        }
    }

    private suspend fun fetchSliderImages() {
        // The future serves as both success and error listener, so get returns the parsed JSON or
        // throws with the Volley error wrapped.
        val future = RequestFuture.newFuture<JSONObject>()
        val request = APIRequest(
            getApplication<Application>(),
            Request.Method.GET,
            "https://tariff.example/WaterTariffSystem-web/webresources/customer/sliderImages/41",
            false,
            future,
            future
        )
        AppUtils.customizeRequest(request)
        requestQueue.add(request)
        try {
            // A timeout, network error or missing key all land in the catch and leave
            // imageLiveData unchanged.
            val imageResponse = future.get(10L, TimeUnit.SECONDS)
            if (imageResponse.getInt("status") == 1) {
                val jsonImageArray = imageResponse.getJSONArray("imagesList")
                val images = mutableListOf<String>()
                for (i in 0 until jsonImageArray.length()) {
                    val image = jsonImageArray.getString(i)
                    images.add(image)
                }
                imageLiveData.postValue(images)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    fun login(phoneNum: String, regId: String) {
        val postObject = JSONObject()
        // If any put throws, nothing is launched and no status is posted, so observers see no
        // change.
        try {
            postObject.put("mobile_number", phoneNum)
            postObject.put("customer_number", regId)
            postObject.put("org_id", BuildConfig.ORGANIZATION_ID)
            postObject.put("device_token", sharedPreferences.getString("fcmToken", ""))
            println("postOnj:::: $postObject")
            viewModelScope.launch {
                withContext(Dispatchers.Default) {
                    loginApi(postObject)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * The admin body uses the keys orgId, username and password, while the customer body uses
     * snake_case keys.
     */
    fun adminLogin(userName: String, password: String) {
        val postObject = JSONObject()
        try {
            postObject.put("orgId", BuildConfig.ORGANIZATION_ID)
            postObject.put("username", userName)
            postObject.put("password", password)
            viewModelScope.launch {
                withContext(Dispatchers.Default) {
                    adminLoginApi(postObject)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Unlike the customer login, success is read from successCode, and the organization user is
     * not refreshed first.
     */
    suspend fun adminLoginApi(postObject: JSONObject) {
        adminLoginStatusLiveData.postValue(NetStatus(Status.LOADING, R.string.loading.toString()))
        print("API::: https://tariff.example/WaterTariffSystem-web/webresources/admin/loginRequest")
        val future = RequestFuture.newFuture<JSONObject>()
        val jsonObjectRequest =
            APIRequest(
                getApplication<Application>(),
                Request.Method.POST,
                "https://tariff.example/WaterTariffSystem-web/webresources/admin/loginRequest",
                false,
                postObject,
                future,
                future
            )
        AppUtils.customizeRequest(jsonObjectRequest)
        requestQueue.add(jsonObjectRequest)
        try {
            val response = future.get(10, TimeUnit.SECONDS)
            print("response:::: $response")
            // On successCode 1 the admin flag, water flag and creator id are staged; a missing
            // field throws before apply, so nothing is written and the catch posts FAILED.
            if (response.getInt("successCode") == 1) {
                val editor = sharedPreferences.edit()
                editor.putBoolean("isAdminLoggedIn", true)
                editor.putBoolean("water", response.getBoolean("water"))
                editor.putInt("createdBy", response.getInt("createdById"))
                editor.apply()
                adminLoginStatusLiveData.postValue(
                    NetStatus(
                        Status.SUCCESS,
                        R.string.verification_succesfull.toString()
                    )
                )
            } else {
                // A failure reply without a message throws here and is reported as the generic
                // failure string instead.
                val message: String = response.getString("message")
                adminLoginStatusLiveData.postValue(NetStatus(Status.FAILED, message))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            adminLoginStatusLiveData.postValue(
                NetStatus(
                    Status.FAILED,
                    getApplication<Application>().getString(R.string.something_went_wrong)
                )
            )
        }
    }

    suspend fun loginApi(postObject: JSONObject) {
        loginStatusLiveData.postValue(NetStatus(Status.LOADING, R.string.loading.toString()))
        // The organization user is fetched on every customer login, even when cached values exist,
        // and a failed fetch ends the call before the login request is queued.
        if (!fetchOrganizationUser()) {
            loginStatusLiveData.postValue(
                NetStatus(
                    Status.FAILED,
                    getApplication<Application>().getString(R.string.something_went_wrong)
                )
            )
            return
        }
        println("API::: https://tariff.example/WaterTariffSystem-web/webresources/customer/login")
        println("body::::$postObject")
        val future = RequestFuture.newFuture<JSONObject>()
        val jsonObjectRequest =
            APIRequest(
                getApplication<Application>(),
                Request.Method.POST,
                "https://tariff.example/WaterTariffSystem-web/webresources/customer/login",
                false,
                postObject,
                future,
                future
            )
        AppUtils.customizeRequest(jsonObjectRequest)
        requestQueue.add(jsonObjectRequest)
        try {
            val response = future.get(10, TimeUnit.SECONDS)
            print("response:::: $response")
            // The status key decides success here, unlike successCode in the admin flow.
            if (response.getInt("status") == 1) {
                val editor = sharedPreferences.edit()
                // The whole reply is stored as text under userDetail, alongside the individual
                // fields extracted below.
                editor.putString("userDetail", response.toString())
                // Any of these getters throws when its field is missing, skipping apply, so none
                // of the staged values, including isLoggedIn, is saved.
                editor.putInt("customerId", response.getInt("customerId"))
                editor.putString("customerNo", response.getString("customerNo"))
                editor.putString("oldSystemId", response.getString("oldSystemId"))
                editor.putString("photoUrl", response.getString("photoUrl"))
                editor.putBoolean("water", response.getBoolean("water"))
                editor.putBoolean("isLoggedIn", true)
                editor.apply()
                loginStatusLiveData.postValue(
                    NetStatus(
                        Status.SUCCESS, R.string.verification_succesfull.toString()
                    )
                )
            } else {
                val message: String = response.getString("message")
                loginStatusLiveData.postValue(NetStatus(Status.FAILED, message))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            loginStatusLiveData.postValue(
                NetStatus(Status.FAILED, getApplication<Application>().getString(R.string.something_went_wrong))
            )
        }
    }

    /**
     * Returns true only when a reply arrives within ten seconds with status 1; every timeout,
     * error or other status returns false.
     */
    private suspend fun fetchOrganizationUser(): Boolean {
        val future = RequestFuture.newFuture<JSONObject>()
        val request = APIRequest(
            getApplication<Application>(),
            Request.Method.GET,
            "https://tariff.example/WaterTariffSystem-web/webresources/customer/organizationUser/41",
            false,
            future,
            future
        )
        AppUtils.customizeRequest(request)
        requestQueue.add(request)
        try {
            val response = future.get(10, TimeUnit.SECONDS)
            // Parsing runs before the status check, so a reply that Gson cannot map throws here
            // and yields false whatever its status.
            val organizationUserDTO =
                Gson().fromJson(response.toString(), OrganizationUserDTO::class.java)
            if (response.getInt("status") == 1) {
                val editor = sharedPreferences.edit()
                // The three DTO fields are written together, so the init check sees them filled
                // after one successful fetch.
                editor.putString("organizationUser", organizationUserDTO.user)
                editor.putString("merchantId", organizationUserDTO.merchantId)
                editor.putString("merchantSecret", organizationUserDTO.merchantSecret)
                editor.apply()
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }
}
