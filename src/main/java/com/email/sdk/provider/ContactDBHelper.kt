/*
 * Defines the contact database: its tables, index, joined nickname view and the step-by-step
 * upgrades between schema versions. ContactSchema passes creation to createTables and upgrades to
 * upgradeTables, and both send each SQL statement through EmailProviderDb.execSql on the driver
 * they receive. Each upgrade step runs when the stored version is below its threshold, so a
 * database several versions behind runs every missing step in ascending order. getDatabase opens
 * the database once through a lazy holder.
 */
package com.email.sdk.provider

import com.email.sdk.customUtil.sdk.WarpCursor
import com.email.sdk.db.DataBaseSchema
import com.email.sdk.db.SQLiteDataBase
import com.email.sdk.utils.PinyinHelper
import com.squareup.sqldelight.db.SqlDriver

object ContactDBHelper {
    /**
     * The unique(email,myemail) clause uses on conflict replace. Inserting a second row with the
     * same email and myemail deletes the old row and keeps the new one, which gets a new _id.
     */
    private var contactTableSql = "create table IF NOT EXISTS contact_table (_id integer primary key autoincrement, name text, email text not null, blacklist integer default 0, writelist integer default 1, weight REAL default 1.0, nickname text," +
            " pinyin text ,fristpinyin text , isenable integer default 1, myemail text, lasttime text ,timeStamp integer ,selected text, color integer default 0, unread2top integer default 0, pop integer default 0, dirty integer, lastTimestamp integer" +
            " ,unique(email,myemail) on conflict replace);"

    /**
     * Has no key or unique constraint, so one email can have several nickname rows.
     */
    private var nickTableSql = "create table IF NOT EXISTS nick_table (key text not null , len integer ,email text not null);"

    private var crowdsourceTableSql = "create table IF NOT EXISTS crowdsourcing " +
            "(_id integer primary key autoincrement, source_type_id integer, data1 text, " +
            "data2 text, data3 text, data4 text, data5 text, data6 text, data7 text, data8 text, " +
            "data9 text );"

    /**
     * The version must match the last upgradeTables step (oldVersion < 10), or fresh installs and
     * upgraded databases will differ.
     */
    object ContactSchema : DataBaseSchema {
        override fun getName(): String {
            return "Contact.db"
        }

        override val version: Int = 10

        override fun create(driver: SqlDriver) {
            createTables(driver)
        }

        /**
         * Nothing happens when oldVersion is not below newVersion, so a downgrade leaves the
         * schema as it is.
         */
        override fun migrate(driver: SqlDriver, oldVersion: Int, newVersion: Int) {
            if (oldVersion < newVersion) {
                upgradeTables(driver, oldVersion, newVersion)
            }
        }
    }

    /**
     * The database is built on the first getDatabase call and reused after that; Kotlin's default
     * lazy is synchronized.
     */
    private val databaseLazy = lazy { SQLiteDataBase(ContactSchema) }

    private fun createIndexes(driver: SqlDriver) {
        // CREATE INDEX here has no IF NOT EXISTS, so each index is dropped first to let this
        // method run again without failing.
        EmailProviderDb.execSql(driver, "DROP INDEX IF EXISTS contact_email_myemail_index")
        EmailProviderDb.execSql(driver, "CREATE INDEX contact_email_myemail_index ON contact_table (email,myemail);")

        EmailProviderDb.execSql(driver, "DROP INDEX IF EXISTS contact_myemail_index")
        EmailProviderDb.execSql(driver, "CREATE INDEX contact_myemail_index ON contact_table (myemail);")
    }

    private fun createNickView(driver: SqlDriver) {
        var createSql = StringBuffer()
        // This is an inner join on email. A contact with no nick_table row is left out of the
        // view, and a contact with two nickname rows appears twice.
        createSql.append("create view IF NOT EXISTS view_contact_nick as select _id,name,contact_table.email,blacklist,writelist,weight,nickname,")
            .append("pinyin,fristpinyin,isenable,myemail,lasttime,timeStamp,selected,color,unread2top,pop,dirty,lastTimestamp,key,len")
            .append(" from contact_table join nick_table on contact_table.email=nick_table.email")

        EmailProviderDb.execSql(driver, createSql.toString())
    }

    fun createTables(driver: SqlDriver) {
        // The tables must exist before createIndexes and createNickView, because the index and the
        // view refer to them.
        EmailProviderDb.execSql(driver, contactTableSql)
        EmailProviderDb.execSql(driver, nickTableSql)
        EmailProviderDb.execSql(driver, crowdsourceTableSql)

        createIndexes(driver)
        createNickView(driver)
    }

    fun getDatabase() : SQLiteDataBase {
        return obtainDatabase()
    }

