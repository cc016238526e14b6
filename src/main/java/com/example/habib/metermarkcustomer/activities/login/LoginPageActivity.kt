/*
 * Login screen that shows either the admin or the customer form, based on the "selectedAction"
 * intent extra. It checks the form locally, checks connectivity, and then calls
 * LoginActivityVM.login or adminLogin. The result comes back through two LiveData observers
 * registered in init. Each observer toggles the progress overlay and, on success, opens the next
 * screen and finishes this one. onCreate must read the extra before choosing views, and must
 * create the view model before click listeners can use it.
 */
package com.example.habib.metermarkcustomer.activities.login

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager

import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.activities.MainActivity
import com.example.habib.metermarkcustomer.admin.activities.DashboardActivity
import com.example.habib.metermarkcustomer.appUtils.AppUtils
import com.example.habib.metermarkcustomer.appUtils.nonNullObserve
import com.example.habib.metermarkcustomer.dto.Status

import kotlinx.android.synthetic.main.activity_login_page.*

class LoginPageActivity : AppCompatActivity(),View.OnClickListener {

    private lateinit var loginActivityVM: LoginActivityVM
    private lateinit var sharedPreferences: SharedPreferences

    private lateinit var requestQueue: RequestQueue
    // Holds "admin", "customer", or anything else including null. Any other value shows the admin
    // form with no back button.
    var profileName:String?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_page)

        // Must run before showViewsAsData, which reads profileName.
        getIntentData()

        showViewsAsData()

        // Runs before setListeners, so loginActivityVM is initialised before any click handler can
        // reach it.
        init()

        setListeners()
    }

    private fun getIntentData(){
        profileName = intent.getStringExtra("selectedAction")
    }

    private fun showViewsAsData(){
        // Kotlin's String?.equals accepts a null receiver and returns false, so a missing extra
        // falls through to the final else.
        if(profileName.equals("admin")){
            iVBack.visibility = View.VISIBLE
            rLAdminLogin.visibility = View.VISIBLE
            rLCustomerLogin.visibility = View.GONE
        } else if(profileName.equals("customer")){
            iVBack.visibility = View.VISIBLE
            rLAdminLogin.visibility = View.GONE
            rLCustomerLogin.visibility = View.VISIBLE
        } else {
            iVBack.visibility = View.GONE
            rLAdminLogin.visibility = View.VISIBLE
            rLCustomerLogin.visibility = View.GONE
        }
    }

    private fun init(){
        loginActivityVM = ViewModelProvider(this).get(LoginActivityVM::class.java)

        requestQueue = Volley.newRequestQueue(this)

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)

        // Observer for customer login. LOADING shows the overlay. SUCCESS opens MainActivity and
        // finishes this activity, so back does not return to the login form. FAILED hides the
        // overlay and shows the status message in an alert.
        loginActivityVM.loginStatusLiveData.nonNullObserve(this){ loginStatus->
            when(loginStatus.status){
                Status.LOADING->{
                    findViewById<LinearLayout>(R.id.progressOverlay).visibility = View.VISIBLE
                }
                Status.SUCCESS->{
                    findViewById<LinearLayout>(R.id.progressOverlay).visibility = View.GONE
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                }
                Status.FAILED->{
                    findViewById<LinearLayout>(R.id.progressOverlay).visibility = View.GONE
                    AppUtils.showAlertBox(this,"Error!",loginStatus.message)
                }
            }
        }

        // Same state handling as the customer observer, but success opens DashboardActivity
        // instead.
        loginActivityVM.adminLoginStatusLiveData.nonNullObserve(this){ loginStatus->
            when(loginStatus.status){
                Status.LOADING->{
                    findViewById<LinearLayout>(R.id.progressOverlay).visibility = View.VISIBLE
                }
                Status.SUCCESS->{
                    findViewById<LinearLayout>(R.id.progressOverlay).visibility = View.GONE
                    startActivity(Intent(this, DashboardActivity::class.java))
                    finish()
                }
                Status.FAILED->{
                    findViewById<LinearLayout>(R.id.progressOverlay).visibility = View.GONE
                    AppUtils.showAlertBox(this,"Error!",loginStatus.message)
                }
            }
        }

    }

    private fun setListeners(){
        iVBack.setOnClickListener(this)
        buttonLogin.setOnClickListener(this)
        btnAdminLogin.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.iVBack->onBackPressed()
            R.id.buttonLogin->{
                progressOverlay.visibility = View.VISIBLE
                if(isValid()){
                    if(AppUtils.checkInternetConnection(this)){
                        // Phone and registration number are passed as plain strings. The outcome
                        // arrives asynchronously through loginStatusLiveData, not as a return
                        // value.
                        loginActivityVM.login(editTextPhoneNum?.text.toString(),editTextRegNum?.text.toString())
                    } else {
                        progressOverlay.visibility = View.GONE
                        AppUtils.showInternetDialog(this)
                    }
                } else progressOverlay.visibility = View.GONE
            }
            R.id.btnAdminLogin->{
                if(isAdminValid()){
                    if(AppUtils.checkInternetConnection(this)){
                        // The outcome arrives through adminLoginStatusLiveData.
                        loginActivityVM.adminLogin(eTUserName.text.toString(),eTPassword.text.toString())
                    } else {
                        AppUtils.showInternetDialog(this)
                    }
                }

            }
        }
    }

    // Checks run in a fixed order and stop at the first failure: empty phone, then empty
    // registration number, then phone format. So only one field shows an error per tap. For
    // example, phone "9812345678" with an empty registration field marks only the registration
    // field.
    private fun isValid(): Boolean{
        if(editTextPhoneNum!!.text.isEmpty()){
            editTextPhoneNum!!.error = "Required"
            return false
        } else if(editTextRegNum!!.text.isEmpty()){
            editTextRegNum!!.error = "Required"
            return false
        } else if(!isValidMobile(editTextPhoneNum!!.text.toString())){
            editTextPhoneNum!!.error = "Invalid mobile number."
            return false
        }
        return true
    }

    // Ten digits starting with 9
    private fun isValidMobile(mobile: String): Boolean {
        // String.matches needs the whole input to match. "9812345678" passes, while "98123456789"
        // (eleven digits) and "8123456789" fail.
        val regexStr = "9[0-9]{9}"
        return mobile.matches(regexStr.toRegex())
    }

    // The password is checked only when the username is non-empty. Neither field has a format
    // rule; any non-empty text passes.
    private fun isAdminValid(): Boolean{
        return if(eTUserName.text.isEmpty()){
            eTUserName!!.error = "Required"
            false
        } else if(eTPassword!!.text!!.isEmpty()){
            eTPassword!!.error = "Required"
            false
        } else{
            true
        }
    }
}
