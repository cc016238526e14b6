/*
 * Defines the app's Room database, with eight entity tables and one DAO per feature area, each DAO
 * implemented by Room behind its abstract accessor. Callers obtain the database through
 * getDatabase, which builds one shared instance on first use and reuses it afterwards.
 */
package com.example.habib.metermarkcustomer.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.example.habib.metermarkcustomer.db.dao.AboutUsSalientDao
import com.example.habib.metermarkcustomer.db.dao.CommitteeDao
import com.example.habib.metermarkcustomer.db.dao.ContactDao
import com.example.habib.metermarkcustomer.db.dao.NewsDao
import com.example.habib.metermarkcustomer.db.dao.TariffDao
import com.example.habib.metermarkcustomer.db.entities.AboutUsDetail
import com.example.habib.metermarkcustomer.db.entities.Committee
import com.example.habib.metermarkcustomer.db.entities.Contact
import com.example.habib.metermarkcustomer.db.entities.CustomerTapType
import com.example.habib.metermarkcustomer.db.entities.JsonCommitteeConverter
import com.example.habib.metermarkcustomer.db.entities.JsonTariffConverter
import com.example.habib.metermarkcustomer.db.entities.News
import com.example.habib.metermarkcustomer.db.entities.SalientFeatures
import com.example.habib.metermarkcustomer.db.entities.Tariff
import com.example.habib.metermarkcustomer.db.entities.TariffJoined

/**
 * Any change to the entity list or their columns needs this version raised, or Room rejects the
 * existing file.
 */
@Database(
    entities = [News::class, Committee::class, AboutUsDetail::class, SalientFeatures::class, Contact::class,
    Tariff::class, CustomerTapType::class, TariffJoined::class],
    version = 7
)
/**
 * These converters apply to every entity and DAO in this database.
 */
@TypeConverters(JsonCommitteeConverter::class, JsonTariffConverter::class)
abstract class MainDatabase : RoomDatabase() {

    abstract fun newsDao(): NewsDao
    abstract fun committeeDao(): CommitteeDao
    abstract fun aboutUsSalientDao(): AboutUsSalientDao
    abstract fun contactDao(): ContactDao
    abstract fun tariffDao(): TariffDao

    companion object {

        /**
         * Volatile makes a stored instance visible to threads that read it without taking the
         * lock.
         */
        @Volatile
        private var INSTANCE: MainDatabase? = null

        fun getDatabase(context: Context): MainDatabase {
            return INSTANCE ?: synchronized(this) {
                val instance = Room.databaseBuilder(context, MainDatabase::class.java, "main_database_water")
                    .fallbackToDestructiveMigration()
                    .build()
                INSTANCE = instance

                instance
            }
        }
    }

}
