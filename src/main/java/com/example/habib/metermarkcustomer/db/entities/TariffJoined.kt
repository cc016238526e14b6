package com.example.habib.metermarkcustomer.db.entities

data class TariffJoined(
        var id: Int = 0,
        var yearMonth: Int = 0,
        var customerTypeId: Int = 0,
        var tapSizeId: Int = 0,
        var demandFee: Double = 0.0,
        var fromUnit: Double = 0.0,
        var minimumPrice: Double = 0.0,
        var perUnitPrice: Double = 0.0,
        var toUnit: Double = 0.0
)
