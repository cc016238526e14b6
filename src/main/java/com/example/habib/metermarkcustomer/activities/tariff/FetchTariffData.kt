/*
 * Asks the view model to fetch all tariff details and then the customer tap type, in that order.
 */
package com.example.habib.metermarkcustomer.activities.tariff

suspend fun fetchTariffData(vm: TariffDetailsVM) {
    vm.fetchAllTariffDetails()
    vm.fetchCustomerTapType()
}
