/*
 * Room database with the ignored-record and questionnaire tables and one DAO for each. The
 * companion keeps one instance per process, built on the first getInstance call and returned on
 * every later call.
 */
package com.oplus.questionnaire.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.oplus.questionnaire.data.entity.IgnoredRecord
import com.oplus.questionnaire.data.entity.Questionnaire

@Database(entities = [IgnoredRecord::class,Questionnaire::class], version = DATABASE_VERSION)
abstract class AppDatabase : RoomDatabase() {
    abstract fun questionnaireDao(): QuestionnaireDao

    abstract fun ignoredServiceDao(): IgnoredServiceDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        private fun buildDatabase(context: Context): AppDatabase {
            return Room.databaseBuilder(context, AppDatabase::class.java, DATABASE_NAME)
                .build()
        }

        @JvmStatic
        fun getInstance(context: Context): AppDatabase {
            return instance ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both saw null from
                // building two databases. Using applicationContext keeps the singleton from
                // holding an Activity.
                instance ?: buildDatabase(context.applicationContext).also { instance = it }
            }
        }
    }

}
