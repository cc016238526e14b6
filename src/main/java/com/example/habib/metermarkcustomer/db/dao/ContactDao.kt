package com.example.habib.metermarkcustomer.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.habib.metermarkcustomer.db.entities.Contact

@Dao
interface ContactDao{

    // START: These method will be used for insertion,getCount and deleting
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertContacts(contacts : List<Contact>)

    @Query("SELECT COUNT(id) FROM Contact")
    suspend fun getContactCount() : Int

    @Query("DELETE FROM Contact")
    suspend fun clearAll() : Int
    // END: These method will be used for insertion,getCount and deleting

    // START: These method will be used for fatching data from table through Live Data
    @Query("SELECT * FROM Contact")
    fun getAllContacts() : LiveData<List<Contact>>
    // END: These method will be used for fatching data from table through Live Data
}
