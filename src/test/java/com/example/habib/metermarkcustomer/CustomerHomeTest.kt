/*
 * Exercises the customer side from login onward. home fills the customer login page, follows the
 * intent it starts into MainActivity, and waits until the name is shown and the overlay is gone.
 * The tests then read the home screen's labels and usage chart, and run drawer items through the
 * navigation menu. Results are read from the newest alert, the toast count, started intents or
 * shared preferences. Each customer is chosen by a mobile and customer number pair.
 */
package com.example.habib.metermarkcustomer

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import com.example.habib.metermarkcustomer.TestSupport.launch
import com.example.habib.metermarkcustomer.TestSupport.nextStarted
import com.example.habib.metermarkcustomer.TestSupport.prefs
import com.example.habib.metermarkcustomer.TestSupport.settle
import com.example.habib.metermarkcustomer.TestSupport.waitFor
import com.example.habib.metermarkcustomer.TestSupport.withoutBackend
import com.example.habib.metermarkcustomer.activities.MainActivity
import com.example.habib.metermarkcustomer.activities.customer.StatementReadingsActivity
import com.example.habib.metermarkcustomer.activities.login.LoginActivity
import com.example.habib.metermarkcustomer.activities.login.LoginPageActivity
import com.example.habib.metermarkcustomer.activities.login.SelectionPageActivity
import com.github.mikephil.charting.charts.LineChart
import com.google.android.material.navigation.NavigationView
import com.rensavik.dateconverter.DateConverter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

/** J7 customer home, J8 logout, J9 bill breakdown, J14 reading schedule. */
@RunWith(RobolectricTestRunner::class)
class CustomerHomeTest {

    /** Logs in on the customer login page and opens the home screen it leads to, with its data loaded. */
    private fun home(mobile: String, number: String): MainActivity {
        val page = launch(LoginPageActivity::class.java, Intent().putExtra("selectedAction", "customer"))
        page.findViewById<EditText>(R.id.editTextPhoneNum).setText(mobile)
        page.findViewById<EditText>(R.id.editTextRegNum).setText(number)
        page.findViewById<View>(R.id.buttonLogin).performClick()
        // The page finishes after a successful login, and by then it has started the home screen.
        assertTrue(waitFor { page.isFinishing })
        // The intent the login started is launched, so its extras reach the home screen.
        val home = launch(MainActivity::class.java, nextStarted())
        // Both conditions must hold before the dues and chart are read.
        assertTrue(waitFor { home.text(R.id.tVName).isNotEmpty() && home.findViewById<View>(R.id.progressOverlay).visibility == View.GONE })
        return home
    }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Runs the menu item's action by id, as a tap in the drawer would, without opening the drawer.
     */
    private fun MainActivity.drawer(id: Int) = findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(id, 0)

    /**
     * Returns null when no dialog was shown or the newest one is not an AlertDialog.
     */
    private fun alert() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun homeShowsTheCustomersDuesAndUsageGraphAndRefreshes() {
        val hari = home("9861000003", "1003")
        assertEquals("Hari Prasad Adhikari", hari.text(R.id.tVName))
        assertEquals("1003", hari.text(R.id.tVCN))
        assertEquals("Ratnanagar-3, Sauraha Chowk", hari.text(R.id.tVAddress))
        assertEquals("MT-5003", hari.text(R.id.tVMeterNum))
        // Home shows the due amount unformatted, as Rs. 4660.0, and hides the cleared label while
        // money is due.
        assertEquals("Rs. 4660.0", hari.text(R.id.textViewDueAmount))
        assertEquals(View.GONE, hari.findViewById<View>(R.id.tVDuesCleared).visibility)
        val series = hari.findViewById<LineChart>(R.id.chart).data.dataSets
        assertEquals(2, series.size)
        // Both series hold twelve monthly points. The axis formatter labels x 0 with its month and
        // year.
        assertEquals(12, series[0].values.size)
        assertEquals(12, series[1].values.size)
        assertEquals(1680f, series[0].values[0].y)
        assertEquals(38f, series[1].values[0].y)
        assertEquals("Poush 2082", hari.findViewById<LineChart>(R.id.chart).xAxis.valueFormatter.getFormattedValue(0f))

        val toasts = ShadowToast.shownToastCount()
        hari.findViewById<View>(R.id.iVRefresh).performClick()
        // A successful refresh shows only as a new toast, so the count before the click is kept
        // for comparison.
        assertTrue(waitFor { ShadowToast.shownToastCount() > toasts })
        // no answer from the backend: an alert, and the home screen is not left covered
        withoutBackend {
            val before = ShadowDialog.getLatestDialog()
            hari.findViewById<View>(R.id.iVRefresh).performClick()
            // Identity comparison means only a new dialog instance counts, not the one already
            // shown.
            assertTrue(waitFor { ShadowDialog.getLatestDialog() !== before })
            settle()
            // After the failure, the overlay must be hidden again so the home screen stays usable.
            assertEquals(View.GONE, hari.findViewById<View>(R.id.progressOverlay).visibility)
        }

        val ram = home("9841000001", "1001")
        assertEquals("Ram Bahadur Thapa", ram.text(R.id.tVName))
        // A customer with nothing due gets the cleared label and no amount.
        assertEquals(View.VISIBLE, ram.findViewById<View>(R.id.tVDuesCleared).visibility)
        assertEquals(View.GONE, ram.findViewById<View>(R.id.textViewDueAmount).visibility)

        ram.drawer(R.id.acStatement)
        val statement = nextStarted()!!
        assertEquals(StatementReadingsActivity::class.java.name, statement.component!!.className)
        // The default of -1 shows that the extra was really set, to 0.
        assertEquals(0, statement.getIntExtra("listType", -1))
        ram.drawer(R.id.payment)
        // Payment is not offered; its item only raises the service-not-available alert.
        assertEquals(ram.getString(R.string.service_not_available), alert())
        ram.findViewById<SwitchCompat>(R.id.switchLanguage).performClick()
        // The switch writes the chosen language to the languageSettings preferences.
        assertEquals("en", ram.getSharedPreferences("languageSettings", Context.MODE_PRIVATE).getString("language", null))
    }

