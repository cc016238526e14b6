/*
 * Wraps a date converter to read Bikram Sambat years and months, and builds once, then reuses, a
 * map from each BS year to its month lengths.
 */
package com.example.habib.metermarkcustomer.appUtils;

import com.rensavik.dateconverter.DateConverter;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DateConvertorClass {

    private final DateConverter converter = new DateConverter();
    private Map<Integer, int[]> nepaliMap;

    public int getNepaliYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return converter.getNepaliDate(calendar).getYear();
    }

    // 1 = Baisakh
    public int currentNepaliMonth() {
        // The +1 turns the converter's 0-based month into the 1-12 range.
        return converter.getNepaliDate(Calendar.getInstance()).getMonth() + 1;
    }

    // BS year -> days of each month, at index 1 (Baisakh) to 12 (Chaitra), from the converter's table
    public Map<Integer, int[]> getNepaliMap() {
        if (nepaliMap == null) {
            nepaliMap = new HashMap<>();
            for (int i = 0; i < DateConverter.MONTHS.length; i++) {
                // Thirteen slots leave index 0 unused so a 1-based month reads its days directly;
                // row i of the table becomes year START_YEAR + i.
                int[] days = new int[13];
                System.arraycopy(DateConverter.MONTHS[i], 0, days, 1, 12);
                nepaliMap.put(DateConverter.START_YEAR + i, days);
            }
        }
        return nepaliMap;
    }
}