    /**
     * Each step below is an independent "if". An upgrade from 4 to 10, for example, runs the steps
     * for 5, 6, 7, 8, 9 and 10 in that order.
     */
    fun upgradeTables(driver: SqlDriver, oldVersion: Int, newVersion: Int) {
        if (newVersion > oldVersion) {
            when {
                // Runs for any upgrade that starts below 3, including ones passing through 3 on
                // the way higher.
                oldVersion < 3 -> {
                    EmailProviderDb.execSql(driver, "alter table contact_table add column timeStamp integer")
                }

            }
        }

        // Creates the crowdsourcing table (IF NOT EXISTS) and then inserts the seed rows.
        if (oldVersion < 4) {
            EmailProviderDb.execSql(driver, crowdsourceTableSql)
            insertCrowdsourcingSeeds(driver)
        }

        // Rebuilds contact_table by renaming it, creating the current definition and copying the
        // rows across. Emails are lowercased during the copy, so rows that differ only by case
        // collide on the unique pair and the later row replaces the earlier one.
        if (oldVersion < 5) {
            var oldContactTable = "old_contact_table"

            //修改表名（保存原有联系人旧数据）
            EmailProviderDb.execSql(driver, "ALTER TABLE contact_table RENAME TO $oldContactTable")

            //创建新联系人表
            EmailProviderDb.execSql(driver, contactTableSql)

            //迁移原联系人数据至新联系人表（并将联系人原有邮箱转换为小写）
            EmailProviderDb.execSql(driver, "insert into contact_table (_id, name, email, blacklist, writelist, weight, nickname, pinyin, fristpinyin, isenable, myemail, lasttime, timeStamp, selected) " +
                    " select id, name, LOWER(email), blacklist, writelist, weight, nickname, LOWER(pinyin), fristpinyin, isenable, LOWER(myemail), lasttime, timeStamp, selected from $oldContactTable")

            //删除原有联系人旧表
            EmailProviderDb.execSql(driver, "DROP TABLE $oldContactTable")

            //设置dirty字段为1
            EmailProviderDb.execSql(driver, "update contact_table set dirty=1 where email is not null")

            //删除map_table表(如果存在)
            EmailProviderDb.execSql(driver, "drop table if exists map_table")

            //删除联系人昵称视图(如果存在)
            EmailProviderDb.execSql(driver, "DROP VIEW if exists view_contact_nick")

            //修改昵称表里面的邮箱地址为小写
            EmailProviderDb.execSql(driver, "update nick_table set email = lower(email)")

            //创建视图、索引，更新联系人中的拼音字段
            createNickView(driver)
            // The index names are dropped with the old table, so they are created again on the new
            // one.
            createIndexes(driver)
            // Runs after the copy, so it fills pinyin only where the migrated rows left it null or
            // empty.
            updatePinyin(driver)
        }

        if (oldVersion < 6) {
            // If step 4 already created the table, this does nothing; it only creates it when it
            // is missing.
            EmailProviderDb.execSql(driver, crowdsourceTableSql)
        }

        if (oldVersion < 7) {
            EmailProviderDb.execSql(driver, "update crowdsourcing set data3 = data3 where 0 = 1".let { "update crowdsourcing set data4 = 0 where source_type_id = 2" })
        }

        if (oldVersion < 8) {
            // Rewrites a host prefix inside data3 for every row. Rows without that prefix stay as
            // they are.
            EmailProviderDb.execSql(driver, "update crowdsourcing set data3 = replace(data3, 'http://storage.example/mail-imgs', 'http://mail-imgs.cdn.example' ) ")
        }

        if (oldVersion < 9) {
            // Removes seeded or collected rows whose data1 matches this sender address.
            EmailProviderDb.execSql(driver, "delete  from crowdsourcing where  data1 = 'no_reply@email.apple.com' ")
        }

        if (oldVersion < 10) {
            EmailProviderDb.execSql(driver, "delete  from crowdsourcing where  data1 = 'research@citics.com' ")
            EmailProviderDb.execSql(driver, "delete  from crowdsourcing where  data1 = 'yjbg@vip.xyzq.com.cn' ")
            EmailProviderDb.execSql(driver, "delete  from crowdsourcing where  data1 = 'research@guangfa.com.cn' ")
        }
    }

    //为拼音为空的联系人补全拼音字段
    private fun updatePinyin(driver: SqlDriver) {
        // Read through the driver being upgraded: the helper's own database is the one still opening.
        var c = WarpCursor(arrayOf("_id", "name", "pinyin"),
            driver.executeQuery(null, "select _id, name, pinyin from contact_table where pinyin IS NULL OR pinyin=''", 0))
        // Column 1 (name) is converted to pinyin and written back to the row whose _id is in
        // column 0.
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                driver.execute(null, "update contact_table set pinyin=? where _id=?", 2) {
                    bindString(1, PinyinHelper.getPinyin(c.getString(1)))
                    bindLong(2, c.getLong(0))
                }
            }
        }
        c.close()
    }

    private fun obtainDatabase(): SQLiteDataBase {
        return databaseLazy.value
    }

    /**
     * Type 0 rows store only a sender address in data1. The type 1 row stores a domain in data1
     * and 1 in data2.
     */
    private fun insertCrowdsourcingSeeds(driver: SqlDriver) {
        EmailProviderDb.execSql(
            driver, "insert into crowdsourcing (source_type_id, data1) values (0, " +
                    "'member@linkedin.com')"
        )
        EmailProviderDb.execSql(
            driver, "insert into crowdsourcing (source_type_id, data1) values (0, " +
                    "'invitations-no-reply@linkedin.com')"
        )
        EmailProviderDb.execSql(
            driver, "insert into crowdsourcing (source_type_id, data1) values (0, " +
                    "'digital-no-reply@amazon.com')"
        )
        EmailProviderDb.execSql(
            driver, "insert into crowdsourcing (source_type_id, data1) values (0, " +
                    "'resume@quickmail.51job.com')"
        )
        EmailProviderDb.execSql(
            driver, "insert into crowdsourcing (source_type_id, data1, data2) values (1, " +
                    "'vipshop.com', 1)"
        )
    }
}
