/*
 * Plain JVM tests, with no Robolectric runner, that call TariffCalculationUtils.breakdown. Each
 * call passes a list of TariffJoined legs, a unit count and a method name, and compares the result
 * with a delta of 0.0, so the amounts must match exactly. The four fixed tables differ in their
 * first legs: a minimum charge, a per-unit price, two minimum legs, or a single leg. This lets
 * each method's branches be reached with small hand-checked numbers.
 */
package com.example.habib.metermarkcustomer

import com.example.habib.metermarkcustomer.appUtils.TariffCalculationUtils
import com.example.habib.metermarkcustomer.db.entities.TariffJoined
import org.junit.Assert.assertEquals
import org.junit.Test

/** Each tariff calculation method of TariffCalculationUtils.breakdown, amounts worked out by hand. */
class TariffCalculationUtilsTest {
    /**
     * Only the bounds and the two prices are set. The ranges are inclusive, and each next leg
     * starts one unit above the last, as in 0-10 then 11-20.
     */
    private fun leg(from: Int, to: Int, min: Int, per: Int) =
        TariffJoined(fromUnit = from.toDouble(), toUnit = to.toDouble(), minimumPrice = min.toDouble(), perUnitPrice = per.toDouble())

    /** The seed's Domestic 1/2 inch tariff: 150 up to 10 units, 25 a unit to 20, then 40. */
    private val seed = listOf(leg(0, 10, 150, 0), leg(11, 20, 0, 25), leg(21, 99999, 0, 40))
    /**
     * Like the seed, but the first leg charges 10 a unit instead of a minimum.
     */
    private val noMin = listOf(leg(0, 10, 0, 10), leg(11, 20, 0, 25), leg(21, 99999, 0, 40))
    /**
     * Two minimum legs: 100 up to 5 units, then 150 from 6 to 10.
     */
    private val twoMin = listOf(leg(0, 5, 100, 0), leg(6, 10, 150, 0), leg(11, 20, 0, 25), leg(21, 99999, 0, 40))
    /**
     * A single leg at 10 a unit, for the single-leg branches.
     */
    private val oneLeg = listOf(leg(0, 99999, 0, 10))

    private fun bill(params: List<TariffJoined>, units: Int, method: String) = TariffCalculationUtils.breakdown(params, units.toDouble(), method)

    @Test
    fun basicAddsTheMinimumAndEachLegInTurn() {
        // 8 units stay inside the first leg, so only the 150 minimum is charged.
        assertEquals(150.0, bill(seed, 8, "BASIC"), 0.0)
        assertEquals(275.0, bill(seed, 15, "BASIC"), 0.0) // 150 + 5 x 25
        assertEquals(600.0, bill(seed, 25, "BASIC"), 0.0) // 150 + 10 x 25 + 5 x 40
    }

    @Test
    fun basicLastMinChargesAllUnitsAtTheLastPriceOnceTheyReachTheLastLeg() {
        // At 15 units, in the second leg, this matches BASIC. At 25 units, in the last leg, every
        // unit is charged at 40 and the minimum is dropped.
        assertEquals(275.0, bill(seed, 15, "BASIC_LAST_MIN"), 0.0)
        assertEquals(1000.0, bill(seed, 25, "BASIC_LAST_MIN"), 0.0) // 25 x 40
    }

    @Test
    fun amountFromPreviousLegAddsFullLegsThenTheRestAtTheNextLegsPrice() {
        // Within the table's legs this agrees with BASIC. In the extra case the last leg ends at
        // 30, so units 31 to 35 are charged past it at that leg's price of 40.
        assertEquals(150.0, bill(seed, 8, "AMOUNT_FROM_PREVIOUS_LEG"), 0.0)
        assertEquals(275.0, bill(seed, 15, "AMOUNT_FROM_PREVIOUS_LEG"), 0.0)
        assertEquals(600.0, bill(seed, 25, "AMOUNT_FROM_PREVIOUS_LEG"), 0.0)
        // past the last leg: 150 + 10 x 25 + 10 x 40 + 5 x 40
        assertEquals(1000.0, bill(listOf(leg(0, 10, 150, 0), leg(11, 20, 0, 25), leg(21, 30, 0, 40)), 35, "AMOUNT_FROM_PREVIOUS_LEG"), 0.0)
    }

