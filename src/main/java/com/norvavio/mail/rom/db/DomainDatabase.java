/*
 * Opens one shared Room database in the file domain.db, with two entity tables at schema version
 * 2. getInstance builds it once and registers the single migration below, so an installed
 * version-1 file is upgraded in place. That migration deletes a fixed set of config rows and
 * rewrites the flag columns of two other rows.
 */
package com.norvavio.mail.rom.db;

import android.content.Context;

import androidx.room.migration.Migration;

import androidx.room.Database;
import androidx.room.Room;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.norvavio.mail.rom.db.domain.DomainConfig;
import com.norvavio.mail.rom.db.domain.DomainConfigDao;
import com.norvavio.mail.rom.db.domain.DomainList;
import com.norvavio.mail.rom.db.domain.DomainListDao;

@Database(entities = {DomainList.class, DomainConfig.class}, version = 2)
public abstract class DomainDatabase extends androidx.room.RoomDatabase {
    private static DomainDatabase instance;

    public abstract DomainListDao getDomainListDao();

    public abstract DomainConfigDao getConfigDao();

    // Ids of the config rows deleted when upgrading from version 1. The array must stay non-empty,
    // because buildIdList trims a trailing comma.
    private static final Integer[] deletedConfigIds = {2834, 4098, 4268, 4943, 5084, 5304, 5386, 6135, 6260, 8016, 11227, 16851, 24435, 24450, 25238, 30767, 85986, 268900, 272231, 448556, 772128, 1711925};

    private static final Migration migration1To2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // 从 domain.db 删除配置
            database.execSQL("DELETE FROM config where id in (" + buildIdList() + ")");
            // 为配置 id = 148 修改 recv_flags 与 send_flags 为 5
            database.execSQL("UPDATE config SET recv_flags = 5,send_flags = 5 where id = 148");
            // 为配置 id = 4058 修改 send_flags 为 6
            database.execSQL("UPDATE config SET send_flags = 6 where id = 4058");
        }
    };

    private static String buildIdList() {
        StringBuilder builder = new StringBuilder();
        for (Integer id : deletedConfigIds) {
            builder.append(id).append(",");
        }
        // Drops the final comma, so {2834, 4098} builds "2834,4098," and returns "2834,4098". An
        // empty array would call setLength(-1) and throw.
        builder.setLength(builder.length() - 1);
        return builder.toString();
    }

    public static synchronized DomainDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), DomainDatabase.class, "domain.db")
                    .addMigrations(migration1To2)
                    .build();

            // Room opens the file lazily, so turning write-ahead logging off here takes effect
            // from the first open.
            instance.getOpenHelper().setWriteAheadLoggingEnabled(false);
        }
        return instance;
    }
}
