/*
 * Concrete Room database behind DomainDatabase: it builds the open helper that creates, validates
 * and opens domain.db, and it hands out the two DAOs. f wires a RoomOpenHelper delegate whose
 * callbacks create both tables and the identity row in a, drop them in b, and check the stored
 * schema against the expected columns of domain_list and config in g. e registers the same two
 * table names for change tracking. Each DAO getter builds its DAO on first use and returns that
 * same object afterwards.
 */
package com.norvavio.mail.rom.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import util.ForeignKeyChecker;
import util.TableInfo;

import com.norvavio.mail.rom.db.domain.DomainConfigDao;
import com.norvavio.mail.rom.db.domain.DomainListDao;

import dao.DomainConfigDao_Impl;
import dao.DomainListDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class DomainDatabase_Impl extends DomainDatabase {
    /**
     * Volatile so that a DAO published by one thread inside the synchronized block is seen fully
     * built by a thread that reads the field without the lock.
     */
    private volatile DomainListDao _domainListDao;

    private volatile DomainConfigDao _configDao;

    @Override
    protected InvalidationTracker e() {
        // The schema has no shadow tables or views, so both maps stay empty and only domain_list
        // and config are tracked.
        HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "domain_list", "config");
    }

    @Override
    protected SupportSQLiteOpenHelper f(DatabaseConfiguration configuration) {
        // Delegate version 2 must equal the @Database version in DomainDatabase. The first hash
        // passed after the delegate is the same value that a writes into room_master_table.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void a(SupportSQLiteDatabase database) {
                database.l("CREATE TABLE IF NOT EXISTS `domain_list` (`domain` TEXT NOT NULL, `num` INTEGER NOT NULL, PRIMARY KEY(`domain`))");
                database.l("CREATE TABLE IF NOT EXISTS `config` (`id` INTEGER NOT NULL, `domain` TEXT, `recv_protocol` TEXT, `recv_address` TEXT, `recv_port` INTEGER NOT NULL, `recv_flags` INTEGER NOT NULL, `recv_template` TEXT, `send_protocol` TEXT, `send_address` TEXT, `send_port` INTEGER NOT NULL, `send_flags` INTEGER NOT NULL, `send_template` TEXT, `level` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                database.l("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The identity hash stored here must match the one given to RoomOpenHelper. If the
                // schema changes without both values being updated, Room refuses the existing file
                // when it opens it.
                database.l("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '14794d6cba4fea5c17ceae8ce77a4273')");
            }

            @Override
            public void b(SupportSQLiteDatabase database) {
                // Drops both tables first and only then passes the database to b of each h_3
                // element, so those elements run after the tables are gone.
                database.l("DROP TABLE IF EXISTS `domain_list`");
                database.l("DROP TABLE IF EXISTS `config`");
                if (DomainDatabase_Impl.this.h_3 != null) {
                    for (int _i = 0, _size = DomainDatabase_Impl.this.h_3.size(); _i < _size; _i++) {
                        DomainDatabase_Impl.this.h_3.get(_i).b(database);
                    }
                }
            }

            @Override
            protected void c(SupportSQLiteDatabase database) {
                if (DomainDatabase_Impl.this.h_3 != null) {
                    for (int _i = 0, _size = DomainDatabase_Impl.this.h_3.size(); _i < _size; _i++) {
                        DomainDatabase_Impl.this.h_3.get(_i).a(database);
                    }
                }
            }

            @Override
            public void d(SupportSQLiteDatabase database) {
                // Stores the opened database in a before o and the h_3 callbacks run, so the field
                // is already set when they see it.
                DomainDatabase_Impl.this.a = database;
                DomainDatabase_Impl.this.o(database);
                if (DomainDatabase_Impl.this.h_3 != null) {
                    for (int _i = 0, _size = DomainDatabase_Impl.this.h_3.size(); _i < _size; _i++) {
                        DomainDatabase_Impl.this.h_3.get(_i).c(database);
                    }
                }
            }

            @Override
            public void e(SupportSQLiteDatabase database) {
            }

            @Override
            public void f(SupportSQLiteDatabase database) {
                // Runs ForeignKeyChecker.check on the database; neither table declares a foreign
                // key, as the empty sets in g show.
                ForeignKeyChecker.check(database);
            }

            @Override
            protected RoomOpenHelper.ValidationResult g(SupportSQLiteDatabase database) {
                // Rebuilds the expected domain_list layout from the CREATE statement in a. The
                // third Column argument is true for each NOT NULL column, and the fourth is 1 only
                // for the primary key, so domain is (true, 1) and num is (true, 0).
                final HashMap<String, TableInfo.Column> _columnsDomainList = new HashMap<String, TableInfo.Column>(2);
                _columnsDomainList.put("domain", new TableInfo.Column("domain", "TEXT", true, 1, null, 1));
                _columnsDomainList.put("num", new TableInfo.Column("num", "INTEGER", true, 0, null, 1));
                final HashSet _foreignKeysDomainList = new HashSet(0);
                final HashSet _indicesDomainList = new HashSet(0);
                final TableInfo _infoDomainList = new TableInfo("domain_list", _columnsDomainList, _foreignKeysDomainList, _indicesDomainList);
                final TableInfo _existingDomainList = TableInfo.read(database, "domain_list");
                // Any difference from what TableInfo.read finds on disk fails validation with a
                // message showing both layouts. The early return means config is not checked in
                // that case.
                if (!_infoDomainList.equals(_existingDomainList)) {
                    return new RoomOpenHelper.ValidationResult(false, "domain_list(com.norvavio.mail.rom.db.domain.DomainList).\n"
                            + " Expected:\n" + _infoDomainList + "\n"
                            + " Found:\n" + _existingDomainList);
                }
                // Thirteen entries, one per column of the config CREATE statement. The nullable
                // TEXT columns carry false, the INTEGER columns carry true, and only id has
                // primary-key position 1.
                final HashMap<String, TableInfo.Column> _columnsConfig = new HashMap<String, TableInfo.Column>(13);
                _columnsConfig.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsConfig.put("domain", new TableInfo.Column("domain", "TEXT", false, 0, null, 1));
                _columnsConfig.put("recv_protocol", new TableInfo.Column("recv_protocol", "TEXT", false, 0, null, 1));
                _columnsConfig.put("recv_address", new TableInfo.Column("recv_address", "TEXT", false, 0, null, 1));
                _columnsConfig.put("recv_port", new TableInfo.Column("recv_port", "INTEGER", true, 0, null, 1));
                _columnsConfig.put("recv_flags", new TableInfo.Column("recv_flags", "INTEGER", true, 0, null, 1));
                _columnsConfig.put("recv_template", new TableInfo.Column("recv_template", "TEXT", false, 0, null, 1));
                _columnsConfig.put("send_protocol", new TableInfo.Column("send_protocol", "TEXT", false, 0, null, 1));
                _columnsConfig.put("send_address", new TableInfo.Column("send_address", "TEXT", false, 0, null, 1));
                _columnsConfig.put("send_port", new TableInfo.Column("send_port", "INTEGER", true, 0, null, 1));
                _columnsConfig.put("send_flags", new TableInfo.Column("send_flags", "INTEGER", true, 0, null, 1));
                _columnsConfig.put("send_template", new TableInfo.Column("send_template", "TEXT", false, 0, null, 1));
                _columnsConfig.put("level", new TableInfo.Column("level", "INTEGER", true, 0, null, 1));
                final HashSet _foreignKeysConfig = new HashSet(0);
                final HashSet _indicesConfig = new HashSet(0);
                final TableInfo _infoConfig = new TableInfo("config", _columnsConfig, _foreignKeysConfig, _indicesConfig);
                final TableInfo _existingConfig = TableInfo.read(database, "config");
                if (!_infoConfig.equals(_existingConfig)) {
                    return new RoomOpenHelper.ValidationResult(false, "config(com.norvavio.mail.rom.db.domain.DomainConfig).\n"
                            + " Expected:\n" + _infoConfig + "\n"
                            + " Found:\n" + _existingConfig);
                }
                // Reached only when both tables match exactly.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "14794d6cba4fea5c17ceae8ce77a4273", "4b96f2ccf93cef40db323b2d7d82eea7");
        // Wraps the open callback with configuration.b and configuration.c, then asks
        // configuration.a for the helper, which f returns unchanged.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.b)
                .c(configuration.c)
                .b(_openCallback)
                .a();
        final SupportSQLiteOpenHelper _helper = configuration.a.a(_sqliteConfig);
        return _helper;
    }

    @Override
    public DomainListDao getDomainListDao() {
        // Fast path without the lock once the DAO exists. The second null check inside the block
        // stops two racing threads from each building a DAO.
        if (_domainListDao != null) {
            return _domainListDao;
        } else {
            synchronized (this) {
                if(_domainListDao == null) {
                    _domainListDao = new DomainListDao_Impl(this);
                }
                return _domainListDao;
            }
        }
    }

    @Override
    public DomainConfigDao getConfigDao() {
        // Same double-checked pattern as getDomainListDao and the same lock on this, so creating
        // one DAO briefly blocks creating the other.
        if (_configDao != null) {
            return _configDao;
        } else {
            synchronized (this) {
                if(_configDao == null) {
                    _configDao = new DomainConfigDao_Impl(this);
                }
                return _configDao;
            }
        }
    }
}
