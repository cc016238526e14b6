package com.example.habib.metermarkcustomer.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.habib.metermarkcustomer.db.entities.News

@Dao
interface NewsDao{

    // START: These method will be used for insertion and deleting
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertNews(news : List<News>)

    @Query("DELETE FROM News")
    suspend fun clearAll() : Int
    // END: These method will be used for insertion and deleting

    // START: These method will be used for fatching data from table through Live Data
    @Query("SELECT * FROM News order by id desc")
    fun getAllNews() : LiveData<List<News>>
    // END: These method will be used for fatching data from table through Live Data
}
