/*
 * Startup screen that applies the saved language, or "ne" if none is saved, before inflating its
 * layout. After a fixed 2200 ms delay it checks the languageSelected flag in the default
 * preferences and opens LoginActivity if it is set, otherwise Splash2Activity. Then it finishes so
 * Back cannot return here.
 */
package com.example.habib.metermarkcustomer.activities.login

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager

import com.example.habib.metermarkcustomer.R

import java.util.Locale

class SplashActivity : AppCompatActivity() {

    private lateinit var preferences: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Because setLocate also saves the code, a first launch stores "ne", which Splash2Activity
        // then reads.
        setLocate(this, getSharedPreferences("languageSettings", Context.MODE_PRIVATE).getString("language", "ne")!!)
        setContentView(R.layout.activity_splash)

        // Lets the layout draw behind the navigation bar while keeping a stable layout size.
        findViewById<RelativeLayout>(R.id.rLProgress).systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                )
        // The Handler is bound to the main looper, so the navigation runs on the UI thread after
        // 2200 ms.
        Handler().postDelayed({
            preferences = PreferenceManager.getDefaultSharedPreferences(this)
            val i = if (preferences.getBoolean("languageSelected", false)) {
                Intent(this, LoginActivity::class.java)
            } else {
                Intent(this, Splash2Activity::class.java)
            }

            // Custom enter and exit animations are used only on API 16 and up.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                val options = ActivityOptions.makeCustomAnimation(this, R.anim.anim1, R.anim.anim2).toBundle()
                startActivity(i, options)
            } else {
                startActivity(i)
            }
            finish()
        }, 2200)
    }

    private fun setLocate(context: Context, lang: String) {
        val locale = Locale(lang)
        Locale.setDefault(locale)
        val config = Configuration()
        config.locale = locale
        val res = context.resources
        res.updateConfiguration(config, res.displayMetrics)
        context.resources.updateConfiguration(config, context.resources.displayMetrics)
        context.getSharedPreferences("languageSettings", Context.MODE_PRIVATE).edit().putString("language", lang).apply()
    }
}
