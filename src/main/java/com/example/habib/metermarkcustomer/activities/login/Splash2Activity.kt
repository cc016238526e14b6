/*
 * Lets the user pick Nepali or English before first use and records that choice. On creation it
 * reapplies the saved language to the app resources before inflating the layout, so the screen
 * opens in that language. Each language button restyles both buttons, fades in a localized proceed
 * label and immediately applies and saves the locale through setLocate. Proceed sets the
 * languageSelected flag in the default preferences, which SplashActivity reads to skip this screen
 * on later launches, then opens SelectionPageActivity.
 */
package com.example.habib.metermarkcustomer.activities.login

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager

import com.example.habib.metermarkcustomer.R

import java.util.Locale

class Splash2Activity : AppCompatActivity(), View.OnClickListener {

    private lateinit var preferences: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Language is kept in its own "languageSettings" file, apart from the default preferences
        // that hold the languageSelected flag.
        val sp = applicationContext.getSharedPreferences("languageSettings", Context.MODE_PRIVATE)
        var lan = sp.getString("language", "")
        // When the key is absent the first read returns "" and this second read falls back to
        // "ne".
        if (lan == null || lan.isEmpty()) {
            lan = sp.getString("language", "ne")
        }
        println("lan::: $lan")
        // The locale must be applied before setContentView so that strings inflated from the
        // layout resolve in the saved language.
        setLocate(this, lan!!)
        setContentView(R.layout.activity_splash2)

        setListeners()
    }

    /**
     * Sets the JVM default locale, pushes a configuration with that locale into this context's
     * resources, then writes the code back to "languageSettings" so later screens and launches
     * start in it.
     */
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

    private fun setListeners() {
        findViewById<TextView>(R.id.tVNepali).setOnClickListener(this)
        findViewById<TextView>(R.id.tVEnglish).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.lLProceed).setOnClickListener(this)
    }

    override fun onClick(v: View?) {

        when (v?.id) {

            // Nepali becomes the filled button and English the outlined one; the English branch
            // below mirrors this.
            R.id.tVNepali -> {
                findViewById<TextView>(R.id.tVNepali).setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.button_shape))
                findViewById<TextView>(R.id.tVNepali).setTextColor(ContextCompat.getColor(this, R.color.white))
                findViewById<TextView>(R.id.tVEnglish).setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.button_border))
                findViewById<TextView>(R.id.tVEnglish).setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))

                val fadeIn = AlphaAnimation(0.0f, 1.0f)
                fadeIn.duration = 800
                val animation = AnimationSet(true)
                animation.addAnimation(fadeIn)

                // Views already on screen keep their inflated text after a locale change, so the
                // proceed label is set from a language-specific string explicitly.
                findViewById<TextView>(R.id.tVProceed).text = getString(R.string.proceed_nep)
                findViewById<TextView>(R.id.tVProceed).startAnimation(fadeIn)
                setLocate(this, "ne")
            }
            R.id.tVEnglish -> {
                findViewById<TextView>(R.id.tVNepali).setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.button_border))
                findViewById<TextView>(R.id.tVNepali).setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
                findViewById<TextView>(R.id.tVEnglish).setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.button_shape))
                findViewById<TextView>(R.id.tVEnglish).setTextColor(ContextCompat.getColor(this, R.color.white))

                val fadeIn = AlphaAnimation(0.0f, 1.0f)
                fadeIn.duration = 800
                val animation = AnimationSet(true)
                animation.addAnimation(fadeIn)

                findViewById<TextView>(R.id.tVProceed).text = getString(R.string.proceed_eng)
                findViewById<TextView>(R.id.tVProceed).startAnimation(fadeIn)
                setLocate(this, "en")
            }
            // The flag is written only here, so until the user presses proceed the splash screen
            // keeps routing back to this picker.
            R.id.lLProceed -> {
                preferences = PreferenceManager.getDefaultSharedPreferences(this)
                preferences.edit()?.putBoolean("languageSelected", true)?.apply()
                this.startActivity(Intent(this, SelectionPageActivity::class.java))
                // Finishing keeps this picker off the back stack of the next screen.
                finish()
            }
        }
    }
}
