// Stand-in for MPAndroidChart (com.github.mikephil.charting): a plain view that keeps its line data, x labels
// and description and draws each series as a polyline in its colour, the x labels under it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineChart extends View {
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private IMarker marker;
    private LineData data;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored here; in MPAndroidChart this turns touch handling on or off.
     */
    public void setTouchEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    /**
     * Redraws at once instead of animating over durationMillis as MPAndroidChart does.
     */
    public void animateX(int durationMillis) {
        invalidate();
    }

    public void animateY(int durationMillis) {
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public IMarker getMarker() {
        return marker;
    }

    /**
     * The marker is kept but never drawn, unlike MPAndroidChart, which shows it on a highlighted
     * point.
     */
    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data MPAndroidChart shows a no-data message; this stub draws nothing.
        if (data == null) return;
        float density = getResources().getDisplayMetrics().density, text = 10 * density;
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = 0, maxY = 0;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry e : set.getValues()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        float left = text, top = 2 * text, right = getWidth() - text, bottom = getHeight() - 3 * text;
        float sx = (right - left) / (maxX > minX ? maxX - minX : 1), sy = (bottom - top) / (maxY > minY ? maxY - minY : 1);
        paint.setTextSize(text);
        float legendX = left;
        // No point circles, grid lines or y-axis labels are drawn, unlike MPAndroidChart.
        for (ILineDataSet set : data.getDataSets()) {
            List<Entry> values = set.getValues();
            Path path = new Path();
            for (int i = 0; i < values.size(); i++) {
                float px = left + (values.get(i).getX() - minX) * sx, py = bottom - (values.get(i).getY() - minY) * sy;
                if (i == 0) path.moveTo(px, py);
                else path.lineTo(px, py);
            }
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * density);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawText(set.getLabel(), legendX, text, paint);
            legendX += paint.measureText(set.getLabel()) + text;
        }
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        if (xAxis.getValueFormatter() != null) {
            for (int x = (int) Math.ceil(minX); x <= maxX; x++) {
                canvas.drawText(xAxis.getValueFormatter().getFormattedValue(x), left + (x - minX) * sx, bottom + 1.5f * text, paint);
            }
        }
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(description.getText(), right, getHeight() - text / 2, paint);
        paint.setTextAlign(Paint.Align.LEFT);
    }
}
