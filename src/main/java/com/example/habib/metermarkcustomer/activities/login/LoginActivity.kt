/*
 * Hosts the login screen, offering a customer login form, an admin login form and a homepage panel
 * with shortcut links and news/about/features tabs. Before the layout is inflated, onCreate
 * applies the stored language to the app resources. Button clicks are routed through one onClick
 * that validates input, checks connectivity and hands credentials to LoginActivityVM. The
 * ViewModel's two status LiveData streams then drive the progress overlay and open MainActivity or
 * DashboardActivity. Login flags in default SharedPreferences let returning users skip the forms,
 * and the back button walks back through the visible sub-views before closing the screen.
 */
package com.example.habib.metermarkcustomer.activities.login

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager

import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.activities.MainActivity
import com.example.habib.metermarkcustomer.activities.aboutsalient.AboutUsActivity
import com.example.habib.metermarkcustomer.activities.aboutsalient.SalientFeaturesActivity
import com.example.habib.metermarkcustomer.activities.contact.ContactDialogFragment
import com.example.habib.metermarkcustomer.activities.members.BoardMemberActivity
import com.example.habib.metermarkcustomer.activities.news.NewsActivity
import com.example.habib.metermarkcustomer.activities.tariff.WaterTariffActivity
import com.example.habib.metermarkcustomer.adapters.ImageSliderAdapter
import com.example.habib.metermarkcustomer.adapters.TabAdapter
import com.example.habib.metermarkcustomer.admin.activities.DashboardActivity
import com.example.habib.metermarkcustomer.appUtils.AppUtils
import com.example.habib.metermarkcustomer.appUtils.nonNullObserve
import com.example.habib.metermarkcustomer.dto.Status
import com.example.habib.metermarkcustomer.fragments.AboutUsFragment
import com.example.habib.metermarkcustomer.fragments.FeaturesFragment
import com.example.habib.metermarkcustomer.fragments.NewsFragment
import kotlinx.android.synthetic.main.activity_login.*

import java.util.ArrayList
import java.util.Locale

class LoginActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var loginActivityVM: LoginActivityVM
    private lateinit var sharedPreferences: SharedPreferences

    private val imageList: List<String> = ArrayList()
    private var imageSliderAdapter: ImageSliderAdapter? = null
    private lateinit var requestQueue: RequestQueue

    /**
     * Held so the click handlers and preference lookups can pass the activity where a Context is
     * needed.
     */
    private val context: Context = this
    /**
     * Counts back presses while no sub-view is open: 0 means the next press shows the hint toast,
     * 1 means the next press finishes the activity.
     */
    private var closeCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If no language has been saved, the first read returns an empty string and the second
        // read returns "ne", so a first launch always gets a concrete language code.
        val sharedPreferences = applicationContext.getSharedPreferences("languageSettings", AppCompatActivity.MODE_PRIVATE)
        var lan = sharedPreferences.getString("language", "")
        if (lan == null || lan.isEmpty()) {
            lan = sharedPreferences.getString("language", "ne")
        }
        println("lan::: $lan")
        // Must run before setContentView so the layout is inflated with strings for the chosen
        // locale.
        setLocate(this, lan)
        setContentView(R.layout.activity_login)
        // Created before init(), because init() subscribes to this ViewModel's LiveData.
        loginActivityVM = ViewModelProvider(this).get(LoginActivityVM::class.java)
        init()
        setTabs()

    }

    /**
     * Sets the JVM default locale and pushes it into the resource configuration, then saves the
     * code back to languageSettings so the fallback value is stored for later launches.
     */
    private fun setLocate(context: Context, lang: String?) {
        val locale = Locale(lang)
        Locale.setDefault(locale)
        val config = Configuration()
        config.locale = locale
        context.resources.updateConfiguration(config, context.resources.displayMetrics)
        context.resources.updateConfiguration(config, context.resources.displayMetrics)

        val editor = context.getSharedPreferences("languageSettings", AppCompatActivity.MODE_PRIVATE).edit()
        editor.putString("language", lang)
        editor.apply()
    }

    fun init() {
        buttonLogin.setOnClickListener(this)
        lLAbout.setOnClickListener(this)
        lLMembers.setOnClickListener(this)
        lLTariff.setOnClickListener(this)
        lLFeatures.setOnClickListener(this)
        lLContact.setOnClickListener(this)
        lLNews.setOnClickListener(this)
        tVLoginAdmin.setOnClickListener(this)
        tVBackToCustomer.setOnClickListener(this)
        btnAdminLogin.setOnClickListener(this)
        cVHomepage.setOnClickListener(this)
        cVLogin.setOnClickListener(this)

        tVOrgNameNAdd.text =
                getString(R.string.app_name) + " , " + getString(R.string.address)
        requestQueue = Volley.newRequestQueue(this)
        // Holds the isLoggedIn and isAdminLoggedIn flags, kept in a separate file from the
        // languageSettings preferences.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        // Customer login: LOADING shows the overlay, SUCCESS opens MainActivity and finishes this
        // screen so Back cannot return to it, and FAILED hides the overlay and shows the
        // ViewModel's message.
        loginActivityVM.loginStatusLiveData.nonNullObserve(this, {
            when (it.status) {
                Status.LOADING -> progressOverlay.visibility = View.VISIBLE
                Status.SUCCESS -> {
                    progressOverlay.visibility = View.GONE
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                }
                Status.FAILED -> {
                    progressOverlay.visibility = View.GONE
                    AppUtils.showAlertBox(this, "Error!", it.message)
                }
            }
        })
        // Same status handling as the customer login, except that success leads to the admin
        // DashboardActivity.
        loginActivityVM.adminLoginStatusLiveData.nonNullObserve(this, {
            when (it.status) {
                Status.LOADING -> progressOverlay.visibility = View.VISIBLE
                Status.SUCCESS -> {
                    progressOverlay.visibility = View.GONE
                    startActivity(Intent(this, DashboardActivity::class.java))
                    finish()
                }
                Status.FAILED -> {
                    progressOverlay.visibility = View.GONE
                    AppUtils.showAlertBox(this, "Error!", it.message)
                }
            }
        })
        // Lets the content extend under the navigation bar, so the inset listener below has to
        // supply the padding.
        rootView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        // The bottom system inset pads rlContainer, so its content sits above the navigation bar,
        // and the top inset pads rootView below the status bar. The other padding sides are left
        // unchanged and the insets are returned as received.
        rootView.setOnApplyWindowInsetsListener { v, insets ->
            rlContainer.setPadding(
                rlContainer.paddingLeft, rlContainer.paddingTop, rlContainer.paddingRight,
                insets.systemWindowInsetBottom
            )
            rootView.setPadding(
                rootView.paddingLeft, insets.systemWindowInsetTop, rootView.paddingRight,
                rootView.paddingBottom
            )
            insets

        }
    }

    /**
     * Tab order follows insertion order: News, About Us, then Salient Features. setupWithViewPager
     * takes the tab titles from the strings passed to addFragment.
     */
    private fun setTabs() {
        val adapter = TabAdapter(supportFragmentManager)
        adapter.addFragment(NewsFragment(), getString(R.string.news))
        adapter.addFragment(AboutUsFragment(), getString(R.string.about_us))
        adapter.addFragment(FeaturesFragment(), getString(R.string.salient_feature))
        viewPagerLogin.adapter = adapter
        adapter.notifyDataSetChanged()
        tabLayoutLogin.setupWithViewPager(viewPagerLogin)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.buttonLogin -> {
                // The overlay is shown before validation and hidden on every failure path. On a
                // valid, online attempt it stays visible until the login observer hides it.
                progressOverlay.visibility = View.VISIBLE
                if (isValid()) {
                    if (AppUtils.checkInternetConnection(context)) {
                        loginActivityVM.login(
                            editTextPhoneNum?.text.toString(),
                            editTextRegNum?.text.toString()
                        )
                    } else {
                        progressOverlay.visibility = View.GONE
                        AppUtils.showInternetDialog(context)
                    }
                } else progressOverlay.visibility = View.GONE
            }
            // Either opens the dashboard directly or slides in the admin form, depending on the
            // stored admin flag.
            R.id.tVLoginAdmin -> checkAdminLogin()
            R.id.tVBackToCustomer -> adminBackAnim()
            // Unlike the customer button, this branch does not show the overlay itself; it relies
            // on the ViewModel's LOADING status.
            R.id.btnAdminLogin -> {
                if (isAdminValid()) {
                    if (AppUtils.checkInternetConnection(context)) {
                        loginActivityVM.adminLogin(
                            eTUserName.text.toString(),
                            eTPassword.text.toString()
                        )
                    } else {
                        AppUtils.showInternetDialog(context)
                    }
                }
            }
            // Switches to the homepage panel: the login tab gets primary-colored background with
            // white text and icon, the homepage tab turns white with primary text, and both login
            // views are hidden.
            R.id.cVHomepage -> {
                lLNewLogin.setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.colorPrimary
                    )
                )
                lLHomePage.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
                cVLogin.radius = 14f
                cVHomepage.radius = 14f
                tVLogin.setTextColor(ContextCompat.getColor(context, R.color.white))
                iVLogin.setColorFilter(ContextCompat.getColor(context, R.color.white))

                tVHomepage.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
                iVHomepage.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary))
                newUI.visibility = View.VISIBLE
                if (rLMainView.visibility == View.VISIBLE) {
                    rLMainView.visibility = View.GONE
                }
                if (rLAdminView.visibility == View.VISIBLE) {
                    rLAdminView.visibility = View.GONE
                }
            }
            // The login tab does not show a form straight away; it routes by the stored login
            // flags.
            R.id.cVLogin -> {
                checkLoginStatus()
            }
            R.id.lLNews -> startActivity(Intent(this, NewsActivity::class.java))
            R.id.lLAbout -> startActivity(Intent(this, AboutUsActivity::class.java))
            R.id.lLFeatures -> startActivity(Intent(this, SalientFeaturesActivity::class.java))
            R.id.lLMembers -> startActivity(Intent(this, BoardMemberActivity::class.java))
            R.id.lLTariff -> startActivity(Intent(this, WaterTariffActivity::class.java))
            R.id.lLContact -> ContactDialogFragment().show(supportFragmentManager, "contacts")
        }
    }

    /**
     * With an admin session flag set, this opens the dashboard without finishing the activity, so
     * Back returns here. Otherwise it reveals the admin form and hides the main view. The second
     * startAnimation call replaces the first, so the slide-in is the animation that plays.
     */
    private fun checkAdminLogin() {
        if (sharedPreferences.getBoolean("isAdminLoggedIn", false)) {
            if (AppUtils.checkInternetConnection(context)) {
                startActivity(Intent(context, DashboardActivity::class.java))
            } else {
                AppUtils.showInternetDialog(context)
            }
        } else {
            val selectedAnim: Animation =
                AnimationUtils.loadAnimation(this, R.anim.shrink_n_fade_anim)
            rLAdminView.visibility = View.VISIBLE
            rLAdminView.startAnimation(selectedAnim)
            rLAdminView.startAnimation(AppUtils.inFromRightAnimation())
            rLMainView.visibility = View.GONE
        }
    }

    /**
     * The admin flag is checked first, so when both flags are set the dashboard wins. A customer
     * session goes to MainActivity and finishes this screen. With neither flag, the user is sent
     * to SelectionPageActivity, and this screen also finishes.
     */
    private fun checkLoginStatus() {
        if (sharedPreferences.getBoolean("isAdminLoggedIn", false)) {
            if (AppUtils.checkInternetConnection(context)) {
                startActivity(Intent(context, DashboardActivity::class.java))
            } else {
                AppUtils.showInternetDialog(context)
            }
        } else {
            if (sharedPreferences.getBoolean("isLoggedIn", false)) {
                if (AppUtils.checkInternetConnection(context)) {
                    startActivity(Intent(context, MainActivity::class.java))
                    finish()
                } else {
                    AppUtils.showInternetDialog(context)
                }
            } else {
                startActivity(Intent(this, SelectionPageActivity::class.java))
                finish()
            }
        }
    }

    /**
     * Stops at the first empty field, so only one error is shown at a time, with the username
     * checked before the password.
     */
    private fun isAdminValid(): Boolean {

        if (eTUserName.text.isEmpty()) {
            eTUserName.error = "Required"
            return false
        }
        if (eTPassword.text!!.isEmpty()) {
            eTPassword.error = "Required"
            return false
        }
        return true
    }

    /**
     * Both fields are checked for emptiness before the phone format, so an empty registration
     * number is reported even when the phone number is malformed.
     */
    private fun isValid(): Boolean {
        if (editTextPhoneNum.text.isEmpty()) {
            editTextPhoneNum.error = "Required"
            return false
        }
        if (editTextRegNum.text.isEmpty()) {
            editTextRegNum.error = "Required"
            return false
        }
        if (!isValidMobile(editTextPhoneNum.text.toString())) {
            editTextPhoneNum.error = "Invalid mobile number."
            return false
        }
        return true
    }

    /**
     * matches() needs the whole string to fit: exactly ten digits with 9 first. For example,
     * "9812345678" passes, while "981234567" (nine digits) and "+9779812345678" fail.
     */
    private fun isValidMobile(mobile: String): Boolean {
        val regex = "9[0-9]{9}"
        return regex.toRegex().matches(mobile)
    }

    /**
     * Back closes the admin form first, then the main view, each time resetting the counter. Only
     * with neither view visible does the two-press exit apply: the first press sets closeCount to
     * 1 and shows the hint, and the second press finishes.
     */
    override fun onBackPressed() {
        if (rLAdminView.visibility == View.VISIBLE) {
            adminBackAnim()
            closeCount = 0
        } else if (rLMainView.visibility == View.VISIBLE) {
            backAnim()
            closeCount = 0
        } else {
            if (closeCount == 0) {
                closeCount++
                Toast.makeText(
                    this,
                    getString(R.string.press_back),
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                finish()
            }
        }
    }

    /**
     * Hides the admin form and brings back the main view: the main view grows in while the admin
     * form slides out to the right.
     */
    private fun adminBackAnim() {
        rLAdminView.visibility = View.GONE
        val rotateAnim: Animation =
            AnimationUtils.loadAnimation(this, R.anim.grow_and_fade_in)
        rLMainView.startAnimation(rotateAnim)
        rLAdminView.startAnimation(AppUtils.outToRightAnimation())
        rLMainView.visibility = View.VISIBLE
    }

    /**
     * Hides the main view and plays the slide-out on it, so the screen falls back to whatever the
     * layout shows underneath.
     */
    private fun backAnim() {
        rLMainView.visibility = View.GONE
        val rotateAnim: Animation = AnimationUtils.loadAnimation(this, R.anim.grow_and_fade_in)
        rLMainView.startAnimation(AppUtils.outToRightAnimation())
    }

}
