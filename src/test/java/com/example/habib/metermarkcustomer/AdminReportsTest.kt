/*
 * Drives the admin report screens end to end. Each test stores the admin login preferences, clicks
 * a dashboard tile, launches whatever activity that click started, and waits for the progress
 * overlay to go. It then reads the texts of the rows the RecyclerView has laid out. Dates are
 * chosen through the BS picker or the Monthly, year and month spinners. A row's details view leads
 * to a breakdown activity, found the same way, where a search narrows the list to one row whose
 * details dialog is read. The last test calls four adapters' filters directly, with no activity.
 */
package com.example.habib.metermarkcustomer

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Filterable
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.habib.metermarkcustomer.TestSupport.launch
import com.example.habib.metermarkcustomer.TestSupport.nextStarted
import com.example.habib.metermarkcustomer.TestSupport.prefs
import com.example.habib.metermarkcustomer.TestSupport.settle
import com.example.habib.metermarkcustomer.TestSupport.waitFor
import com.example.habib.metermarkcustomer.admin.activities.AdminMeterReadingDetailsActivity
import com.example.habib.metermarkcustomer.admin.activities.CollectionSummaryDetailsActivity
import com.example.habib.metermarkcustomer.admin.activities.CustomerDetailsActivity
import com.example.habib.metermarkcustomer.admin.activities.DashboardActivity
import com.example.habib.metermarkcustomer.admin.activities.MeterReadingStatusActivity
import com.example.habib.metermarkcustomer.admin.adapters.BankBalanceAdapter
import com.example.habib.metermarkcustomer.admin.adapters.CustomerBreakDownAdapter
import com.example.habib.metermarkcustomer.admin.adapters.MeterReadingBreakDownAdapter
import com.example.habib.metermarkcustomer.admin.adapters.StockDetailSummaryAdapter
import com.example.habib.metermarkcustomer.admin.modelClass.BankBalanceDTO
import com.example.habib.metermarkcustomer.admin.modelClass.CustomerBreakDownDTO
import com.example.habib.metermarkcustomer.admin.modelClass.MeterReadingBreakDownDTO
import com.example.habib.metermarkcustomer.admin.modelClass.StockDetailSummaryDTO
import com.github.mikephil.charting.charts.LineChart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** J26-J31: the admin reports and their drill-downs against the stand-in backend (seed: BS 2083). */
@RunWith(RobolectricTestRunner::class)
class AdminReportsTest {

    /**
     * Walks the view tree depth first and keeps the text of each shown TextView, so a row yields
     * its visible labels in layout order. EditText and Button count too, since they extend
     * TextView. Text in hidden views is dropped, which is why the expected lists hold only the
     * values on screen.
     */
    private fun texts(v: View): List<String> = if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    else if (v is TextView && v.isShown) listOf(v.text.toString()) else emptyList()

