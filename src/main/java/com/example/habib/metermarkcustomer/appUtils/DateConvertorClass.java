package com.example.habib.metermarkcustomer.appUtils;

import com.rensavik.dateconverter.DateConverter;
import com.rensavik.dateconverter.Model;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class DateConvertorClass {

    // BS years the converter covers
    private static final int FIRST_YEAR = 2000;
    private static final int LAST_YEAR = 2090;

    private final DateConverter converter = new DateConverter();
    private Map<Integer, int[]> nepaliMap;

    public int getNepaliYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return converter.getNepaliDate(calendar).getYear();
    }

    // 1 = Baisakh
    public int currentNepaliMonth() {
        return converter.getNepaliDate(Calendar.getInstance()).getMonth() + 1;
    }

    // BS year -> days of each month, at index 1 (Baisakh) to 12 (Chaitra)
    public Map<Integer, int[]> getNepaliMap() {
        if (nepaliMap == null) {
            nepaliMap = new HashMap<>();
            long start = dayNumber(converter.getEnglishDate(FIRST_YEAR, 1, 1));
            for (int year = FIRST_YEAR; year <= LAST_YEAR; year++) {
                int[] days = new int[13];
                for (int month = 1; month <= 12; month++) {
                    long next = dayNumber(converter.getEnglishDate(month == 12 ? year + 1 : year, month % 12 + 1, 1));
                    days[month] = (int) (next - start);
                    start = next;
                }
                nepaliMap.put(year, days);
            }
        }
        return nepaliMap;
    }

    private static long dayNumber(Model date) {
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(date.getYear(), date.getMonth(), date.getDay());
        return calendar.getTimeInMillis() / 86400000L;
    }
}
