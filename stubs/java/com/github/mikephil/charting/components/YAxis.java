// Stand-in for MPAndroidChart (com.github.mikephil.charting): y-axis settings (no limit lines are kept).
package com.github.mikephil.charting.components;

public class YAxis {
    private boolean enabled = true;

    public void removeAllLimitLines() {
    }

    public void setDrawZeroLine(boolean enabled) {
    }

    public void setDrawLimitLinesBehindData(boolean enabled) {
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
