/*
 * Robolectric tests of the admin finance screens, with AdminSteps as their shared helpers. Each
 * test logs the admin in through stored preferences, taps a dashboard tile and launches the screen
 * it starts. It then reads the shown text row by row from RecyclerViews to compare totals, zone
 * and ward lists and search results. Bank and cash totals must equal the sum of their accounts,
 * receivables are queried again for a date picked on the BS picker, and payables are checked by
 * zone, ward and a searched customer.
 */
package com.example.habib.metermarkcustomer

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.example.habib.metermarkcustomer.AdminSteps.adminOpens
import com.example.habib.metermarkcustomer.AdminSteps.pick
import com.example.habib.metermarkcustomer.AdminSteps.pickers
import com.example.habib.metermarkcustomer.AdminSteps.rows
import com.example.habib.metermarkcustomer.AdminSteps.started
import com.example.habib.metermarkcustomer.AdminSteps.texts
import com.example.habib.metermarkcustomer.TestSupport.launch
import com.example.habib.metermarkcustomer.TestSupport.nextStarted
import com.example.habib.metermarkcustomer.TestSupport.prefs
import com.example.habib.metermarkcustomer.TestSupport.settle
import com.example.habib.metermarkcustomer.TestSupport.todayBs
import com.example.habib.metermarkcustomer.TestSupport.fiscalYear
import com.example.habib.metermarkcustomer.TestSupport.waitFor
import com.example.habib.metermarkcustomer.admin.activities.AdvancePayableActivity
import com.example.habib.metermarkcustomer.admin.activities.BankBalanceActivity
import com.example.habib.metermarkcustomer.admin.activities.CashBalanceActivity
import com.example.habib.metermarkcustomer.admin.activities.DashboardActivity
import com.example.habib.metermarkcustomer.admin.activities.OutstandingActivity
import com.example.habib.metermarkcustomer.admin.fragments.PayableDetailsFragment
import com.example.habib.metermarkcustomer.admin.fragments.PayableSummaryFragment
import com.example.habib.metermarkcustomer.admin.fragments.ReceivableDetailsFragment
import com.example.habib.metermarkcustomer.admin.fragments.ReceivableSummaryFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Steps of the admin screens' tests. */
object AdminSteps {
    /** The admin as LoginActivityVM leaves him, on the dashboard, taps [tile]; returns the screen it starts. */
    fun adminOpens(tile: Int): Activity {
        prefs.edit().putBoolean("isAdminLoggedIn", true).putBoolean("water", true).putInt("createdBy", 7).commit()
        launch(DashboardActivity::class.java).findViewById<View>(tile).performClick()
        return started()
    }

    /** Launches the next activity the app started. */
    @Suppress("UNCHECKED_CAST")
    fun started(): Activity = nextStarted()!!.let { launch(Class.forName(it.component!!.className) as Class<Activity>, it) }

    /** The visible texts under [view], in order. */
    fun texts(view: View): List<String> = when {
        // Hidden views and everything under them are skipped; only VISIBLE counts, so INVISIBLE
        // and GONE both drop out.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        // Children are visited in index order, so the list follows the layout: a row with a name
        // and an amount gives [name, amount].
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Each row of the list under [root] as its texts. */
    fun rows(root: View, list: Int): List<List<String>> =
        root.findViewById<RecyclerView>(list).let { rv -> (0 until rv.childCount).map { texts(rv.getChildAt(it)) } }

    /** The shown BS date picker's year, month and day wheels. */
    fun pickers(): List<NumberPicker> {
        // Searches depth first from the dialog's window, so the wheels come back in layout order:
        // year, month, day.
        fun find(v: View): List<NumberPicker> = if (v is NumberPicker) listOf(v)
            else if (v is ViewGroup) (0 until v.childCount).flatMap { find(v.getChildAt(it)) } else emptyList()
        return find(ShadowDialog.getLatestDialog().window!!.decorView)
    }

    /** Types [year], [month] (1-12) and [day] into the shown BS date picker's wheels, as a user would, and presses OK. */
    fun pick(year: Int, month: Int, day: Int) {
        pickers().zip(listOf(year, month, day)).forEach { (wheel, value) ->
            val input = (0 until wheel.childCount).map { wheel.getChildAt(it) }.first { it is EditText } as EditText
            input.setText(value.toString())
            // Losing focus is what makes NumberPicker take the typed text as its value, notifying
            // its listener as a user's edit would.
            input.onFocusChangeListener.onFocusChange(input, false)
        }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Gives the screen time to react to the chosen date before the caller checks it.
        settle(100)
    }
}

/** J32-J34: bank and cash balances, receivables and advance payable, after an admin login. */
@RunWith(RobolectricTestRunner::class)
class AdminFinanceTest {

    /**
     * Parses a shown amount: "Rs. 1,500.00" becomes 1500.0; text without the prefix is parsed
     * whole.
     */
    private fun amount(text: String) = text.substringAfter("Rs. ").replace(",", "").toDouble()

