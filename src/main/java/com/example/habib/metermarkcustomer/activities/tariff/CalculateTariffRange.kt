/*
 * Computes a tariff breakdown for every whole unit from minUnit to maxUnit inclusive, refills the
 * view model's shared list in ascending unit order, and posts that list.
 */
package com.example.habib.metermarkcustomer.activities.tariff

import com.example.habib.metermarkcustomer.appUtils.TariffCalculationUtils

fun calculateTariffRange(vm: TariffDetailsVM,minUnit:Int,maxUnit:Int){
    val calType = vm.sharedPreferences.getString("calculationType","")
    // Clearing first keeps an earlier range's rows out of the new result; if minUnit exceeds
    // maxUnit the loop does nothing and an empty list is posted.
    vm.calculatedTariffList.clear()
    // Example: minUnit 1 and maxUnit 20 produce 20 entries, one per unit.
    for (unit in minUnit..maxUnit){
        vm.calculatedTariffList.add(CalculatedTariff(unit,TariffCalculationUtils.breakdown(vm.tariffJoinedParams,unit.toDouble(),calType)))
    }
    vm.tariffRangeCalcResultLiveData.postValue(vm.calculatedTariffList)
}
