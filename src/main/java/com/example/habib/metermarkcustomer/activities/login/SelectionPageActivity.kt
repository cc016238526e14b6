/*
 * Start screen that first applies the stored UI language, then lets the user choose admin login,
 * customer login or the home page. Each login card opens LoginPageActivity with a "selectedAction"
 * extra and keeps this screen on the stack. The home link opens LoginActivity and closes this
 * screen. Back must be pressed twice to exit.
 */
package com.example.habib.metermarkcustomer.activities.login

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.example.habib.metermarkcustomer.R

import kotlinx.android.synthetic.main.activity_selection_page.*

import java.util.Locale

class SelectionPageActivity : AppCompatActivity(),View.OnClickListener {

    /**
     * Counts back presses. It is never reset, so after the first press every later back press
     * finishes the activity.
     */
    private var closeCount = 0;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val sharedPreferencesLan = applicationContext.getSharedPreferences(
            "languageSettings",
            Context.MODE_PRIVATE
        )

        // The first read defaults to "". If the key is absent, the second read yields "ne", so a
        // first launch uses "ne", and setLocate then stores it for later launches.
        var lan = sharedPreferencesLan.getString("language", "")
        if (lan == null || lan.isEmpty())
            lan = sharedPreferencesLan.getString("language", "ne")

        println("lan::: $lan")
        // Must run before setContentView so the layout is inflated with the chosen locale's
        // resources.
        setLocate(this, lan!!)

        setContentView(R.layout.activity_selection_page)

        setListeners()
    }

    /**
     * Sets the JVM default locale and pushes a configuration holding only that locale onto the app
     * resources. It also saves lang under "language", so the next launch reads the same value
     * back.
     */
    private fun setLocate(context: Context, lang: String) {
        val myLocale = Locale(lang)
        Locale.setDefault(myLocale)
        val config = Configuration()
        config.locale = myLocale
        var displayMetrics = context.getResources().getDisplayMetrics()
        context.getResources().updateConfiguration(config, displayMetrics)
        displayMetrics = context.getResources().getDisplayMetrics()
        context.getResources().updateConfiguration(config, displayMetrics)

        val editor = context.getSharedPreferences("languageSettings", Context.MODE_PRIVATE).edit()
        editor.putString("language", lang)
        // apply writes to disk in the background; the in-memory value is updated at once.
        editor.apply()
    }

    private fun setListeners(){
        tVGoTOHomepage.setOnClickListener(this)
        cVAdminLogin.setOnClickListener(this)
        cVCustomerLogin.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tVGoTOHomepage->{
                // Finishing here means back from LoginActivity does not return to this screen.
                startActivity(Intent(this,LoginActivity::class.java))
                finish()
            }
            R.id.cVAdminLogin->{
                val intent = Intent(this, LoginPageActivity::class.java)
                intent.putExtra("selectedAction","admin")
                startActivity(intent)
            }
            R.id.cVCustomerLogin->{
                val intent = Intent(this, LoginPageActivity::class.java)
                intent.putExtra("selectedAction","customer")
                startActivity(intent)
            }
        }
    }

    /**
     * The first press shows a toast and returns without closing. Any press after that finishes the
     * activity.
     */
    override fun onBackPressed() {
        if (closeCount == 0) {
            closeCount++
            Toast.makeText(this, getString(R.string.press_back), Toast.LENGTH_SHORT).show()

            return
        } else {
            finish()
        }
    }
}
