// Stand-in for MPAndroidChart (com.github.mikephil.charting): a highlighted point, passed to a marker.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