    @Test
    fun twoWayChargesAFreeFirstLegOrElseTheMinimumAndTheLegs() {
        // With a 150 minimum this matches BASIC. With a zero-price first leg, the units above 10
        // are all charged at the price of the leg the total falls in: 25 gives 15 x 40 = 600,
        // where leg by leg would give 450.
        assertEquals(275.0, bill(seed, 15, "TWOWAY"), 0.0)
        assertEquals(600.0, bill(seed, 25, "TWOWAY"), 0.0)
        val free = listOf(leg(0, 10, 0, 0), leg(11, 20, 0, 25), leg(21, 99999, 0, 40))
        assertEquals(0.0, bill(free, 8, "TWOWAY"), 0.0)
        assertEquals(125.0, bill(free, 15, "TWOWAY"), 0.0) // (15 - 10) x 25
        assertEquals(600.0, bill(free, 25, "TWOWAY"), 0.0) // (25 - 10) x 40
    }

    @Test
    fun electricityOneLegChargesASingleLegPerUnitElseLegByLeg() {
        // A single leg charges 7 x 10 = 70; with several legs the result equals BASIC's 600.
        assertEquals(70.0, bill(oneLeg, 7, "ELECTRICITY_ONE_LEG"), 0.0)
        assertEquals(600.0, bill(seed, 25, "ELECTRICITY_ONE_LEG"), 0.0)
    }

    @Test
    fun neaTariffChargesAllUnitsAtTheLegsPriceWithinTheFirstTwoLegs() {
        // The minimum is ignored. 15 units fall in the second leg, so all 15 are charged at 25.
        assertEquals(70.0, bill(oneLeg, 7, "NEA_TARIFF"), 0.0)
        assertEquals(375.0, bill(seed, 15, "NEA_TARIFF"), 0.0) // 15 x 25
        assertEquals(700.0, bill(seed, 25, "NEA_TARIFF"), 0.0) // 20 x 25 + 5 x 40
    }

    @Test
    fun basicNoMinChargesTheFirstLegPerUnit() {
        // 8 units stay in the first leg at 10 a unit, so 80.
        assertEquals(80.0, bill(noMin, 8, "BASIC_NO_MIN"), 0.0)
        assertEquals(550.0, bill(noMin, 25, "BASIC_NO_MIN"), 0.0) // 10 x 10 + 10 x 25 + 5 x 40
    }

    @Test
    fun multiMinTakesTheMinimumOfTheLegThenTheLastPrice() {
        // Minimums of 100 up to 5 units and 150 up to 10, then 30 a unit.
        val multi = listOf(leg(0, 5, 100, 0), leg(6, 10, 150, 0), leg(11, 99999, 0, 30))
        // 3 units take the first minimum, 8 units the second, and 12 units add 2 units above 10 at
        // 30.
        assertEquals(100.0, bill(multi, 3, "MULTI_MIN"), 0.0)
        assertEquals(150.0, bill(multi, 8, "MULTI_MIN"), 0.0)
        assertEquals(210.0, bill(multi, 12, "MULTI_MIN"), 0.0) // 150 + 2 x 30
        assertEquals(750.0, bill(seed, 25, "MULTI_MIN"), 0.0) // 150 + 15 x 40
        assertEquals(1000.0, bill(noMin, 25, "MULTI_MIN"), 0.0) // no minimum leg: 25 x 40
    }

    @Test
    fun firstTwoMinTakesEitherMinimumThenTheLegs() {
        // 3 units fall in the first minimum leg and 8 units in the second. Above 10, the later
        // legs are added to 150.
        assertEquals(100.0, bill(twoMin, 3, "FIRST_TWO_MIN"), 0.0)
        assertEquals(150.0, bill(twoMin, 8, "FIRST_TWO_MIN"), 0.0)
        assertEquals(600.0, bill(twoMin, 25, "FIRST_TWO_MIN"), 0.0) // 150 + 10 x 25 + 5 x 40
        assertEquals(600.0, bill(seed, 25, "FIRST_TWO_MIN"), 0.0)
    }

    @Test
    fun directChargesAllUnitsAboveTheMinimumAtTheirLegsPrice() {
        // Up to the second leg this matches BASIC. At 25 units, all 15 above the minimum are
        // charged at 40, giving 750 against BASIC's 600.
        assertEquals(150.0, bill(seed, 8, "DIRECT"), 0.0)
        assertEquals(275.0, bill(seed, 15, "DIRECT"), 0.0)
        assertEquals(750.0, bill(seed, 25, "DIRECT"), 0.0) // 150 + 15 x 40
    }

    @Test
    fun addFirstMinAddsTheMinimumToTheUnitsAboveItAtTheirLegsPrice() {
        // For these inputs the result is the same as DIRECT's.
        assertEquals(150.0, bill(seed, 8, "ADD_FIRST_MIN"), 0.0)
        assertEquals(750.0, bill(seed, 25, "ADD_FIRST_MIN"), 0.0)
    }
}
