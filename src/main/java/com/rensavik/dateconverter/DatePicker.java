/*
 * Shows a BS date picker as a dialog of three number wheels for year, month and day. The wheels
 * start at the values given to newInstance, and every change re-runs bound, which narrows the
 * month and day ranges to the chosen year and month, the month's length from the converter's table
 * and any min or max date. Months are 0-based in the listener, the fields and Model but 1-12 on
 * the wheel, so the code adds 1 going in and subtracts 1 coming out.
 */
package com.rensavik.dateconverter;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class DatePicker {

    /** Picks a BS date (year, month, day) between the optional min and max dates. */
    public static class DatePickerDialog extends DialogFragment {

        public interface OnDateSetListener {
            /**
             * monthOfYear is 0-based, like Model's month.
             */
            void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
        }

        public enum Version { VERSION_1, VERSION_2 }

        private OnDateSetListener listener;
        private int year, month, day;
        private Version version = Version.VERSION_2;
        private Model minDate, maxDate;
        private NumberPicker yearPicker, monthPicker, dayPicker;

        /**
         * month is 0-based; any min or max date must be set before the dialog is shown, since
         * onCreateDialog reads them.
         */
        public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int month, int day) {
            DatePickerDialog dialog = new DatePickerDialog();
            dialog.listener = listener;
            dialog.year = year;
            dialog.month = month;
            dialog.day = day;
            return dialog;
        }

        public Version getVersion() {
            return version;
        }

        public void setVersion(Version version) {
            this.version = version;
        }

        public Model getMaxDate() {
            return maxDate;
        }

        public void setMaxDate(Model maxDate) {
            this.maxDate = maxDate;
        }

        public Model getMinDate() {
            return minDate;
        }

        public void setMinDate(Model minDate) {
            this.minDate = minDate;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            LinearLayout layout = new LinearLayout(requireContext());
            layout.setGravity(Gravity.CENTER);
            yearPicker = new NumberPicker(requireContext());
            monthPicker = new NumberPicker(requireContext());
            dayPicker = new NumberPicker(requireContext());
            for (NumberPicker picker : new NumberPicker[]{yearPicker, monthPicker, dayPicker}) {
                picker.setWrapSelectorWheel(false);
                picker.setOnValueChangedListener((p, oldValue, newValue) -> bound());
                layout.addView(picker);
            }
            // Without bounds, the year wheel spans every year the converter's table covers.
            yearPicker.setMinValue(minDate != null ? minDate.getYear() : DateConverter.START_YEAR);
            yearPicker.setMaxValue(maxDate != null ? maxDate.getYear() : DateConverter.START_YEAR + DateConverter.MONTHS.length - 1);
            monthPicker.setMaxValue(12);
            // Wide provisional maxima keep the initial month and day from being clamped before
            // bound sets the real ranges.
            dayPicker.setMaxValue(32);
            yearPicker.setValue(year);
            monthPicker.setValue(month + 1);
            dayPicker.setValue(day);
            bound();
            return new AlertDialog.Builder(requireContext())
                    .setView(layout)
                    .setPositiveButton(android.R.string.ok, (d, which) -> {
                        if (listener != null) {
                            listener.onDateSet(this, yearPicker.getValue(), monthPicker.getValue() - 1, dayPicker.getValue());
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }

        /** Limits the month and day pickers to the chosen year and month, the month length and min/max. */
        private void bound() {
            int y = yearPicker.getValue();
            boolean minYear = minDate != null && y == minDate.getYear();
            boolean maxYear = maxDate != null && y == maxDate.getYear();
            monthPicker.setMinValue(minYear ? minDate.getMonth() + 1 : 1);
            monthPicker.setMaxValue(maxYear ? maxDate.getMonth() + 1 : 12);
            // Read only after the month range is set, because setMinValue and setMaxValue clamp
            // the current value into range. Example: a min date in 2081 with 0-based month 3,
            // while the year wheel shows 2081, limits the month wheel to 4 and up.
            int m = monthPicker.getValue();
            int length = DateConverter.MONTHS[y - DateConverter.START_YEAR][m - 1];
            dayPicker.setMinValue(minYear && m == minDate.getMonth() + 1 ? minDate.getDay() : 1);
            // The max date's day is capped by the month length, so a day the month lacks is never
            // offered.
            dayPicker.setMaxValue(maxYear && m == maxDate.getMonth() + 1 ? Math.min(maxDate.getDay(), length) : length);
        }
    }
}
