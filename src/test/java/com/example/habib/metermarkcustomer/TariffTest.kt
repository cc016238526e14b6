/*
 * Runs WaterTariffActivity against the local backend that TestSupport starts, and checks both
 * pages of its pager. The first test drives the calculator through chip clicks, the units field
 * and the range dialog; the second reads the tariff table. Tariff data arrives over real requests,
 * and its handling is posted to the main looper. So each step is followed by waitFor, which keeps
 * that looper running until the screen shows the expected state. The expected amounts are worked
 * by hand from the seed tariffs named in the comments, so they change if that data changes.
 */
package com.example.habib.metermarkcustomer

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.NumberPicker
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.example.habib.metermarkcustomer.TestSupport.launch
import com.example.habib.metermarkcustomer.TestSupport.settle
import com.example.habib.metermarkcustomer.TestSupport.waitFor
import com.example.habib.metermarkcustomer.activities.tariff.TariffDetailsVM
import com.example.habib.metermarkcustomer.activities.tariff.WaterTariffActivity
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.textfield.TextInputEditText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** J21-J22: the water tariff calculator (one value and a range) and the tariff table, from the seed tariff of org 41. */
@RunWith(RobolectricTestRunner::class)
class TariffTest {

    /**
     * Walks the views depth-first and collects the text of each TextView leaf in layout order. A
     * ViewGroup adds only its children's texts, so a RecyclerView's rows come out as one flat
     * list.
     */
    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOfNotNull((v as? TextView)?.text?.toString())

    /**
     * Clicks the first chip whose label matches. first() throws if none matches, and the cast
     * fails if a child is not a Chip.
     */
    private fun pick(group: ChipGroup, text: String) =
        (0 until group.childCount).map { group.getChildAt(it) as Chip }.first { it.text == text }.performClick()

    @Test
    fun calculatorBillsTheChosenCustomerTypeAndTapSizeByTheCurrentTariff() {
        val activity = launch(WaterTariffActivity::class.java)
        val customer = activity.findViewById<ChipGroup>(R.id.chipGroupCustomer)
        val tap = activity.findViewById<ChipGroup>(R.id.chipGroupTap)
        val calculate = activity.findViewById<Button>(R.id.buttonCalculate)
        val units = activity.findViewById<TextInputEditText>(R.id.editTextUnits)
        val amount = { activity.findViewById<TextView>(R.id.textViewAmount).text.toString() }
        // The chips are built from backend data, so the test first waits for two customer types
        // and two tap sizes.
        assertTrue(waitFor { customer.childCount == 2 && tap.childCount == 2 })
        // ViewModelProvider on the activity returns the instance the activity already holds.
        // `legs` is read again later, so the checks rely on this list being updated in place.
        val vm = ViewModelProvider(activity).get(TariffDetailsVM::class.java)
        val legs = vm.tariffJoinedParams
        pick(customer, "Domestic")
        pick(tap, "1/2 inch")
        // The button is only clicked after it becomes enabled following both chip choices.
        assertTrue(waitFor { calculate.isEnabled })
        // Only the legs of the tariff in force (2082/04), each once
        assertEquals(3, legs.size)
        // With the units field still empty, the expected error is "Required".
        calculate.performClick()
        assertEquals("Required", units.error?.toString())
        // 150 minimum for 10 units + 10 x 25 + 5 x 40
        units.setText("25")
        calculate.performClick()
        // The amount is shown as a Double's string, hence "600.0".
        assertTrue(waitFor { amount() == "600.0" })
        // Commercial 3/4 inch: 450 + 20 x 55 + 5 x 70, each chip's tariff loaded before the next tap, as a user sees it
        pick(customer, "Commercial")
        // After each chip click, every loaded leg must carry the chosen ids (customer type 2, then
        // tap size 2) before the next click.
        assertTrue(waitFor { legs.all { it.customerTypeId == 2 && it.tapSizeId == 1 } })
        pick(tap, "3/4 inch")
        assertTrue(waitFor { legs.all { it.customerTypeId == 2 && it.tapSizeId == 2 } })
        // The tariff rows reload off the main thread, as the screen's opening reloads them: the pair the chips show is billed
        val reload = vm.viewModelScope.launch(Dispatchers.Default) { vm.fetchAllTariffDetails() }
        // Waits for the reload job, then settle() lets whatever it posted to the main thread be
        // applied before calculating.
        assertTrue(waitFor { reload.isCompleted })
        settle()
        units.setText("35")
        calculate.performClick()
        // Of the 35 units, 10 are under the minimum, 20 fall in the 11-30 leg and 5 fall above:
        // 450 + 1100 + 350 = 1900.
        assertTrue(waitFor { amount() == "1900.0" })

        activity.findViewById<Button>(R.id.btnCalculateRange).performClick()
        assertTrue(waitFor { ShadowDialog.getLatestDialog()?.findViewById<RecyclerView>(R.id.rvTariffList)?.adapter?.itemCount == 20 })
        val dialog = ShadowDialog.getLatestDialog()
        // The range 30 to 32 is inclusive, so three rows are expected.
        dialog.findViewById<NumberPicker>(R.id.npMin).value = 30
        dialog.findViewById<NumberPicker>(R.id.npMax).value = 32
        dialog.findViewById<Button>(R.id.btnCalculateRange).performClick()
        val rows = { texts(dialog.findViewById(R.id.rvTariffList)) }
        // 450 + 20 x 55, then + 70 a unit
        assertTrue(waitFor { rows() == listOf("For 30 units, tariff is 1550.0", "For 31 units, tariff is 1620.0", "For 32 units, tariff is 1690.0") })
    }

    @Test
    fun tariffTableShowsEachPeriodWithItsCombinationsAndLegs() {
        val activity = launch(WaterTariffActivity::class.java)
        // Page 1 of the pager holds the table.
        activity.findViewById<ViewPager>(R.id.viewPagerWaterTariff).currentItem = 1
        val table = { texts(activity.findViewById(R.id.rvTariffDetails)) }
        // The table has 12 texts. Each period gives a header, and each combination gives its name
        // and one legs text: 2081 has one combination and 2082 has four, so 3 + 9.
        assertTrue(waitFor { table().size == 12 })
        // The periods come in order, 2081 before 2082. Each legs text ends every line with a
        // newline and starts with the minimum-charge line.
        assertEquals(listOf(
            "Tariff from Shrawan - 2081 onwards", "Domestic - 1/2 inch", "Minimum charge up to 10 units\nAbove 10 units\n",
            "Tariff from Shrawan - 2082 onwards", "Domestic - 1/2 inch", "Minimum charge up to 10 units\n11 to 20 units\nAbove 20 units\n",
            "Domestic - 3/4 inch", "Minimum charge up to 10 units\n11 to 20 units\nAbove 20 units\n",
            "Commercial - 1/2 inch", "Minimum charge up to 10 units\n11 to 30 units\nAbove 30 units\n",
            "Commercial - 3/4 inch", "Minimum charge up to 10 units\n11 to 30 units\nAbove 30 units\n"), table())
    }
}
