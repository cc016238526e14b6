/*
 * Room type converters between List<CustomerTypeAndTapSize> and a Gson JSON string; each element's
 * nested AllTariffDetail list goes into the same string.
 */
package com.example.habib.metermarkcustomer.db.entities

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class JsonTariffConverter {
    @TypeConverter
    fun fromString(value: String): List<CustomerTypeAndTapSize> {
        // The TypeToken carries the full generic type so Gson rebuilds CustomerTypeAndTapSize
        // objects rather than plain maps.
        val listType = object: TypeToken<List<CustomerTypeAndTapSize>>(){}.type
        return Gson().fromJson(value, listType)
    }

    @TypeConverter
    fun fromList(obj: List<CustomerTypeAndTapSize>): String {
        return Gson().toJson(obj)
    }
}
