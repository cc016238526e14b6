/*
 * Robolectric tests of the admin dashboard, driven by the preferences a successful admin login
 * leaves. One test taps every tile and checks which screen each one starts and what title extra it
 * carries. It then checks that the water-reports group shows only when the stored flag is true.
 * The other test opens the settings dialog to cancel it, log out, go home and toggle the language
 * twice, checking preferences, started screens and that the dashboard is recreated.
 */
package com.example.habib.metermarkcustomer

import android.content.Context
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.example.habib.metermarkcustomer.TestSupport.app
import com.example.habib.metermarkcustomer.TestSupport.launch
import com.example.habib.metermarkcustomer.TestSupport.nextStarted
import com.example.habib.metermarkcustomer.TestSupport.prefs
import com.example.habib.metermarkcustomer.TestSupport.settle
import com.example.habib.metermarkcustomer.activities.login.LoginActivity
import com.example.habib.metermarkcustomer.activities.members.BoardMemberActivity
import com.example.habib.metermarkcustomer.admin.activities.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The admin dashboard (after J5): its tiles, the water-report group and the settings dialog. */
@RunWith(RobolectricTestRunner::class)
class AdminDashboardTest {

    /** The preferences as LoginActivityVM leaves them after a successful admin login. */
    private fun adminLoggedIn(water: Boolean) {
        prefs.edit().putBoolean("isAdminLoggedIn", true).putBoolean("water", water).putInt("createdBy", 7).commit()
    }

    /**
     * Reads the language the app stored; null when none was saved.
     */
    private val language get() = app.getSharedPreferences("languageSettings", Context.MODE_PRIVATE).getString("language", null)

    @Test
    fun tilesOpenTheirScreensAndTheWaterGroupFollowsTheStoredFlag() {
        adminLoggedIn(water = true)
        val dashboard = launch(DashboardActivity::class.java)
        assertEquals(View.VISIBLE, dashboard.findViewById<View>(R.id.lLWaterReports).visibility)
        // Each entry is a tile, the screen it should start and the string expected as the
        // intentData extra; 0 means the title is not checked.
        val tiles = listOf(
            Triple(R.id.lLCollection, DashboardDetailsActivity::class.java, R.string.collection),
            Triple(R.id.lLMeterStatus, DashboardDetailsActivity::class.java, R.string.meter_status),
            Triple(R.id.lLCustomer, DashboardDetailsActivity::class.java, R.string.customer),
            Triple(R.id.lLMeterReading, AdminMeterReadingActivity::class.java, R.string.meter_reading),
            Triple(R.id.lLNews, NewsAndUpdateCreationActivity::class.java, R.string.news_and_update),
            Triple(R.id.lLPumpControl, PumpControlActivity::class.java, R.string.pump_control),
            Triple(R.id.lLLab, LabActivity::class.java, R.string.lab),
            Triple(R.id.lLNRW, NRWActivity::class.java, R.string.nrw),
            Triple(R.id.lLComplaint, ComplaintActivity::class.java, R.string.complaint),
            Triple(R.id.lLCommittee, BoardMemberActivity::class.java, 0),
            Triple(R.id.lLReceivable, OutstandingActivity::class.java, 0),
            Triple(R.id.lLBankCash, BankCashActivity::class.java, 0),
            Triple(R.id.lLPayable, AdvancePayableActivity::class.java, 0),
            Triple(R.id.lLStockReport, StockSummaryReportActivity::class.java, 0),
            Triple(R.id.lLStockDetailSummary, StockDetailSummaryActivity::class.java, 0),
            Triple(R.id.lLSalesGraph, SalesGraphActivity::class.java, 0))
        for ((tile, screen, title) in tiles) {
            dashboard.findViewById<View>(tile).performClick()
            val intent = nextStarted()!!
            assertEquals(screen.name, intent.component!!.className)
            if (title != 0) assertEquals(app.getString(title), intent.getStringExtra("intentData"))
            // These four screens are also launched from the intent, to check that their action bar
            // shows the passed title.
            if (screen in listOf(PumpControlActivity::class.java, LabActivity::class.java, NRWActivity::class.java, ComplaintActivity::class.java))
                assertEquals(app.getString(title), (launch(screen, intent) as AppCompatActivity).supportActionBar!!.title)
        }
        // With water false, a newly launched dashboard must hide the group.
        adminLoggedIn(water = false)
        assertEquals(View.GONE, launch(DashboardActivity::class.java).findViewById<View>(R.id.lLWaterReports).visibility)
    }

    @Test
    fun settingsDialogLogsOutGoesHomeAndSwitchesLanguage() {
        adminLoggedIn(water = true)
        // Starting from English fixes the expected results: the first toggle must give ne and the
        // second must give en again.
        app.getSharedPreferences("languageSettings", Context.MODE_PRIVATE).edit().putString("language", "en").commit()
        val dashboard = launch(DashboardActivity::class.java)
        // Taps the gear icon and returns the dialog that tap showed.
        val setting = { a: DashboardActivity -> a.findViewById<View>(R.id.iVSetting).performClick(); ShadowDialog.getLatestDialog() }

        val dialog = setting(dashboard)
        dialog.findViewById<View>(R.id.iVCancel).performClick()
        assertFalse(dialog.isShowing)
        setting(dashboard).findViewById<View>(R.id.lLLogout).performClick()
        // Logout must store false, because a removed key would read back as the default true and
        // fail here; it must also start login and finish the dashboard.
        assertFalse(prefs.getBoolean("isAdminLoggedIn", true))
        assertEquals(LoginActivity::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(dashboard.isFinishing)
        val home = launch(DashboardActivity::class.java)
        // Home also goes to the login screen and finishes the dashboard.
        setting(home).findViewById<View>(R.id.lLHomeScreen).performClick()
        assertEquals(LoginActivity::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(home.isFinishing)

        // A controller is used here so that controller.get() can be asked again after the language
        // change replaces the activity.
        val controller = Robolectric.buildActivity(DashboardActivity::class.java).setup()
        val before = controller.get()
        setting(before).findViewById<View>(R.id.lLChangeLanguage).performClick()
        assertEquals("ne", language)
        // Waits for the recreation to run; afterwards the controller holds a different instance.
        settle(300)
        assertTrue(controller.get() !== before)
        setting(controller.get()).findViewById<View>(R.id.lLChangeLanguage).performClick()
        assertEquals("en", language)
    }
}
