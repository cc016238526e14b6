/*
 * Computes the tariff breakdown for one unit reading, using the stored calculation type, and posts
 * the result to the view model's live data.
 */
package com.example.habib.metermarkcustomer.activities.tariff

import com.example.habib.metermarkcustomer.appUtils.TariffCalculationUtils

fun calculateReadingResult(vm: TariffDetailsVM,unit:Long){
    val calType = vm.sharedPreferences.getString("calculationType","")
    val tariffCalculationResult = TariffCalculationUtils.breakdown(vm.tariffJoinedParams,unit.toDouble(),calType)
    // postValue can be called off the main thread; observers receive the value on the main thread.
    vm.tariffCalcResultLiveData.postValue(tariffCalculationResult)
}
