/*
 * Concrete Room database: it supplies the open helper that creates, drops, migrates and validates
 * the ReceiveTime, PeriodicSyncInfo and ReceiveInfo tables, the invalidation tracker over those
 * tables, and one lazily built DAO of each kind. When the file is opened, Room's open helper
 * compares the stored schema version and identity hash with the ones given here, then creates all
 * tables, runs the registered migrations, or drops and recreates. It finally checks the live
 * schema against the expected column lists. The DAO getters share a double-checked lock on this
 * object so each DAO is built once per database.
 */
package com.velberia.email.receivetime;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.velberia.email.receivetime.info.PeriodicSyncInfoDao;
import com.velberia.email.receivetime.info.ReceiveInfoDao;

import infodao.PeriodicSyncInfoDaoImpl;
import infodao.ReceiveInfoDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ReceiveTimeDataBase_Impl extends ReceiveTimeDataBase {
  // Cached DAOs; volatile so the unlocked read in each getter sees only a fully constructed
  // object.
  private volatile ReceiveTimeDao _receiveTimeDao;

  private volatile PeriodicSyncInfoDao _periodicSyncInfoDao;

  private volatile ReceiveInfoDao _receiveInfoDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's version 4 must match @Database on the superclass, and a lower stored version
    // triggers the migrations; the identity hash passed after the delegate must match the value
    // written into room_master_table.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Table definitions for a fresh install; column names, types, NOT NULL flags and defaults
        // here must agree with onValidateSchema, or a new database fails its own check.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ReceiveTime` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uuId` TEXT, `sendDomain` TEXT, `clientSendTime` INTEGER NOT NULL, `clientReceiveTime` INTEGER NOT NULL, `serverReceiveTime` INTEGER NOT NULL, `serverSendTime` INTEGER NOT NULL DEFAULT 0, `appVersion` TEXT, `receiveProtocol` TEXT, `fre` INTEGER NOT NULL, `osVersion` TEXT, `netWorkType` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PeriodicSyncInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `account` TEXT, `periodicInfo` TEXT, `dayInfo` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ReceiveInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uuId` TEXT, `serverReceiveTime` INTEGER NOT NULL DEFAULT 0, `clientReceiveTime` INTEGER NOT NULL DEFAULT 0, `netWorkType` INTEGER NOT NULL, `frequency` INTEGER NOT NULL, `protocol` TEXT, `appVersion` TEXT, `domain` TEXT, `syncFlag` INTEGER NOT NULL, `osVersion` TEXT)");
        // Room keeps the schema identity hash in a single fixed row of this table and compares it
        // on every open to catch a schema change made without a version bump.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '336fca0e70cbe0f12e3e399fba05b0ed')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used for destructive recreation; only these three tables are dropped, and registered
        // callbacks are told afterwards.
        _db.execSQL("DROP TABLE IF EXISTS `ReceiveTime`");
        _db.execSQL("DROP TABLE IF EXISTS `PeriodicSyncInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `ReceiveInfo`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs after createAllTables on a brand-new file, so callbacks see complete tables.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database handle and invalidation tracker are set before user callbacks so those
        // callbacks can already query and observe tables.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs before any registered migration and clears Room's full-text-search sync triggers
        // from the file.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Builds the expected TableInfo for each table, reads the live one from the file and returns
      // the first mismatch with both descriptions, after which Room refuses to open the database.
      // Column arguments are name, type, NOT NULL, primary-key position and default value.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(
          SupportSQLiteDatabase _db) {
        // Expected ReceiveTime columns, twelve in all, including netWorkType added by the version
        // 2 migration.
        final HashMap<String, TableInfo.Column> _columnsReceiveTime = new HashMap<String, TableInfo.Column>(12);
        _columnsReceiveTime.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceiveTime.put("uuId", new TableInfo.Column("uuId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceiveTime.put("sendDomain", new TableInfo.Column("sendDomain", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceiveTime.put("clientSendTime", new TableInfo.Column("clientSendTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceiveTime.put("clientReceiveTime", new TableInfo.Column("clientReceiveTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceiveTime.put("serverReceiveTime", new TableInfo.Column("serverReceiveTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // serverSendTime is the only ReceiveTime column with an expected default, "0", mirroring
        // DEFAULT 0 in createAllTables.
        _columnsReceiveTime.put("serverSendTime", new TableInfo.Column("serverSendTime", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsReceiveTime.put("appVersion", new TableInfo.Column("appVersion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceiveTime.put("receiveProtocol", new TableInfo.Column("receiveProtocol", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceiveTime.put("fre", new TableInfo.Column("fre", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceiveTime.put("osVersion", new TableInfo.Column("osVersion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceiveTime.put("netWorkType", new TableInfo.Column("netWorkType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReceiveTime = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReceiveTime = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReceiveTime = new TableInfo("ReceiveTime", _columnsReceiveTime, _foreignKeysReceiveTime, _indicesReceiveTime);
        final TableInfo _existingReceiveTime = TableInfo.read(_db, "ReceiveTime");
        // Equality covers columns, foreign keys and indices, and both sets are empty for every
        // table here.
        if (! _infoReceiveTime.equals(_existingReceiveTime)) {
          return new RoomOpenHelper.ValidationResult(false, "ReceiveTime(com.velberia.email.receivetime.ReceiveTime).\n"
                  + " Expected:\n" + _infoReceiveTime + "\n"
                  + " Found:\n" + _existingReceiveTime);
        }
        // PeriodicSyncInfo has an id primary key plus three nullable text columns, matching the
        // version 3 migration.
        final HashMap<String, TableInfo.Column> _columnsPeriodicSyncInfo = new HashMap<String, TableInfo.Column>(4);
        _columnsPeriodicSyncInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPeriodicSyncInfo.put("account", new TableInfo.Column("account", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPeriodicSyncInfo.put("periodicInfo", new TableInfo.Column("periodicInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPeriodicSyncInfo.put("dayInfo", new TableInfo.Column("dayInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPeriodicSyncInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPeriodicSyncInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPeriodicSyncInfo = new TableInfo("PeriodicSyncInfo", _columnsPeriodicSyncInfo, _foreignKeysPeriodicSyncInfo, _indicesPeriodicSyncInfo);
        // TableInfo.read inspects the table actually present in the file, not the entity
        // definition.
        final TableInfo _existingPeriodicSyncInfo = TableInfo.read(_db, "PeriodicSyncInfo");
        if (! _infoPeriodicSyncInfo.equals(_existingPeriodicSyncInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "PeriodicSyncInfo(com.velberia.email.receivetime.info.PeriodicSyncInfo).\n"
                  + " Expected:\n" + _infoPeriodicSyncInfo + "\n"
                  + " Found:\n" + _existingPeriodicSyncInfo);
        }
        // ReceiveInfo expects defaults only on the two receive-time columns, as the version 4
        // migration declares.
        final HashMap<String, TableInfo.Column> _columnsReceiveInfo = new HashMap<String, TableInfo.Column>(11);
        _columnsReceiveInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceiveInfo.put("uuId", new TableInfo.Column("uuId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceiveInfo.put("serverReceiveTime", new TableInfo.Column("serverReceiveTime", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsReceiveInfo.put("clientReceiveTime", new TableInfo.Column("clientReceiveTime", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsReceiveInfo.put("netWorkType", new TableInfo.Column("netWorkType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceiveInfo.put("frequency", new TableInfo.Column("frequency", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceiveInfo.put("protocol", new TableInfo.Column("protocol", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceiveInfo.put("appVersion", new TableInfo.Column("appVersion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceiveInfo.put("domain", new TableInfo.Column("domain", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceiveInfo.put("syncFlag", new TableInfo.Column("syncFlag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceiveInfo.put("osVersion", new TableInfo.Column("osVersion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReceiveInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReceiveInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReceiveInfo = new TableInfo("ReceiveInfo", _columnsReceiveInfo, _foreignKeysReceiveInfo, _indicesReceiveInfo);
        final TableInfo _existingReceiveInfo = TableInfo.read(_db, "ReceiveInfo");
        if (! _infoReceiveInfo.equals(_existingReceiveInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "ReceiveInfo(com.velberia.email.receivetime.info.ReceiveInfo).\n"
                  + " Expected:\n" + _infoReceiveInfo + "\n"
                  + " Found:\n" + _existingReceiveInfo);
        }
        // All three tables matched, so the open can proceed.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "336fca0e70cbe0f12e3e399fba05b0ed", "f06da64624617e98099d7dd25f5ec37c");
    // Wraps the open callback in a helper named after the configured database file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the builder configuration; Room uses its framework SQLite factory
    // when none was set.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no full-text shadow tables or views, so the tracker only watches the three real
    // tables and notifies observers when writes touch them.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ReceiveTime","PeriodicSyncInfo","ReceiveInfo");
  }

  @Override
  public ReceiveTimeDao getReceiveTimeDao() {
    // Fast path without locking once the DAO exists; the synchronized block rechecks so two racing
    // threads still create only one.
    if (_receiveTimeDao != null) {
      return _receiveTimeDao;
    } else {
      synchronized(this) {
        if(_receiveTimeDao == null) {
          _receiveTimeDao = new ReceiveTimeDaoImpl(this);
        }
        // Returns inside the lock so the value read is the one just published.
        return _receiveTimeDao;
      }
    }
  }

  @Override
  public PeriodicSyncInfoDao getPeriodicSyncInfoDao() {
    // Same double-checked pattern for the PeriodicSyncInfo DAO.
    if (_periodicSyncInfoDao != null) {
      return _periodicSyncInfoDao;
    } else {
      synchronized(this) {
        if(_periodicSyncInfoDao == null) {
          _periodicSyncInfoDao = new PeriodicSyncInfoDaoImpl(this);
        }
        return _periodicSyncInfoDao;
      }
    }
  }

  @Override
  public ReceiveInfoDao getReceiveInfoDao() {
    // Same pattern for the ReceiveInfo DAO; all three getters lock on this database object.
    if (_receiveInfoDao != null) {
      return _receiveInfoDao;
    } else {
      synchronized(this) {
        if(_receiveInfoDao == null) {
          _receiveInfoDao = new ReceiveInfoDaoImpl(this);
        }
        return _receiveInfoDao;
      }
    }
  }
}
