package com.example.habib.metermarkcustomer.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.habib.metermarkcustomer.db.entities.AboutUsDetail
import com.example.habib.metermarkcustomer.db.entities.SalientFeatures

@Dao
interface AboutUsSalientDao{

    // START: These method will be used for insertion,getCount and deleting
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAboutDetails(aboutDetails : List<AboutUsDetail>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSalientFeatures(salientFeatures : List<SalientFeatures>)

    @Query("SELECT COUNT(id) FROM about_us_detail")
    suspend fun getAboutCount() : Int

    @Query("SELECT COUNT(id) FROM SalientFeatures")
    suspend fun getSalientCount() : Int

    @Query("DELETE FROM about_us_detail")
    suspend fun clearAllAboutUs()

    @Query("DELETE FROM SalientFeatures")
    suspend fun clearAllFeatures()
    // END: These method will be used for insertion,getCount and deleting

    // START: These method will be used for fatching data from table through Live Data
    @Query("SELECT * FROM about_us_detail")
    fun getAboutDetails() : LiveData<List<AboutUsDetail>>

    @Query("SELECT * FROM SalientFeatures")
    fun getSalientFeatures() : LiveData<List<SalientFeatures>>

    @Query("SELECT * FROM about_us_detail where id = :id")
    fun getAboutDetails(id : Int) : LiveData<AboutUsDetail>

    @Query("SELECT * FROM SalientFeatures where id = :id")
    fun getSalientFeatures(id : Int) : LiveData<SalientFeatures>
    // END: These method will be used for fatching data from table through Live Data
}
