/*
 * Computes a bill amount from a metered unit count and a list of tariff legs, each with fromUnit,
 * toUnit, minimumPrice and perUnitPrice, using the pricing scheme named by a method string. The
 * single entry point, breakdown, dispatches on that string, and each branch reads the legs by
 * position, so the list must be ordered by unit range with leg 0 as the lowest. Many schemes
 * charge leg 0's minimumPrice for the first units and then perUnitPrice for units in higher legs.
 * They differ in whether those later units are charged slab by slab, at one leg's rate, or as a
 * flat rate on the whole reading. Nothing is stored between calls, so the result depends only on
 * the arguments.
 */
package com.example.habib.metermarkcustomer.appUtils

import com.example.habib.metermarkcustomer.db.entities.TariffJoined

/**
 * Declared as an object, so breakdown is called on TariffCalculationUtils directly and keeps no
 * state between calls.
 */
object TariffCalculationUtils {
    /**
     * Calculates the bill amount for the given units according to the tariff payment method.
     * Unknown or missing methods give 0.0.
     */
    fun breakdown(params: List<TariffJoined>, units: Double, tarriffPaymentMethos: String?): Double {
        if (tarriffPaymentMethos!=null) {
            when (tarriffPaymentMethos) {
                "BASIC_LAST_MIN" -> {
                    // Units reaching the last leg are all charged at the last leg's price
                    if (units >= params[params.size - 1].fromUnit) {
                        // If the last leg starts at 101 and costs 7 per unit, 120 units cost 120 *
                        // 7 = 840, with no minimum added.
                        return units * params[params.size - 1].perUnitPrice
                    }
                    // Otherwise the legs are walked as consecutive slabs: leg 0 contributes its
                    // minimumPrice for the units up to its toUnit, and units_partial holds how
                    // many units are still unpriced. With legs 0–50 (minimum 100), 51–100 (5 per
                    // unit) and 101–200 (7 per unit), 80 units give amt = 100 and units_partial =
                    // 30. At leg 1, 30 - 49 is not positive, so 30 * 5 = 150 is added, for 250.
                    var amt = 0.0
                    var units_partial = 0.0
                    for (c in params.indices) {
                        if (c == 0) {
                            amt = params[c].minimumPrice
                            // units.toInt() drops any fraction first, so 80.7 units count as 80
                            // here; a reading inside leg 0 makes this non-positive, and with
                            // non-negative leg widths no later leg adds anything.
                            units_partial = units.toInt().toDouble() - params[c].toUnit
                        } else {
                            // A leg holds toUnit - fromUnit + 1 units because both ends are
                            // inclusive; the whole leg is charged only when more units remain than
                            // toUnit - fromUnit, and that many are then taken off the remainder.
                            if (units_partial - (params[c].toUnit - params[c].fromUnit) > 0) {
                                amt += (params[c].toUnit - params[c].fromUnit + 1) * params[c].perUnitPrice
                                units_partial -= (params[c].toUnit - params[c].fromUnit + 1)
                            } else {
                                // The remainder fits in this leg, so it is charged here and the
                                // walk stops; legs after it are never read.
                                if (units_partial > 0) {
                                    amt += units_partial * params[c].perUnitPrice
                                }
                                break
                            }
                        }
                    }
                    return amt
                }

                "AMOUNT_FROM_PREVIOUS_LEG" -> {
                    var amt = 0.0
                    var partialUnit = 0.0
                    // At or below leg 0's toUnit the bill is just the minimum, with no per-unit
                    // charge.
                    if (units <= params[0].toUnit)
                        return params[0].minimumPrice
                    else {
                        var section = 0
                        // section counts the legs whose toUnit the reading reaches, and
                        // partialUnit ends as the units beyond the last such toUnit in list order;
                        // with toUnit values 50, 100 and 200 and 150 units, section is 2 and
                        // partialUnit is 50.
                        for (pm in params) {
                            if (units >= pm.toUnit) {
                                section = section + 1
                                partialUnit = units - pm.toUnit
                            }
                        }
                        // Leg 0 gives its minimum, and each later fully reached leg charges the
                        // gap between its toUnit and the previous leg's toUnit, so widths come
                        // from toUnit differences rather than fromUnit; continuing the example
                        // with minimum 100 and leg 1 at 5, that is 100 + (100 - 50) * 5 = 350.
                        for (c in 0..<section) {
                            amt = if (c == 0) {
                                params[c].minimumPrice
                            } else {
                                amt + (params[c].toUnit - params[c - 1].toUnit) * params[c].perUnitPrice
                            }
                        }
                        // Leftover units use the price of the first leg not fully reached, clamped
                        // to the last leg when the reading passes every toUnit; with leg 2 at 7
                        // the example adds 50 * 7 for 700.
                        amt += partialUnit * params[minOf(section, params.size - 1)].perUnitPrice
                    }
                    return amt
                }

                "BASIC" -> {
                    // The same slab walk as BASIC_LAST_MIN but without the last-leg shortcut and
                    // without truncating units, so fractions are billed. With legs 0–50 (minimum
                    // 100), 51–100 (5) and 101–200 (7), 130 units give 100, then 50 * 5 for 350
                    // with 30 left, then 30 * 7 for 560.
                    var amt = 0.0
                    var partialUnit = 0.0
                    for (c in params.indices) {

                        if (c == 0) {
                            amt = params[c].minimumPrice
                            partialUnit = units - params[c].toUnit

                        } else {
                            val range = params[c].toUnit - params[c].fromUnit
                            if (partialUnit - range > 0) {
                                amt += (range + 1) * params[c].perUnitPrice
                                partialUnit -= (range + 1)

                            } else {
                                if (partialUnit > 0) {
                                    amt += partialUnit * params[c].perUnitPrice
                                }
                                break
                            }
                        }
                        // Writes the running total to standard output on every leg visited.
                        println("amount:::: $amt")

                    }
                    return amt
                }

                "TWOWAY" -> {
                    // An empty leg list gives 0.0 here before any indexing.
                    if(params.isEmpty())return 0.0
                    // params.size - params.size is 0, so this tests leg 0; when leg 0 carries
                    // neither a minimum nor a unit price, the bill is a lookup of the single leg
                    // containing the reading rather than a running sum.
                    if (params[params.size - params.size].perUnitPrice == 0.0 && params[params.size - params.size].minimumPrice == 0.0) {
                        val prevUnit = params[0].toUnit
                        // Inside leg 0 the result is its minimumPrice, which the test above has
                        // fixed at 0.0. In a later leg, all units above leg 0's toUnit use that
                        // leg's price, e.g. leg 0 up to 50 and a matching leg at 7 give (150 - 50)
                        // * 7 = 700. A reading in no leg reaches the 0.0 after the loop.
                        for (c in params.indices) {
                            if (c == 0) {
                                if (units >= params[c].fromUnit && units <= params[c].toUnit) {
                                    return params[c].minimumPrice
                                }
                            } else {
                                if (units >= params[c].fromUnit && units <= params[c].toUnit) {
                                    return (units - prevUnit) * params[c].perUnitPrice
                                }
                            }
                        }
                    } else {
                        // Otherwise leg 0's minimum is charged, and the loop stops as soon as no
                        // whole units remain past the current leg's toUnit.
                        var amt = 0.0
                        var partialUnit = 0.0
                        for (c in params.indices) {

                            when (c) {
                                0 -> {
                                    amt = params[c].minimumPrice
                                    partialUnit = units.toInt() - params[c].toUnit
                                    if (partialUnit <= 0) {
                                        break
                                    }
                                }

                                // Leg 1 charges either the units past leg 0 when the reading ends
                                // inside it, or its full inclusive width; partialUnit is then
                                // recomputed as the whole units beyond leg 1's toUnit.
                                1 -> {
                                    if (units <= params[c].toUnit) {
                                        amt += partialUnit * params[c].perUnitPrice
                                    } else {
                                        partialUnit =
                                            (params[c].toUnit - params[c].fromUnit + 1).toDouble()
                                        amt += partialUnit * params[c].perUnitPrice
                                    }
                                    partialUnit = units.toInt() - params[c].toUnit
                                    if (partialUnit <= 0) {
                                        break
                                    }
                                }

                                else -> {
                                    // From leg 2 on, only the leg whose range contains the
                                    // whole-unit reading adds anything: every unit beyond leg 1 is
                                    // charged at its price. With legs 0–50 (minimum 100), 51–100
                                    // (5) and 101–200 (7), 150 units give 100 + 50 * 5 + 50 * 7 =
                                    // 700.
                                    if (units.toInt() >= params[c].fromUnit && units.toInt() <= params[c].toUnit) {
                                        amt += partialUnit * params[c].perUnitPrice
                                        break
                                    }
                                }
                            }
                        }
                        return amt
                    }

                    return 0.0
                }

                "ELECTRICITY_ONE_LEG" -> {
                    // A single leg is a flat rate on every unit, fractions included, with no
                    // minimum; a zero price gives 0.0.
                    return if (params.size == 1) {
                        if (params[0].perUnitPrice == 0.0) {
                            0.0
                        } else {
                            params[0].perUnitPrice * units
                        }

                    } else {
                        // With several legs this is the same truncating slab walk as
                        // BASIC_LAST_MIN, without the last-leg shortcut.
                        var amt = 0.0
                        var units_partial = 0.0
                        for (c in params.indices) {
                            if (c == 0) {
                                amt = params[c].minimumPrice
                                units_partial = units.toInt() - params[c].toUnit
                            } else {
                                if (units_partial - (params[c].toUnit - params[c].fromUnit) > 0) {
                                    amt += (params[c].toUnit - params[c].fromUnit + 1) * params[c].perUnitPrice
                                    units_partial -= (params[c].toUnit - params[c].fromUnit + 1)
                                } else {
                                    if (units_partial > 0) {
                                        amt += units_partial * params[c].perUnitPrice
                                    }
                                    break
                                }
                            }
                        }
                        amt
                    }
                }

                "NEA_TARIFF" -> {
                    // A single leg is charged as a flat rate on all units.
                    if (params.size == 1) {
                        return params[0].perUnitPrice * units
                    }
                    // Index of the leg containing the units, or the last leg if none does
                    var index = 0
                    for (i in 0..<params.size) {
                        if (units >= params[i].fromUnit && units <= params[i].toUnit) {
                            index = i
                            break
                        }
                        index = i
                    }
                    // From the third leg up the bill is built slab by slab: leg 0 is skipped, and
                    // leg 1's price covers every unit up to leg 1's toUnit. With legs 0–20 (3),
                    // 21–30 (4) and 31–50 (6), 40 units give 4 * 30 = 120, then 10 * 6 for 180.
                    if ((index + 1) > 2) {
                        var amt = 0.0
                        var partialUnit = 0.0
                        for (c in params.indices) {

                            if (c == 1) {
                                amt = params[c].perUnitPrice * params[c].toUnit
                                partialUnit = units.toInt() - params[c].toUnit

                            } else if (c > 1) {
                                val range = params[c].toUnit - params[c].fromUnit
                                if (partialUnit - range > 0) {
                                    amt += (range + 1) * params[c].perUnitPrice
                                    partialUnit -= (range + 1)

                                } else {
                                    if (partialUnit > 0) {
                                        amt += partialUnit * params[c].perUnitPrice
                                    }
                                    break
                                }
                            }

                        }
                        return amt
                    } else {
                        // In leg 0 or 1 the whole reading is charged at that leg's price, e.g. 25
                        // units in the 21–30 leg cost 25 * 4 = 100; a reading in neither leg gives
                        // 0.0.
                        for (i in 0..<params.size) {
                            if (units >= params[i].fromUnit && units <= params[i].toUnit) {
                                return params[i].perUnitPrice * units
                            }
                        }
                        return 0.0
                    }
                }

                "BASIC_NO_MIN" -> {
                    var amt = 0.0
                    var partialUnit = 0.0
                    for (c in params.indices) {

                        if (c == 0) {
                            // Leg 0 is priced per unit instead of by minimum, capped at its
                            // toUnit; units past it then go through the slab walk in whole units,
                            // and a reading inside leg 0 leaves partialUnit non-positive, so leg 1
                            // adds nothing and ends the loop.
                            amt = if (units > params[c].toUnit) {
                                params[c].perUnitPrice * params[c].toUnit
                            } else {
                                params[c].perUnitPrice * units
                            }
                            partialUnit = units.toInt() - params[c].toUnit

                        } else {
                            val range = params[c].toUnit - params[c].fromUnit
                            if (partialUnit - range > 0) {
                                amt += (range + 1) * params[c].perUnitPrice
                                partialUnit -= (range + 1)

                            } else {
                                if (partialUnit > 0) {
                                    amt += partialUnit * params[c].perUnitPrice
                                }
                                break
                            }
                        }

                    }
                    return amt
                }

                "MULTI_MIN" -> {
                    var minimumCount = 0
                    var firstValue = 0.0
                    var firstRange = 0.0
                    // Count the leading legs that only carry a minimum price
                    for (c in params.indices) {
                        if (params[c].minimumPrice > 0.0 && params[c].perUnitPrice == 0.0) {
                            minimumCount = minimumCount + 1
                        } else {
                            break
                        }
                    }
                    // minimumCount now indexes the last minimum-only leg; -1 means leg 0 already
                    // has a unit price, and the whole reading is charged at the last leg's price.
                    minimumCount = minimumCount - 1
                    if (minimumCount < 0) return units * params[params.size - 1].perUnitPrice
                    // Past that leg, only its own minimum is charged, plus the excess at the last
                    // leg's price; earlier minimums are not added. With legs 0–30 (minimum 80),
                    // 31–60 (minimum 120) and a last leg at 6, 75 units give 120 + 15 * 6 = 210.
                    if (units > params[minimumCount].toUnit) {
                        firstValue = params[minimumCount].minimumPrice
                        firstRange = units - params[minimumCount].toUnit
                        return if (firstRange > 0) {
                            firstValue + firstRange * params[params.size - 1].perUnitPrice

                        } else {
                            firstValue
                        }
                    } else {
                        // Within the minimum-only legs the charge is the minimum of the leg
                        // containing the reading, e.g. 120 for 40 units; a reading in none of them
                        // gives 0.0.
                        var amt = 0.0
                        for (c in 0..minimumCount) {
                            if (units <= params[c].toUnit && units >= params[c].fromUnit) {
                                amt = params[c].minimumPrice
                            }
                        }
                        return amt
                    }
                }

                "FIRST_TWO_MIN" -> {
                    var minimumCount = 0
                    // Count the leading legs that only carry a minimum price
                    for (c in params.indices) {
                        if (params[c].minimumPrice > 0.0 && params[c].perUnitPrice == 0.0) {
                            minimumCount = minimumCount + 1
                        } else {
                            break
                        }
                    }
                    var amt = 0.0
                    var partialUnit = 0.0
                    // With at least two leading minimum-only legs, leg 1's minimum replaces leg
                    // 0's once the reading passes leg 0, and later legs are walked as slabs from
                    // leg 1's toUnit. With legs 0–30 (minimum 80), 31–60 (minimum 120) and 61–100
                    // (6), 75 units give 120 + 15 * 6 = 210.
                    if (minimumCount > 1) {
                        for (c in params.indices) {

                            when (c) {
                                0 -> {
                                    amt = params[c].minimumPrice
                                    partialUnit = units.toInt() - params[c].toUnit
                                }

                                1 -> {
                                    // A reading inside leg 0 leaves partialUnit non-positive, so
                                    // amt stays at leg 0's minimum and the first slab leg ends the
                                    // loop without adding anything.
                                    if (partialUnit > 0) {
                                        partialUnit = units.toInt() - params[c].toUnit
                                        amt = params[c].minimumPrice
                                    }
                                }

                                else -> {
                                    val range = params[c].toUnit - params[c].fromUnit
                                    if (partialUnit - range > 0) {
                                        amt += (range + 1) * params[c].perUnitPrice
                                        partialUnit -= (range + 1)

                                    } else {
                                        if (partialUnit > 0) {
                                            amt += partialUnit * params[c].perUnitPrice
                                        }
                                        break
                                    }
                                }
                            }

                        }
                    } else {
                        // Fewer than two such legs use the truncating slab walk of BASIC_LAST_MIN.
                        for (c in params.indices) {
                            if (c == 0) {
                                amt = params[c].minimumPrice
                                partialUnit = units.toInt() - params[c].toUnit
                            } else {
                                val range = params[c].toUnit - params[c].fromUnit
                                if (partialUnit - range > 0) {
                                    amt += (range + 1) * params[c].perUnitPrice
                                    partialUnit -= (range + 1)
                                } else {
                                    if (partialUnit > 0) {
                                        amt += partialUnit * params[c].perUnitPrice
                                    }
                                    break
                                }
                            }
                        }
                    }
                    return amt
                }

                "DIRECT" -> {
                    var amt = 0.0
                    var partialUnit = 0.0
                    for (c in params.indices) {
                        when (c) {
                            0 -> {
                                // A whole-unit reading below leg 0's fromUnit leaves amt at 0.0
                                // and partialUnit at 0, so later legs add nothing.
                                if (units.toInt() >= params[c].fromUnit) {
                                    amt = params[c].minimumPrice
                                    if (units.toInt() <= params[c].toUnit) {
                                        break
                                    } else {
                                        partialUnit = units.toInt() - params[c].toUnit
                                    }
                                }
                            }

                            else -> {
                                // Units past leg 0 are all charged at the price of the one leg
                                // containing the reading, not slab by slab: leg 0 up to 50
                                // (minimum 100) and a 101–200 leg at 7 give 100 + 100 * 7 = 800
                                // for 150 units. If no leg contains it, only the minimum remains.
                                if (units.toInt() >= params[c].fromUnit && units.toInt() <= params[c].toUnit) {
                                    amt += partialUnit * params[c].perUnitPrice
                                    break
                                }
                            }
                        }

                    }
                    return amt
                }

                "ADD_FIRST_MIN" -> {
                    var amt = 0.0
                    val min = params[0].minimumPrice

                    // Like DIRECT but on the unrounded reading: leg 0's minimum, plus every unit
                    // above its toUnit at the containing leg's price.
                    if (units <= params[0].toUnit) {
                        return min
                    }
                    for (c in params.indices) {
                        if (units >= params[c].fromUnit && units <= params[c].toUnit) {
                            amt = (units - params[0].toUnit) * params[c].perUnitPrice + min
                            return amt
                        }
                    }
                    // A reading above leg 0 that falls in no leg gives 0.0, without the minimum.
                    return amt
                }
            }
        }
                return 0.0
    }
}
