/*
 * Lets the user pick a customer type and a tap size or wire capacity from chips built from
 * view-model data, then shows a charge for an entered unit count or opens a range dialog. The chip
 * groups are rebuilt from customerTypeLiveData and tapSizeLiveData. Each check change stores the
 * checked chip. Once both chips are set, the tariff rows for that pair are loaded into
 * tariffJoinedParams. The unit field and both buttons are shown and enabled only when that load
 * returns rows. Calculate sends the units to calculateReading, and the result comes back through
 * tariffCalcResultLiveData into textViewAmount.
 */
package com.example.habib.metermarkcustomer.activities.tariff

import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.appUtils.nonNullObserve
import com.example.habib.metermarkcustomer.db.entities.TariffJoined
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class MeterCalculatorFragment : Fragment() {
    /**
     * Obtained through the activity's ViewModelProvider, so anything else in the same activity
     * that requests TariffDetailsVM gets this same instance and its tariffJoinedParams.
     */
    private lateinit var tariffDetailsVM: TariffDetailsVM
    private lateinit var sharedPreferences: SharedPreferences
    /**
     * Checked chip in each group, or null when nothing is checked, because a ChipGroup reports
     * View.NO_ID and findViewById(NO_ID) returns null; both must be non-null before tariff rows
     * are loaded.
     */
    private var customerChip: Chip? = null
    private var tapSizeChip: Chip? = null
    /**
     * Holds the query for the current customer/tap pair so its observers can be removed before the
     * next pair's query replaces it; otherwise older queries would keep rewriting
     * tariffJoinedParams.
     */
    private var tariffDetailsLiveData: LiveData<List<TariffJoined>>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tariffDetailsVM = ViewModelProvider(requireActivity()).get(TariffDetailsVM::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_meter_calculator, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(requireContext())
        // Must run after sharedPreferences is assigned, because initDynamicViews reads the "water"
        // flag from it.
        initDynamicViews()
        view?.findViewById<Button>(R.id.buttonCalculate)!!
            .setOnClickListener {
                // Units are read only after isValid has rejected blank, zero and unselected input.
                if (isValid()){
                    tariffDetailsVM.calculateReading(
                        view?.findViewById<TextInputEditText>(R.id.editTextUnits)
                            ?.text.toString().toLong()
                    )
                }
            }
        // This button checks only that both chips are selected and does not look at the unit
        // field.
        view?.findViewById<Button>(R.id.btnCalculateRange)!!.setOnClickListener {
            if (customerChip == null || tapSizeChip == null) {
                Snackbar.make(
                    view,
                    "${context?.getString(R.string.select_customer_and_tap)}",
                    BaseTransientBottomBar.LENGTH_SHORT
                ).show()
                } else {
                TariffRangeDialogFragment().show(
                    requireActivity().supportFragmentManager,
                    "dialog"
                )
            }
        }
    }

    private fun initDynamicViews() {
        // The "water" preference picks the label text: tap size when it is true, wire capacity
        // when it is false or missing.
        if (sharedPreferences.getBoolean("water", false)) {
            view?.findViewById<TextView>(R.id.tVSizeTap)!!.text =
                getString(R.string.select_tap_size)
        } else {
            view?.findViewById<TextView>(R.id.tVSizeTap)!!.text =
                getString(R.string.select_wire_cpacity)
        }

        //CUSTOMER TYPE CHIPS
        tariffDetailsVM.customerTypeLiveData.nonNullObserve(viewLifecycleOwner) { customerTypeList ->
            view?.findViewById<ChipGroup>(R.id.chipGroupCustomer)!!.removeAllViews()
            // The group was emptied just above, so each new list replaces the chips instead of
            // adding duplicates.
            customerTypeList.forEach { customerType ->
                val customerChip = Chip(context)
                customerChip.text = customerType.displayValue
                customerChip.isCheckable = true
                customerChip.isChipIconVisible = true
                // Tag carries the id that onCustomerTypeOrTapSizeSelected reads back with
                // toString().toInt() to query tariffs.
                customerChip.tag = customerType.id
                customerChip.setChipBackgroundColorResource(R.color.lighter2PrimaryColor)
                view?.findViewById<ChipGroup>(R.id.chipGroupCustomer)!!.addView(customerChip)
            }
        }
        //TAP CHIP
        tariffDetailsVM.tapSizeLiveData.nonNullObserve(viewLifecycleOwner) { tapSizeList ->
            view?.findViewById<ChipGroup>(R.id.chipGroupTap)!!.removeAllViews()
            tapSizeList.forEach { tapSize ->
                val tapSizeChip = Chip(context)
                tapSizeChip.text = tapSize.displayValue
                tapSizeChip.isCheckable = true
                tapSizeChip.isChipIconVisible = true
                tapSizeChip.tag = tapSize.id
                tapSizeChip.setChipBackgroundColorResource(R.color.lighter2PrimaryColor)
                view?.findViewById<ChipGroup>(R.id.chipGroupTap)!!.addView(tapSizeChip)
            }
        }

        // Fires on every check change, including unchecking, in which case checkedId is NO_ID and
        // customerChip becomes null, which hides the unit field and disables the buttons.
        view?.findViewById<ChipGroup>(R.id.chipGroupCustomer)!!
            .setOnCheckedChangeListener { group, checkedId ->
                customerChip = view?.findViewById<ChipGroup>(R.id.chipGroupCustomer)!!
                    .findViewById(checkedId)
                onCustomerTypeOrTapSizeSelected()
            }

        view?.findViewById<ChipGroup>(R.id.chipGroupTap)!!
            .setOnCheckedChangeListener { group, checkedId ->
                tapSizeChip =
                    view?.findViewById<ChipGroup>(R.id.chipGroupTap)!!.findViewById(checkedId)
                onCustomerTypeOrTapSizeSelected()
            }

        // Bound to the view lifecycle, so only this view instance receives calculation results and
        // the observer goes away with the view.
        tariffDetailsVM.tariffCalcResultLiveData.nonNullObserve(viewLifecycleOwner) {
            view?.findViewById<TextView>(R.id.textViewAmount)!!.text = it.toString()
        }
    }

    private fun onCustomerTypeOrTapSizeSelected() {
        if (customerChip == null || tapSizeChip == null) {
            view?.findViewById<TextInputLayout>(R.id.tiLayoutUnit)!!.visibility = View.GONE
            view?.findViewById<Button>(R.id.buttonCalculate)!!.isEnabled = false
            view?.findViewById<Button>(R.id.btnCalculateRange)!!.isEnabled = false
        } else {
            // For example, tags 2 and 5 query tariff rows for customer type 2 and tap size 5.
            val customerType = customerChip?.tag.toString().toInt()
            val tapSize = tapSizeChip?.tag.toString().toInt()
            // The new query is observed with the fragment as owner. Dropping the old query's
            // observers first means only the latest pair updates the list and the controls.
            tariffDetailsLiveData?.removeObservers(this)
            tariffDetailsLiveData = tariffDetailsVM.loadTariffDetails(customerType, tapSize)
            tariffDetailsLiveData?.nonNullObserve(this){
                    // Clearing before addAll leaves tariffJoinedParams holding exactly the rows of
                    // the latest emission, not a mix with earlier pairs.
                    tariffDetailsVM.tariffJoinedParams.clear()
                    println("fromdatabase:::: ${it.size}")
                    tariffDetailsVM.tariffJoinedParams.addAll(it)
                    println("it::: $it")
                    // A non-empty result shows the unit field and enables both buttons. An empty
                    // result hides and disables them and reports that no setup exists for this
                    // pair.
                    if (it.isNotEmpty()){
                        view?.findViewById<TextInputLayout>(R.id.tiLayoutUnit)!!.visibility = View.VISIBLE
                        view?.findViewById<Button>(R.id.buttonCalculate)!!.isEnabled = true
                        view?.findViewById<Button>(R.id.btnCalculateRange)!!.isEnabled = true
                    }else{
                        view?.findViewById<TextInputLayout>(R.id.tiLayoutUnit)!!.visibility = View.GONE
                        view?.findViewById<Button>(R.id.buttonCalculate)!!.isEnabled = false
                        view?.findViewById<Button>(R.id.btnCalculateRange)!!.isEnabled = false
                        Snackbar.make(requireView(), "${context?.getString(R.string.no_setup_found)}", BaseTransientBottomBar.LENGTH_SHORT)
                            .show()
                    }
                }

        }
    }

    private fun isValid(): Boolean {
        // Blank text or any value parsing to zero, such as "0" or "0.00", sets a required error on
        // the field. Text like "12" passes on to the chip checks.
        if (view?.findViewById<TextInputEditText>(R.id.editTextUnits)?.text.toString().isBlank() || view?.findViewById<TextInputEditText>(R.id.editTextUnits)?.text.toString().toFloat() == 0F) {
            view?.findViewById<TextInputEditText>(R.id.editTextUnits)!!.error = context?.getString(R.string.required)
            return false
        }
        // The chip checks read checkedChipId directly from the groups rather than the stored chip
        // fields.
        if (view?.findViewById<ChipGroup>(R.id.chipGroupCustomer)!!.checkedChipId == View.NO_ID) {
            Snackbar.make(
                requireView(),
                "${context?.getString(R.string.select_customer_type)}",
                BaseTransientBottomBar.LENGTH_SHORT
            ).show()
            return false
        }
        if (view?.findViewById<ChipGroup>(R.id.chipGroupTap)!!.checkedChipId == View.NO_ID) {
            Snackbar.make(
                requireView(),
                "${context?.getString(R.string.select_tap_size)}",
                BaseTransientBottomBar.LENGTH_SHORT
            ).show()
            return false
        }

        return true
    }
}
