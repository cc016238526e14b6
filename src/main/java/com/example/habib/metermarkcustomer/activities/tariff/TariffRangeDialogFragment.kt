/*
 * Shows a full-screen dialog with no title, pinned to the top, where the user picks a unit range
 * and sees a tariff breakdown for each unit. It shares the activity-scoped TariffDetailsVM with
 * the tariff tabs and asks it for units 1 to 20 as soon as the fragment is created. Whenever the
 * view model posts range results, the list is redrawn. The Calculate button requests a new range
 * from the two number pickers. A listener on the lower picker keeps the upper picker's allowed
 * values above the chosen lower bound.
 */
package com.example.habib.metermarkcustomer.activities.tariff

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.NumberPicker
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.appUtils.nonNullObserve

class TariffRangeDialogFragment : DialogFragment() {
    private val minValue = 1
    private val maxValue = 500
    /**
     * Default upper bound: both the first request and the max picker start at 20, so the first
     * list covers units 1 to 20.
     */
    private val maxInitial = 20
    /**
     * The adapter's own backing list, refilled with copies of each posted result rather than being
     * the view model's list.
     */
    private val calculatedTariffList: MutableList<CalculatedTariff> = mutableListOf()
    private lateinit var adapter: TariffCalculationAdapter
    private lateinit var tariffDetailsVM: TariffDetailsVM
    override fun onStart() {
        super.onStart()
        // Applied in onStart, once the dialog has its window, so the dialog fills the screen
        // instead of wrapping its content.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // requestFeature must run before the dialog's content is added, which is why it
            // happens while the dialog is being created.
            window?.requestFeature(Window.FEATURE_NO_TITLE)
            window?.setGravity(Gravity.TOP)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so this dialog shares state with the other tariff screens in the
        // same activity.
        tariffDetailsVM = ViewModelProvider(requireActivity()).get(TariffDetailsVM::class.java)
        // Requested before the observer below exists; LiveData still delivers the latest posted
        // value once observation starts.
        tariffDetailsVM.calculateReading(minValue, maxInitial)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tariff_range, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = TariffCalculationAdapter(calculatedTariffList)
        requireView().findViewById<RecyclerView>(R.id.rvTariffList).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.rvTariffList).layoutManager =
            LinearLayoutManager(context)
        // Each posted list replaces every displayed row, then the whole adapter is refreshed.
        tariffDetailsVM.tariffRangeCalcResultLiveData.nonNullObserve(this) {
            calculatedTariffList.clear()
            calculatedTariffList.addAll(it)
            adapter.notifyDataSetChanged()
        }

        setupNumberPicker()
        requireView().findViewById<Button>(R.id.btnCalculateRange).setOnClickListener {
            tariffDetailsVM.calculateReading(
                requireView().findViewById<NumberPicker>(R.id.npMin).value,
                requireView().findViewById<NumberPicker>(R.id.npMax).value
            )
        }
    }

    private fun setupNumberPicker() {
        requireView().findViewById<NumberPicker>(R.id.npMin).apply {
            minValue = this@TariffRangeDialogFragment.minValue
            // The lower picker stops at 499 and the upper starts at 2, so at least one higher
            // value is always left for the upper bound.
            maxValue = this@TariffRangeDialogFragment.maxValue - 1
        }
        requireView().findViewById<NumberPicker>(R.id.npMax).apply {
            minValue = this@TariffRangeDialogFragment.minValue + 1
            maxValue = this@TariffRangeDialogFragment.maxValue
            // Set after the bounds because NumberPicker clamps its value into the current min and
            // max.
            value = this@TariffRangeDialogFragment.maxInitial
        }
        // Keep the upper bound strictly above the chosen lower bound
        requireView().findViewById<NumberPicker>(R.id.npMin).setOnValueChangedListener { _, _, newVal ->
            requireView().findViewById<NumberPicker>(R.id.npMax).apply {
                // Example: choosing 30 as the lower bound limits the upper picker to 31 through
                // 500, and NumberPicker raises any smaller current value to 31.
                minValue = newVal + 1
                maxValue = this@TariffRangeDialogFragment.maxValue
            }
        }
    }
}
