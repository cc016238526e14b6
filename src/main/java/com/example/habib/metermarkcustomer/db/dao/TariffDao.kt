package com.example.habib.metermarkcustomer.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.habib.metermarkcustomer.db.entities.CustomerTapType
import com.example.habib.metermarkcustomer.db.entities.Tariff
import com.example.habib.metermarkcustomer.db.entities.TariffJoined

@Dao
interface TariffDao {

    // START: These method will be used for insertion,getCount and deleting
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTariffDetails(tariffDetails : List<Tariff>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCustomerTapType(customerTapType : List<CustomerTapType>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTariffJoined(tariffJoined : List<TariffJoined>)

    @Query("SELECT COUNT(id) FROM Tariff")
    fun getTariffCount() : Int

    @Query("DELETE FROM Tariff")
    suspend fun clearAllTariff()

    @Query("DELETE FROM customer_tap_type")
    suspend fun clearAllCustomerTapType()

    @Query("DELETE FROM TariffJoined")
    suspend fun clearAllTariffJoined()
    // END: These method will be used for insertion,getCount and deleting

    // START: These method will be used for fatching data from table through Live Data
    @Query("SELECT * FROM Tariff")
    fun getAllTariffDetails() : LiveData<List<Tariff>>

    @Query("SELECT * FROM Tariff where yearMonth <= :currentYearMonth order by yearMonth desc limit 1")
    fun getCurrentFYTariffDetails(currentYearMonth: Int) : LiveData<Tariff>

    @Query("SELECT * FROM Tariff where yearMonth <= :currentYearMonth order by yearMonth desc limit 1")
    suspend fun getCurrentFYTariffDetailsSync(currentYearMonth: Int) : Tariff

    @Query("select * from customer_tap_type where customerOrTap = :type")
    fun getCustomerType(type: String = "customerType") : LiveData<List<CustomerTapType>>

    @Query("select * from customer_tap_type where customerOrTap = :type")
    fun getTapSize(type: String = "tapSize") : LiveData<List<CustomerTapType>>

    @Query("select * from tariffJoined where customerTypeId = :customerId AND tapSizeId = :tapId AND yearMonth = (select max(yearMonth) from tariffJoined where customerTypeId = :customerId AND tapSizeId = :tapId)")
    fun getTariffJoinedByCustomerAndTapSize
                (customerId : Int, tapId : Int) : LiveData<List<TariffJoined>>
    // END: These method will be used for fatching data from table through Live Data
}
