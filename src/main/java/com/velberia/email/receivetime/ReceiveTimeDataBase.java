/*
 * Holds the Room database file ReceiveTime.db with three tables and hands out its DAOs and a
 * shared executor. getInstance builds it once under a class lock, registers the migrations that
 * carry older files step by step to version 4, and turns write-ahead logging off. getExecutor
 * returns null until getInstance has run.
 */
package com.velberia.email.receivetime;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.velberia.email.receivetime.info.PeriodicSyncInfo;
import com.velberia.email.receivetime.info.PeriodicSyncInfoDao;
import com.velberia.email.receivetime.info.ReceiveInfo;
import com.velberia.email.receivetime.info.ReceiveInfoDao;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

@Database(entities = {ReceiveTime.class, PeriodicSyncInfo.class, ReceiveInfo.class}, version = 4)
public abstract class ReceiveTimeDataBase extends RoomDatabase {

    // Single-thread executor created in getInstance and shared by all callers of getExecutor.
    private static Executor executor;

    // Volatile so the unlocked null check in getInstance sees a fully built database.
    private static volatile ReceiveTimeDataBase instance = null;

    static ReceiveTimeDataBase getInstance(Context context){
        if(instance == null) {
            synchronized (ReceiveTimeDataBase.class) {
                if(instance == null){
                    // Uses the application context so the database does not hold onto an activity
                    // or service.
                    instance = Room.databaseBuilder(context.getApplicationContext(), ReceiveTimeDataBase.class,
                            "ReceiveTime.db").addMigrations(MIGRATION_1_2).addMigrations(MIGRATION_2_3).addMigrations(MIGRATION_3_4).build();
                    instance.getOpenHelper().setWriteAheadLoggingEnabled(false);
                }
                executor = Executors.newSingleThreadExecutor();
            }
        }
        return instance;
    }

    public Executor getExecutor() {
        return executor;
    }

    public abstract ReceiveTimeDao getReceiveTimeDao();

    public abstract PeriodicSyncInfoDao getPeriodicSyncInfoDao();

    public abstract ReceiveInfoDao getReceiveInfoDao();

    // Existing rows from version 1 get netWorkType 0 through the column default.
    static Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER table ReceiveTime ADD COLUMN netWorkType INTEGER NOT NULL default 0");
            }
    };


    // Version 3 only adds the PeriodicSyncInfo table and leaves ReceiveTime as it is.
    static Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE table IF NOT EXISTS PeriodicSyncInfo ("
                    +"id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                    +"'account' TEXT ,"
                    +"'periodicInfo' TEXT,"
                    +"'dayInfo' TEXT)");
        }
    };

    // Version 4 adds ReceiveInfo; its columns must match what the schema check in the open helper
    // expects, or opening fails.
    static Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE table IF NOT EXISTS ReceiveInfo ("
                    +"id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                    +"'uuId' TEXT ,"
                    +"'serverReceiveTime' INTEGER NOT NULL default 0,"
                    +"'clientReceiveTime' INTEGER NOT NULL default 0,"
                    +"'netWorkType' INTEGER NOT NULL,"
                    +"'frequency' INTEGER NOT NULL,"
                    +"'protocol' TEXT ,"
                    +"'appVersion' TEXT ,"
                    +"'domain' TEXT ,"
                    +"'syncFlag' INTEGER NOT NULL,"
                    +"'osVersion' TEXT)");
        }
    };
}
