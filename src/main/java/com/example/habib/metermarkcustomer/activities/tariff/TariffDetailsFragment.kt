/*
 * Hosts the tariff list screen. It gets TariffDetailsVM scoped to the hosting activity, builds the
 * list in onViewCreated, then copies each emission of the view model's tariff LiveData into a
 * local list that the adapter reads. onCreate must run before onViewCreated, because the observer
 * uses the view model.
 */
package com.example.habib.metermarkcustomer.activities.tariff

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.appUtils.nonNullObserve
import com.example.habib.metermarkcustomer.db.entities.Tariff

class TariffDetailsFragment : Fragment() {
    private lateinit var tariffDetailsVM: TariffDetailsVM
    private lateinit var adapter: TariffDetailsAdapter
    /**
     * The adapter holds this same list object. It is therefore changed in place rather than
     * replaced, or the adapter would keep showing old data.
     */
    private val tariffs: MutableList<Tariff> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Using the activity as owner lets other fragments of that activity share this instance
        // and its data.
        tariffDetailsVM = requireActivity().run {
            ViewModelProvider(this).get(TariffDetailsVM::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tariff_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.rvTariffDetails).layoutManager = LinearLayoutManager(context)
        adapter = TariffDetailsAdapter(tariffs)
        view.findViewById<RecyclerView>(R.id.rvTariffDetails).adapter = adapter

        // Tying the observer to viewLifecycleOwner stops updates once the view is destroyed and
        // avoids stacking observers when the view is recreated.
        tariffDetailsVM.tariffDetailsLiveData.nonNullObserve(viewLifecycleOwner) { tariffDetails ->
            tariffs.clear()
            tariffs.addAll(tariffDetails)
            // No per-item diff is computed, so every row is rebound after the whole list is
            // replaced.
            adapter.notifyDataSetChanged()
        }
    }
}