    @Test
    fun customerWithoutReadingsIsToldThereIsNoData() {
        val gita = home("9801000004", "1004")
        assertEquals("Gita Devi Poudel", gita.text(R.id.tVName))
        // A customer without readings gets the no-data alert once home has loaded.
        assertEquals(gita.getString(R.string.no_data), alert())
    }

    @Test
    fun logoutClearsTheLoginAndReturnsToTheHomePage() {
        val sita = home("9851000002", "1002")
        // A saved feedback entry is stored first, so its removal by logout can be seen.
        prefs.edit().putString("savedFeedback", "[]").commit()
        sita.drawer(R.id.logOut)
        assertEquals(LoginActivity::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(sita.isFinishing)
        // Each default differs from the expected value (true, -1, null), so each check proves the
        // key was rewritten rather than left missing.
        assertEquals(false, prefs.getBoolean("isLoggedIn", true))
        assertEquals(0, prefs.getInt("customerId", -1))
        assertEquals("", prefs.getString("customerNo", null))
        assertEquals("", prefs.getString("organizationUser", null))
        assertEquals(false, prefs.contains("savedFeedback"))
        // From the login screen, the login card leads on to the selection page.
        launch(LoginActivity::class.java).findViewById<View>(R.id.cVLogin).performClick()
        assertEquals(SelectionPageActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun detailsListTheStatementRowsOrSayDuesAreCleared() {
        // English is stored before login so that the statement titles come out in English.
        TestSupport.app.getSharedPreferences("languageSettings", Context.MODE_PRIVATE).edit().putString("language", "en").commit()
        val hari = home("9861000003", "1003")
        hari.findViewById<View>(R.id.lLDetails).performClick()
        val list = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.lVStatement)
        // Rows are built through the adapter's getView with no recycled view, so every row is
        // checked, however many would fit on screen.
        val rows = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }
        assertEquals(listOf("Water charge Ashwin 2083", "Late payment fine", "Water charge Kartik 2083", "Water charge Mangsir 2083"),
            rows.map { it.findViewById<TextView>(R.id.textViewTitle).text.toString() })
        // The statement formats amounts with two decimals, unlike the home due amount, and its
        // unit column holds an AD date.
        assertEquals("Rs. 1040.00", rows[0].findViewById<TextView>(R.id.textViewAmount).text.toString())
        assertEquals("2026-09-28", rows[0].findViewById<TextView>(R.id.textViewUnit).text.toString())

        val ram = home("9841000001", "1001")
        ram.findViewById<View>(R.id.lLDetails).performClick()
        // When nothing is due, the details link gives an alert instead of the list.
        assertEquals(ram.getString(R.string.dues_cleared), alert())
    }

    @Test
    fun readingScheduleShowsTheNextReadingDateAndReaderOfTheCustomersZone() {
        // DateConverter gives a 0-based month, which is why next adds 1. When the reading day has
        // already passed, next moves to the following month: month index 11 gives year + 12 / 12 =
        // year + 1 and month 12 % 12 + 1 = 1. A reading day equal to today still counts as this
        // month. Neither month nor day is zero-padded.
        val today = DateConverter().getNepaliDate(Calendar.getInstance())
        // the zone's reading day this month, or next month once it has passed
        fun next(day: Int) = if (today.day > day) "${today.year + (today.month + 1) / 12}-${(today.month + 1) % 12 + 1}-$day"
            else "${today.year}-${today.month + 1}-$day"
        // Each customer's zone has its own reading day and reader. The alert must contain the
        // computed date and the reader's name.
        for ((login, expected) in listOf(arrayOf("9841000001", "1001") to "${next(2)} and the reader Bishnu Chaudhary",
                arrayOf("9861000003", "1003") to "${next(12)} and the reader Krishna Mahato")) {
            val home = home(login[0], login[1])
            home.findViewById<View>(R.id.lLDistributionSchedule).performClick()
            // Only containment is checked, so the alert may hold other text around the date and
            // the reader.
            assertTrue(waitFor { alert()?.contains(expected) == true })
        }
    }
}
