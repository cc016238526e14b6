/*
 * Room type converters that turn a List<Staff> into a Gson JSON string and back.
 */
package com.example.habib.metermarkcustomer.db.entities

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class JsonCommitteeConverter {
    @TypeConverter
    fun fromString(value: String): List<Staff> {
        // The anonymous TypeToken keeps the generic element type at runtime, so Gson builds Staff
        // objects.
        val listType = object: TypeToken<List<Staff>>(){}.type
        return Gson().fromJson(value, listType)
    }

    @TypeConverter
    fun fromList(obj: List<Staff>): String {
        return Gson().toJson(obj)
    }
}