    @Test
    fun bankAndCashTotalsOpenEachAccountsClosingBalanceWithSearch() {
        val totals = adminOpens(R.id.lLBankCash)
        val list = totals.findViewById<RecyclerView>(R.id.rVBankCash)
        // Two rows, one for Total Bank and one for Total Cash, which the loop finds by their first
        // text.
        assertTrue(waitFor { rows(list, R.id.rVBankCash).size == 2 })
        for ((total, screen, search) in listOf(Triple("Total Bank", BankBalanceActivity::class.java, "nabil"), Triple("Total Cash", CashBalanceActivity::class.java, "petty"))) {
            // single fails if the label is missing or repeated.
            val row = (0 until list.childCount).map { list.getChildAt(it) }.single { texts(it)[0] == total }
            row.performClick()
            val accounts = started()
            assertEquals(screen, accounts.javaClass)
            val balances = accounts.findViewById<RecyclerView>(if (total == "Total Bank") R.id.rVBankBalance else R.id.rVCashBalance)
            assertTrue(waitFor { rows(balances, balances.id).size == 2 })
            // The row's second text is its amount, which must equal the sum of the accounts'
            // second texts within 0.001.
            assertEquals(amount(texts(row)[1]), rows(balances, balances.id).sumOf { amount(it[1]) }, 0.001)
            accounts.findViewById<View>(R.id.iVSearch).performClick()
            accounts.findViewById<EditText>(R.id.eTSearch).setText(search)
            // The search must leave exactly one account whose name starts with the typed text,
            // compared in lower case.
            assertTrue(waitFor { rows(balances, balances.id).map { it[0].lowercase() }.let { it.size == 1 && it[0].startsWith(search) } })
        }
    }

    @Test
    fun receivablesByZoneAndWardForAPickedFiscalYearDateAndDetailsWithSearch() {
        val activity = adminOpens(R.id.lLReceivable) as OutstandingActivity
        // Lets the fragments attach before they are looked up.
        settle()
        val summary = activity.supportFragmentManager.fragments.filterIsInstance<ReceivableSummaryFragment>().single()
        val zone = summary.zoneWiseFragment!!.requireView()
        val ward = summary.wardWiseFragment!!.requireView()
        // Waits for both lists to load: two zone rows and three ward rows.
        assertTrue(waitFor { rows(zone, R.id.rVZoneWardDetails).size == 2 && rows(ward, R.id.rVZoneWardDetails).size == 3 })
        assertEquals(listOf("Tandi", "Sauraha"), rows(zone, R.id.rVZoneWardDetails).map { it[0] })
        assertEquals(listOf("Ward 1", "Ward 2", "Ward 3"), rows(ward, R.id.rVZoneWardDetails).map { it[0] })

        // The second zone row before any date is picked, kept to compare with later.
        val asOfToday = rows(zone, R.id.rVZoneWardDetails)[1]
        zone.findViewById<TextView>(R.id.tVTodayDate).performClick()
        settle(300)
        // The wheels are captured before pick presses OK, so their ranges can still be read after
        // the dialog closes.
        val (year, month) = pickers()
        pick(fiscalYear, 4, 1)
        // the picker keeps to this fiscal year, from 1 Shrawan to today
        assertEquals(listOf(fiscalYear, todayBs.year, 4), listOf(year.minValue, year.maxValue, month.minValue))
        // the seed's records end in fiscal year 2083, so a later one begins after them all
        val asOfShrawan1 = if (fiscalYear == 2083) listOf("Sauraha", "Rs. 0.00", "0.00", "Rs. 0.00", "Rs. 250.00", "Rs. 0.00") else asOfToday
        assertTrue(waitFor { rows(zone, R.id.rVZoneWardDetails).getOrNull(1) == asOfShrawan1 })
        // The date label shows the picked day with the month's name.
        assertEquals("1 Shrawan $fiscalYear", zone.findViewById<TextView>(R.id.tVTodayDate).text)

        val details = activity.supportFragmentManager.fragments.filterIsInstance<ReceivableDetailsFragment>().single().requireView()
        // At least two customers must load before the search narrows them.
        assertTrue(waitFor { rows(details, R.id.rVOutstandingBalance).size >= 2 })
        details.findViewById<EditText>(R.id.eTSearch).setText("sita")
        assertTrue(waitFor { rows(details, R.id.rVOutstandingBalance).size == 1 })
        // Opens the matched customer's detail dialog; its texts must include name, number, phone,
        // zone, ward and a true flag.
        details.findViewById<RecyclerView>(R.id.rVOutstandingBalance).getChildAt(0).findViewById<View>(R.id.btnViewDetails).performClick()
        val shown = texts(ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue(shown.containsAll(listOf("Sita Kumari Shrestha", "1002", "9851000002", "Tandi", "Ward 2", "true")))
    }

    @Test
    fun advancePayableByZoneAndWardAndDetailsWithSearch() {
        val activity = adminOpens(R.id.lLPayable) as AdvancePayableActivity
        settle()
        val summary = activity.supportFragmentManager.fragments.filterIsInstance<PayableSummaryFragment>().single()
        // Zone and ward summaries are separate fragments inside the summary, read once their views
        // exist.
        val zone = summary.zoneWise!!.requireView()
        val ward = summary.wardWise!!.requireView()
        assertTrue(waitFor { rows(zone, R.id.rVPayableZoneWardDetails).size == 2 && rows(ward, R.id.rVPayableZoneWardDetails).size == 3 })
        // The second zone row holds the zone name and its total advance, with grouping and two
        // decimals.
        assertEquals(listOf("Sauraha", "Rs. 1,500.00"), rows(zone, R.id.rVPayableZoneWardDetails)[1])
        assertEquals(listOf("Ward 1", "Ward 2", "Ward 3"), rows(ward, R.id.rVPayableZoneWardDetails).map { it[0] })

        val details = activity.supportFragmentManager.fragments.filterIsInstance<PayableDetailsFragment>().single().requireView()
        assertTrue(waitFor { rows(details, R.id.rVPayableBalance).size >= 2 })
        // The search must leave one row carrying that customer's name, number, zone, ward and
        // advance.
        details.findViewById<EditText>(R.id.eTSearch).setText("gita")
        assertTrue(waitFor { rows(details, R.id.rVPayableBalance).size == 1 })
        assertTrue(rows(details, R.id.rVPayableBalance)[0].containsAll(listOf("Gita Devi Poudel", "1004", "Sauraha", "Ward 3", "Rs. 1,500.00")))
    }
}
