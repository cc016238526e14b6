/*
 * Serves as the admin home screen. It applies the saved app language before inflating its tile
 * layout, routes every tile and the settings icon through one click handler, and launches the
 * matching screen for each tile. The language code lives under "language" in the
 * "languageSettings" preferences, while the admin login flag and the "water" toggle live in the
 * default preferences. The settings dialog can return to login, clear the admin login flag, or
 * flip the language between "en" and "ne" and recreate the activity so that onCreate applies the
 * new code.
 */
package com.example.habib.metermarkcustomer.admin.activities

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager

import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.activities.login.LoginActivity
import com.example.habib.metermarkcustomer.activities.members.BoardMemberActivity

import java.util.Locale

class DashboardActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Default shared preferences, assigned in init. The logout action in onClick writes to them,
     * so init must run before any click can be handled.
     */
    private lateinit var preferences: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The locale is applied before setContentView so that the layout's strings inflate in the
        // chosen language. When the key is absent, the second read returns "ne", so the first
        // launch uses "ne". A stored empty string stays empty, because the default is used only
        // for a missing key.
        val sharedPreferences = applicationContext.getSharedPreferences("languageSettings", MODE_PRIVATE)
        val lan = sharedPreferences.getString("language", "")
        val lanShared = if (lan.isNullOrEmpty()) {
            sharedPreferences.getString("language", "ne")
        } else lan
        println("lan::: $lanShared")
        setLanguage(this, lanShared)

        setContentView(R.layout.activity_dashboard)

        init()
    }
    /**
     * Builds a fresh Configuration that carries only the given locale, makes that locale the JVM
     * default and applies it to this context's resources. It then stores the code back, so a
     * defaulted "ne" is persisted after the first launch.
     */
    private fun setLanguage(context: Context, lang: String?){
        val locale = Locale(lang)
        Locale.setDefault(locale)
        val config = Configuration()
        config.locale = locale
        context.resources.updateConfiguration(config, context.resources.displayMetrics)
        context.resources.updateConfiguration(config, context.resources.displayMetrics)

        // Save the selected language to SharedPreferences
        val sharedPref = context.getSharedPreferences("languageSettings", MODE_PRIVATE)
        sharedPref.edit().putString("language", lang).apply()
    }

    private fun init(){
        // Every tile shares this activity as its listener, so onClick routes each tap by view id.
        preferences = PreferenceManager.getDefaultSharedPreferences(this@DashboardActivity)

        findViewById<LinearLayout>(R.id.lLCollection).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.lLMeterStatus).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.lLMeterReading).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.lLCustomer).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.lLNews).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.lLLab).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.lLNRW).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.lLPumpControl).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.lLComplaint).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.lLCommittee).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.lLReceivable).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.lLBankCash).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.lLPayable).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.lLStockReport).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.lLStockDetailSummary).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.lLSalesGraph).setOnClickListener(this)
        findViewById<ImageView>(R.id.iVSetting).setOnClickListener(this)

        // The water reports section shows only when the "water" flag in the default preferences is
        // true. A missing flag reads as false and hides the section.
        val categoryType = preferences.getBoolean("water", false)

        if (categoryType == true){
            findViewById<LinearLayout>(R.id.lLWaterReports).visibility = View.VISIBLE
        }else{
            findViewById<LinearLayout>(R.id.lLWaterReports).visibility = View.GONE
        }
    }

    override fun onClick(view: View?) {
        // A null view matches no branch and does nothing. Tiles that pass "intentData" send a
        // title resolved from string resources in the current locale, so after a language switch
        // the receiving screen gets the translated text; LabActivity uses it as its toolbar title.
        when(view?.id){
            // Collection, meter status and customer all open DashboardDetailsActivity and differ
            // only in the title string they pass.
            R.id.lLCollection -> {
                val intent = Intent(this, DashboardDetailsActivity::class.java)
                intent.putExtra("intentData", getString(R.string.collection))
                startActivity(intent)
            }R.id.lLMeterStatus -> {
                val intent = Intent(this, DashboardDetailsActivity::class.java)
                intent.putExtra("intentData", getString(R.string.meter_status))
                startActivity(intent)
            }
            R.id.lLMeterReading -> {
                val intent = Intent(this, AdminMeterReadingActivity::class.java)
                intent.putExtra("intentData", getString(R.string.meter_reading))
                startActivity(intent)
            }
            R.id.lLNews -> {
                val intent = Intent(this, NewsAndUpdateCreationActivity::class.java)
                intent.putExtra("intentData", getString(R.string.news_and_update))
                startActivity(intent)
            }
            R.id.lLCustomer -> {
                startActivity(
                    Intent(this, DashboardDetailsActivity::class.java)
                        .putExtra("intentData", getString(R.string.customer))
                )
            }
            R.id.lLLab -> {
                startActivity(Intent(this, LabActivity::class.java)
                    .putExtra("intentData", getString(R.string.lab)))
            }
            R.id.lLNRW -> {
                startActivity(Intent(this, NRWActivity::class.java)
                    .putExtra("intentData", getString(R.string.nrw)))
            }
            R.id.lLPumpControl -> {
                startActivity(Intent(this, PumpControlActivity::class.java)
                    .putExtra("intentData", getString(R.string.pump_control)))
            }
            R.id.lLComplaint -> {
                startActivity(Intent(this, ComplaintActivity::class.java)
                    .putExtra("intentData", getString(R.string.complaint)))
            }
            // This tile and the report tiles below it start their screens with no extras.
            R.id.lLCommittee -> {
                startActivity(Intent(this, BoardMemberActivity::class.java))
            }
            R.id.lLReceivable -> {
                startActivity(Intent(this, OutstandingActivity::class.java))
            }
            R.id.lLBankCash -> {
                startActivity(Intent(this, BankCashActivity::class.java))
            }
            R.id.lLPayable -> {
                startActivity(Intent(this, AdvancePayableActivity::class.java))
            }
            R.id.lLStockReport -> {
                startActivity(Intent(this, StockSummaryReportActivity::class.java))
            }
            R.id.lLStockDetailSummary -> {
                startActivity(Intent(this, StockDetailSummaryActivity::class.java))
            }
            R.id.lLSalesGraph -> {
                startActivity(Intent(this, SalesGraphActivity::class.java))
            }
            R.id.iVSetting -> {
                val dialog = Dialog(this)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                // The dialog is not cancelable, so back presses and outside taps leave it open.
                // Only the cancel icon or one of the actions closes it.
                dialog.setCancelable(false)
                dialog.setContentView(R.layout.layout_setting)
                val lLHomePage = dialog.findViewById(R.id.lLHomeScreen) as LinearLayout
                val lLLogout = dialog.findViewById(R.id.lLLogout) as LinearLayout
                val ivCancel = dialog.findViewById(R.id.iVCancel) as ImageView
                // Goes to the login screen without touching the login flag. It finishes this
                // screen so that back does not return to the dashboard.
                lLHomePage.setOnClickListener {
                    dialog.dismiss()
                    startActivity(
                        Intent(
                            this@DashboardActivity,
                            LoginActivity::class.java
                        )
                    )
                    finish()
                }
                lLLogout.setOnClickListener {
                    dialog.dismiss()
                    // Writes isAdminLoggedIn = false to the default preferences, then opens login
                    // and finishes this screen.
                    preferences.edit().apply {
                        putBoolean("isAdminLoggedIn", false)
                    }.apply()
                    startActivity(
                        Intent(
                            this,
                            LoginActivity::class.java
                        )
                    )
                    finish()
                }
                val lLChangeLanguage = dialog.findViewById(R.id.lLChangeLanguage) as LinearLayout
                lLChangeLanguage.setOnClickListener {
                    dialog.dismiss()
                    val sharedPreferences = this.applicationContext.getSharedPreferences("languageSettings", MODE_PRIVATE)
                    println("lan ::: " + sharedPreferences.getString("language", ""))
                    val lan = sharedPreferences.getString("language", "")
                    // Toggles "en" to "ne" and "ne" to "en", and a missing or empty value becomes
                    // "ne". Any other stored code matches no branch, so the tap only closes the
                    // dialog. Because apply in setLocate updates the in-memory preferences at
                    // once, the recreated activity's onCreate reads the new code.
                    lan.let {
                        when {
                            lan.equals("en") -> {
                                this.setLocate(this, "ne")
                                this.recreate() // Recreate the activity to reflect the changes
                            }
                            lan.equals("ne") -> {
                                this.setLocate(this, "en")
                                this.recreate() // Recreate the activity to reflect the changes
                            }
                            lan.isNullOrEmpty() -> {
                                this.setLocate(this, "ne")
                                this.recreate() // Recreate the activity to reflect the changes
                            }
                        }

                    }
                }

                ivCancel.setOnClickListener {
                    dialog.dismiss()
                }
                dialog.show()
                // Stretches the dialog to the full screen width while its height follows the
                // content.
                val window = dialog.window
                window?.setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT
                )
            }
        }

    }
    /**
     * Takes the same steps as setLanguage but with a non-null code. The language switch in the
     * settings dialog calls it before recreating the activity.
     */
    private fun setLocate(context: Context, lang: String) {
        val locale = Locale(lang)
        Locale.setDefault(locale)
        val config = Configuration()
        config.locale = locale
        val resources = context.resources
        resources.updateConfiguration(config, resources.displayMetrics)
        context.resources.updateConfiguration(config, context.resources.displayMetrics)

        // Save the selected language to SharedPreferences
        val sharedPref = context.getSharedPreferences("languageSettings", Context.MODE_PRIVATE)
        sharedPref.edit().putString("language", lang).apply()
    }
}