    /**
     * Returns only the rows the RecyclerView has laid out as children, not every adapter item. A
     * long list is therefore cut to what fits, and assertions need a layout pass first, such as
     * the one loaded allows. Index 0 is the top row shown.
     */
    private fun rows(a: Activity, id: Int) = a.findViewById<RecyclerView>(id).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }

    private fun rowTexts(a: Activity, id: Int) = rows(a, id).map { texts(it) }

    /** Waits for the report's answer (the overlay gone) and lays out its rows. */
    private fun loaded(a: Activity) {
        // The first pause gives the click or selection time to start its request before the
        // overlay is checked, so the wait is not met by the overlay's state from before loading.
        // The second pause lets the new rows be laid out.
        settle(300)
        waitFor { a.findViewById<View>(R.id.progressOverlay).visibility == View.GONE }
        settle(300)
    }

    /** Opens the report's tile on the dashboard after an admin login (the preferences LoginActivityVM stores). */
    private fun fromDashboard(tile: Int): Activity {
        // commit writes synchronously, so these flags are stored before the dashboard is created
        // and reads them.
        prefs.edit().putBoolean("isAdminLoggedIn", true).putBoolean("water", true).putInt("createdBy", 7).commit()
        launch(DashboardActivity::class.java).findViewById<View>(tile).performClick()
        return follow()
    }

    /** Launches the activity the app just started, with its intent, and waits for its report. */
    private fun follow(): Activity {
        // Throws if the click started nothing. The started intent is passed on, so its extras
        // reach the launched screen.
        val next = nextStarted()!!
        // The class is looked up from the intent's component name, so any activity the app starts
        // can be followed without naming it here. The cast is unchecked.
        return launch(Class.forName(next.component!!.className) as Class<Activity>, next).also { loaded(it) }
    }

    /** Picks a BS date in the date label's picker, typing year, month and day as a user would. */
    private fun pick(a: Activity, year: Int, month: Int, day: Int) {
        a.findViewById<View>(R.id.tVTodayDate).performClick()
        settle(300)
        // The same BS picker step the stock tests use. loaded then waits for the picked day's
        // report.
        AdminSteps.pick(year, month, day)
        loaded(a)
    }

    /** Chooses Monthly and the BS year and month (1-12) in the spinners. */
    private fun month(a: Activity, year: String, month: Int) {
        // Position 1 of the period spinner is Monthly. The pause lets that change take effect
        // before the year and month are set.
        a.findViewById<Spinner>(R.id.spinner).setSelection(1)
        settle(300)
        yearAndMonth(a, year, month)
    }

    /** Chooses the BS year and month (1-12) in the spinners and waits for the report. */
    private fun yearAndMonth(a: Activity, year: String, month: Int) {
        val years = a.findViewById<Spinner>(R.id.yearSpinner)
        // Finds the position whose item equals the year string, such as "2083". first throws if
        // the spinner holds no such year.
        years.setSelection((0 until years.count).first { years.getItemAtPosition(it) == year })
        // Months are 1-based here and spinner positions 0-based, so month 8 selects position 7.
        a.findViewById<Spinner>(R.id.monthSpinner).setSelection(month - 1)
        loaded(a)
    }

    private fun openRow(a: Activity, list: Int, row: Int, view: Int): Activity {
        // row counts among the laid-out rows only, and view must lie inside that row, usually the
        // details link.
        rows(a, list)[row].findViewById<View>(view).performClick()
        return follow()
    }

    private fun search(a: Activity, list: Int, text: String) {
        // The search icon opens the field before the text is typed. The wait ends only when
        // exactly one row remains, so the text must match a single row.
        a.findViewById<View>(R.id.iVSearch).performClick()
        a.findViewById<EditText>(R.id.eTSearch).setText(text)
        waitFor { rows(a, list).size == 1 }
    }

    private fun detailsDialog(a: Activity, list: Int, row: Int): List<String> {
        rows(a, list)[row].findViewById<View>(R.id.btnViewDetails).performClick()
        // Collects the texts of the newest dialog's whole window. Callers use containsAll, so
        // order and extra labels do not matter.
        return texts(ShadowDialog.getLatestDialog().window!!.decorView)
    }

    @Test
    fun collectionSummaryByPickedDayAndByMonthWithBreakdown() {
        val report = fromDashboard(R.id.lLCollection)
        pick(report, 2083, 8, 8) // Mangsir 8 = 2026-11-23
        // One cash payment on the picked day gives count 1 and a total written with a thousands
        // separator and two decimals.
        assertEquals(listOf(listOf("Cash", "1", "Rs. 1,000.00")), rowTexts(report, R.id.rVCollectionSummary))
        rows(report, R.id.rVCollectionSummary)[0].findViewById<View>(R.id.lLDetails).performClick()
        // The details link passes the picked BS day on as an AD startDate extra. The intent is
        // only inspected here, not launched.
        assertEquals("2026-11-23", nextStarted()!!.getStringExtra("startDate"))

        month(report, "2083", 7) // Kartik: 2026-10-17 .. 2026-11-15
        // Monthly totals come one row per payment method, in the order the report returns them.
        assertEquals(listOf(listOf("Bank Deposit", "1", "Rs. 1,550.00"), listOf("eSewa", "1", "Rs. 300.00")), rowTexts(report, R.id.rVCollectionSummary))
        month(report, "2083", 8)
        // Three cash payments total 7,500.00 over the month. The breakdown lists them one per row,
        // so the same customer appears twice.
        assertEquals(listOf(listOf("Cash", "3", "Rs. 7,500.00")), rowTexts(report, R.id.rVCollectionSummary))
        val breakdown = openRow(report, R.id.rVCollectionSummary, 0, R.id.lLDetails) as CollectionSummaryDetailsActivity
        assertEquals(listOf("Ram Bahadur Thapa", "Gita Devi Poudel", "Gita Devi Poudel"), rowTexts(breakdown, R.id.rVCollectionSummaryDetails).map { it[0] })
        // The lower-case "ra" still finds the one name that begins with "Ra", so the match ignores
        // case.
        search(breakdown, R.id.rVCollectionSummaryDetails, "ra")
        val dialog = detailsDialog(breakdown, R.id.rVCollectionSummaryDetails, 0)
        // The dialog writes the amount unformatted, as Rs. 1000.0, unlike the summary's Rs.
        // 1,000.00.
        assertTrue(dialog.toString(), dialog.containsAll(listOf("Ram Bahadur Thapa", "R-513", "Rs. 1000.0", "2026-11-23", "Anita Gurung")))
    }

    @Test
    fun meterStatusSummaryAndBreakdown() {
        val report = fromDashboard(R.id.lLMeterStatus)
        pick(report, 2083, 8, 3) // 2026-11-18: two normal readings
        // Two normal readings on the day give one Normal row, with count 2 and their combined
        // amount.
        assertEquals(listOf(listOf("Normal", "2", "Rs. 1,075.00")), rowTexts(report, R.id.rVCollectionSummary))
        val breakdown = openRow(report, R.id.rVCollectionSummary, 0, R.id.lLDetails) as MeterReadingStatusActivity
        assertEquals(listOf("Ram Bahadur Thapa", "Sita Kumari Shrestha"), rowTexts(breakdown, R.id.rVMeterReadingDetails).map { it[0] })
        // The lower-case "si" finds the one name beginning with "Si".
        search(breakdown, R.id.rVMeterReadingDetails, "si")
        val dialog = detailsDialog(breakdown, R.id.rVMeterReadingDetails, 0)
        assertTrue(dialog.toString(), dialog.containsAll(listOf("Sita Kumari Shrestha", "RN-0102", "Tandi", "Ward 2", "Mangsir", "2083", "Normal")))
        // Switching the same report to Monthly replaces the day view. That month has two statuses,
        // so it shows one row for each.
        month(report, "2083", 9) // Poush
        assertEquals(listOf("Normal", "Meter Stuck"), rowTexts(report, R.id.rVCollectionSummary).map { it[0] })
    }

    @Test
    fun customerSummaryAndDetailsShowTheCustomerType() {
        val report = fromDashboard(R.id.lLCustomer)
        month(report, "2083", 8)
        val summary = rowTexts(report, R.id.rVCollectionSummary)
        // Row 0 counts new connections with their total. Row 1, billed customers, is the one
        // opened next.
        assertEquals(listOf("New Connections", "1", "Rs. 5,000.00"), summary[0])
        assertEquals("Billed Customers", summary[1][0])
        val details = openRow(report, R.id.rVCollectionSummary, 1, R.id.lLDetails) as CustomerDetailsActivity
        assertEquals(listOf("Ram Bahadur Thapa", "Sita Kumari Shrestha", "Hari Prasad Adhikari"), rowTexts(details, R.id.rVCustomerDetails).map { it[0] })
        // All three names contain "ha", yet only one row may remain. The filter therefore does not
        // keep every name that merely holds the text; only one name begins with "Ha".
        search(details, R.id.rVCustomerDetails, "ha")
        val dialog = detailsDialog(details, R.id.rVCustomerDetails, 0)
        // Besides number, zone and ward, the dialog shows the customer type.
        assertTrue(dialog.toString(), dialog.containsAll(listOf("Hari Prasad Adhikari", "RN-0203", "Sauraha", "Ward 3", "Commercial")))
    }

    @Test
    fun readingScheduleByZoneAndItsUploads() {
        val schedule = fromDashboard(R.id.lLMeterReading)
        // This screen has no period spinner, so the year and month are set directly.
        yearAndMonth(schedule, "2083", 8) // Mangsir
        // Only the first five texts of each row are compared. The last counts readings done out of
        // those due, so Sauraha, with one of two, is incomplete.
        assertEquals(listOf(listOf("Tandi", "2", "Mangsir 2083", "2", "2 of 2 read"), listOf("Sauraha", "12", "Mangsir 2083", "2", "1 of 2 read")),
            rowTexts(schedule, R.id.rVCollectionSummary).map { it.take(5) })
        val uploads = openRow(schedule, R.id.rVCollectionSummary, 1, R.id.lLDetails) as AdminMeterReadingDetailsActivity
        // The zone's name becomes the action bar title. Its single upload row starts with the
        // upload date and the reader, and its fourth text is 1.
        assertEquals("Sauraha", uploads.supportActionBar!!.title)
        assertEquals(listOf("2026-11-28", "Krishna Mahato"), rowTexts(uploads, R.id.rVReadingDetails).single().take(2))
        assertEquals("1", rowTexts(uploads, R.id.rVReadingDetails).single()[3])
    }

    @Test
    fun salesGraphChartsUnitsAndTariffByMonth() {
        val graph = fromDashboard(R.id.lLSalesGraph)
        val data = graph.findViewById<LineChart>(R.id.chart).data!!
        // Two series, units first and tariff second. Their x values are indexes that the axis
        // formatter turns into month-year labels.
        assertEquals(listOf("Consumed Unit", "Tariff Amount"), data.dataSets.map { it.label })
        val units = data.dataSets[0].values
        val labels = graph.findViewById<LineChart>(R.id.chart).xAxis.valueFormatter
        // single throws unless exactly one point carries that label.
        val chaitra = units.single { labels.getFormattedValue(it.x) == "Chaitra-2082" }
        assertEquals(73f, chaitra.y) // 13 + 24 + 36 units read in Chaitra 2082
        // The tariff point is looked up at the same x, which ties both series to one month.
        assertTrue(data.dataSets[1].values.single { it.x == chaitra.x }.y > 0)
    }

    @Test
    fun emptyResultsShowTheNoDataViews() {
        val report = fromDashboard(R.id.lLCollection)
        pick(report, 2083, 9, 2) // 2026-12-17: no payments
        // With no rows, the no-data layout is shown and the list itself is gone, not merely empty.
        assertEquals(View.VISIBLE, report.findViewById<View>(R.id.lLNoData).visibility)
        assertEquals(View.GONE, report.findViewById<View>(R.id.rVCollectionSummary).visibility)
        val status = fromDashboard(R.id.lLMeterStatus)
        pick(status, 2083, 9, 1) // 2026-12-16: no readings
        assertEquals(View.VISIBLE, status.findViewById<View>(R.id.lLNoData).visibility)
        val schedule = fromDashboard(R.id.lLMeterReading)
        // A month in which nothing was read still lists its zones, so row 0 can be opened. Its
        // uploads screen then shows the no-data view.
        yearAndMonth(schedule, "2083", 12) // Chaitra 2083: nothing read
        val uploads = openRow(schedule, R.id.rVCollectionSummary, 0, R.id.lLDetails)
        assertEquals(View.VISIBLE, uploads.findViewById<View>(R.id.lLNoData).visibility)
    }

    @Test
    fun searchSkipsRowsWithoutAName() {
        val app = TestSupport.app
        // Each adapter gets one item built with defaults, so its name is unset, and one named
        // item. Filtering must get past the unnamed item and leave only the named one.
        val bank = BankBalanceAdapter(app, listOf(BankBalanceDTO(), BankBalanceDTO().apply { bankName = "Nabil Bank" }))
        val customers = CustomerBreakDownAdapter(app, mutableListOf(CustomerBreakDownDTO(), CustomerBreakDownDTO().apply { fullName = "Ram Thapa" }))
        val readings = MeterReadingBreakDownAdapter(app, listOf(MeterReadingBreakDownDTO(), MeterReadingBreakDownDTO().apply { customerName = "Ram Thapa" }))
        val stock = StockDetailSummaryAdapter(app, mutableListOf(StockDetailSummaryDTO(), StockDetailSummaryDTO().apply { itemName = "Pipe" }))
        // The search texts are lower case while the names are capitalised, so a match needs
        // case-insensitive comparison.
        for ((adapter, search) in listOf(bank to "nabil", customers to "ram", readings to "ram", stock to "pi")) {
            (adapter as Filterable).filter.filter(search)
            // Filter.filter runs asynchronously, so the item count is awaited and the wait's
            // result is asserted.
            assertTrue(waitFor { adapter.itemCount == 1 })
        }
    }
}
