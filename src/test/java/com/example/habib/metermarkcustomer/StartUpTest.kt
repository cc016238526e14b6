/*
 * Checks the first screens by launching each activity through TestSupport.launch, clicking its
 * views and reading the next started intent from Robolectric's shadow application. The splash's
 * choice of next screen depends on the "languageSelected" boolean in the default preferences,
 * which the language screen sets. The chosen language itself is read from a separate
 * "languageSettings" preferences file.
 */
package com.example.habib.metermarkcustomer

import android.content.Context
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.example.habib.metermarkcustomer.TestSupport.launch
import com.example.habib.metermarkcustomer.TestSupport.nextStarted
import com.example.habib.metermarkcustomer.TestSupport.prefs
import com.example.habib.metermarkcustomer.TestSupport.settle
import com.example.habib.metermarkcustomer.activities.login.LoginActivity
import com.example.habib.metermarkcustomer.activities.login.LoginPageActivity
import com.example.habib.metermarkcustomer.activities.login.SelectionPageActivity
import com.example.habib.metermarkcustomer.activities.login.Splash2Activity
import com.example.habib.metermarkcustomer.activities.login.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J1-J3: splash routing, language choice, the selection page's three ways on. */
@RunWith(RobolectricTestRunner::class)
class StartUpTest {

    @Test
    fun splashRoutesOnLanguageSelected() {
        launch(SplashActivity::class.java)
        // Runs the main looper for about 2.5 s so the splash's timed work can fire. With no flag
        // stored, it must open Splash2Activity.
        settle(2500)
        assertEquals(Splash2Activity::class.java.name, nextStarted()!!.component!!.className)
        // nextStarted pops intents in turn, so the Splash2Activity intent is already consumed. The
        // second splash launch, made with the flag set, must start LoginActivity.
        prefs.edit().putBoolean("languageSelected", true).commit()
        launch(SplashActivity::class.java)
        settle(2500)
        assertEquals(LoginActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun choosingEnglishIsStoredAndKeptOverTheNextStart() {
        val activity = launch(Splash2Activity::class.java)
        // English is chosen before proceeding; the proceed tap must open SelectionPageActivity and
        // store the flag.
        activity.findViewById<TextView>(R.id.tVEnglish).performClick()
        activity.findViewById<android.view.View>(R.id.lLProceed).performClick()
        assertEquals(SelectionPageActivity::class.java.name, nextStarted()!!.component!!.className)
        assertEquals(true, prefs.getBoolean("languageSelected", false))
        // A lambda, so each call reads the file again and the second check sees what the later
        // splash launch left.
        val language = { activity.getSharedPreferences("languageSettings", Context.MODE_PRIVATE).getString("language", null) }
        assertEquals("en", language())
        // Starting the splash again must keep "en" rather than reset it.
        launch(SplashActivity::class.java)
        assertEquals("en", language())
    }

    @Test
    fun selectionPageLeadsToBothLoginFormsAndTheHomePage() {
        val page = launch(SelectionPageActivity::class.java)
        // Both cards open LoginPageActivity and differ only in the "selectedAction" extra:
        // "customer" or "admin".
        page.findViewById<CardView>(R.id.cVCustomerLogin).performClick()
        val customer = nextStarted()!!
        assertEquals(LoginPageActivity::class.java.name, customer.component!!.className)
        assertEquals("customer", customer.getStringExtra("selectedAction"))
        page.findViewById<CardView>(R.id.cVAdminLogin).performClick()
        assertEquals("admin", nextStarted()!!.getStringExtra("selectedAction"))
        // The home page link goes straight to LoginActivity without a login form.
        page.findViewById<TextView>(R.id.tVGoTOHomepage).performClick()
        assertEquals(LoginActivity::class.java.name, nextStarted()!!.component!!.className)
    }
}
