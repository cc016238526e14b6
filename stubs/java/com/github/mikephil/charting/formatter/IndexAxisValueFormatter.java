// Stand-in for MPAndroidChart (com.github.mikephil.charting): maps an x index to its label.
package com.github.mikephil.charting.formatter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class IndexAxisValueFormatter {
    private final List<String> labels;

    public IndexAxisValueFormatter(Collection<String> labels) {
        this.labels = labels == null ? new ArrayList<String>() : new ArrayList<>(labels);
    }

    public String getFormattedValue(float value) {
        // Fractional values like 1.6 still get labels, unlike MPAndroidChart.
        int index = Math.round(value);
        return index >= 0 && index < labels.size() ? labels.get(index) : "";
    }
}
