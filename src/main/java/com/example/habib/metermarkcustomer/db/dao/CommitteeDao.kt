package com.example.habib.metermarkcustomer.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.habib.metermarkcustomer.db.entities.Committee

@Dao
interface CommitteeDao{

    // START: These method will be used for insertion,getCount and deleting
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCommittees(committees : List<Committee>)

    @Query("SELECT COUNT(id) FROM Committee")
    suspend fun getCommitteeCount() : Int

    @Query("DELETE FROM Committee")
    suspend fun clearAllCommittee()
    // END: These method will be used for insertion,getCount and deleting

    // START: These method will be used for fatching data from table through Live Data
    @Query("SELECT * FROM Committee")
    fun getAllCommittee() : LiveData<List<Committee>>
    // END: These method will be used for fatching data from table through Live Data
}
