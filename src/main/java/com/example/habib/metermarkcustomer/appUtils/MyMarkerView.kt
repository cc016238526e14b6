/*
 * Fills the layout's tvContent text with the highlighted entry's y value each time the chart
 * refreshes the marker.
 */
package com.example.habib.metermarkcustomer.appUtils

import android.content.Context
import android.widget.TextView
import com.example.habib.metermarkcustomer.R
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight

// Chart marker showing the value of the touched entry
class MyMarkerView(context: Context, layoutResource: Int) : MarkerView(context, layoutResource) {
    private val tvContent: TextView = findViewById(R.id.tvContent)

    override fun refreshContent(e: Entry, highlight: Highlight?) {
        // The text is set before calling super, which measures and lays out the marker, so its
        // size fits the new value.
        tvContent.text = e.y.toString()
        super.refreshContent(e, highlight)
    }
}
