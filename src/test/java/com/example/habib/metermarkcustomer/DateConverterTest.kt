/*
 * Checks the DateConverter library's conversions between Bikram Sambat and Gregorian dates. It
 * converts fixed dates around the Bikram Sambat new year in both directions, then walks 800
 * consecutive Gregorian days, checking that each converted day follows the one before and converts
 * back to the same date.
 */
package com.example.habib.metermarkcustomer

import com.rensavik.dateconverter.DateConverter
import com.rensavik.dateconverter.Model
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Calendar

/** Bikram Sambat <-> Gregorian, as the admin reports and the reading schedule use it (months 1-based in, 0-based out). */
class DateConverterTest {
    private val converter = DateConverter()
    private fun ymd(m: Model) = listOf(m.year, m.month, m.day)

    @Test
    fun newYearAndItsEveConvertBothWays() {
        // The output month is 0-based, so 3 means April in Calendar terms, matching the
        // Calendar.MONTH comparison in the walk below.
        assertEquals(listOf(2023, 3, 14), ymd(converter.getEnglishDate(2080, 1, 1)))
        assertEquals(listOf(2081, 0, 1), ymd(converter.getNepaliDate(2024, 4, 13)))
        val eve = converter.getNepaliDate(2024, 4, 12)
        assertEquals(listOf(2080, 11), listOf(eve.year, eve.month))
        // eve.month is 0-based on output, so adding 1 turns it into the 1-based month that
        // getEnglishDate takes.
        assertEquals(listOf(2024, 3, 12), ymd(converter.getEnglishDate(eve.year, eve.month + 1, eve.day)))
    }

    @Test
    fun consecutiveDaysStayConsecutiveAcrossMonthEnds() {
        // clear() resets the time fields, so only the date set next affects the conversion.
        val day = Calendar.getInstance().apply { clear(); set(2025, Calendar.JANUARY, 1) }
        var previous = converter.getNepaliDate(day)
        repeat(800) {
            day.add(Calendar.DAY_OF_MONTH, 1)
            val next = converter.getNepaliDate(day)
            // When the day does not simply go up by one, it must be day 1 of the next month. Month
            // 11 wraps to 0, and the year goes up only on that wrap.
            if (next.day != previous.day + 1) {
                assertEquals(1, next.day)
                assertEquals((previous.month + 1) % 12, next.month)
                assertEquals(if (next.month == 0) previous.year + 1 else previous.year, next.year)
            }
            // The round trip has to land on the very Gregorian day just produced, for each of the
            // 800 steps.
            val back = converter.getEnglishDate(next.year, next.month + 1, next.day)
            assertEquals(listOf(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)), ymd(back))
            previous = next
        }
    }
}
