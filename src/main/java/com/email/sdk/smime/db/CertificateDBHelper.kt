/*
 * Defines the SQLite schema for certificate storage and hands out the single database built from
 * it. CertificateSchema is passed to SQLiteDataBase on the first access of database1, and its
 * create step runs onCreate, which issues each table, view and trigger statement through
 * EmailProviderDb.execSql. Certificates live in one table, while messageCert and contactCert link
 * message uids and addresses to them by certId. The two views join those links back to the
 * certificate data.
 */
package com.email.sdk.smime.db

import com.email.sdk.db.DataBaseSchema
import com.email.sdk.db.SQLiteDataBase
import com.email.sdk.provider.EmailProviderDb
import com.squareup.sqldelight.db.SqlDriver

object CertificateDBHelper {
    private fun createDeleteTrigger(driver: SqlDriver) {
        // Deleting a certificate first removes every messageCert and contactCert row whose certId
        // points to it, so link rows never outlive their certificate.
        EmailProviderDb.execSql(
            driver, "create trigger if not exists certificate_delete before delete on certificates"
                + " begin delete from messageCert "
                + " where certId=old._id; "
                + "delete from contactCert "
                + " where certId=old._id; " + "end"
        )
    }
    
    private fun createCertificatesTable(driver: SqlDriver) {
        // The unique (accountKey, uid) constraint with on conflict replace means inserting a
        // second row for the same account and uid replaces the existing one instead of failing.
        EmailProviderDb.execSql(
            driver, "create table IF NOT EXISTS certificates" + " (_id integer primary key autoincrement" + ", uid text" + ", accountKey integer default(0)" + ", signingTime integer default(0)" + ", trust integer default(0)" + ", cert blob " + ", constraint cert_replace unique (accountKey,uid) on conflict replace);"
        )
    }
    
    private fun createContactCertTable(driver: SqlDriver) {
        EmailProviderDb.execSql(
            driver,
            "create table IF NOT EXISTS contactCert" + " (_id integer primary key autoincrement" + ", address text" + ", accountKey text" + ", certId integer default(0) )"
        )
    }
    
    private fun createContactCertView(driver: SqlDriver) {
        // The left join keeps contact links whose certId matches no certificate, with null
        // signingTime, trust and cert; accountKey is qualified because both tables have that
        // column.
        EmailProviderDb.execSql(
            driver,
            "create view IF NOT EXISTS contactCertView" + " AS select contactCert._id AS _id " + ",address " + ",certId " + ",contactCert.accountKey AS accountKey " + ",signingTime " + ",trust " + ",cert FROM contactCert LEFT JOIN certificates ON contactCert.certId" + " = certificates._id"
        )
    }
    
    private fun createEasCertificatesTable(driver: SqlDriver) {
        EmailProviderDb.execSql(
            driver,
            "create table IF NOT EXISTS easCertificates" + " (_id integer primary key autoincrement" + ", accountKey integer default(0)" + ", cert text " + ",uid text " + " , constraint eascert_replace unique (accountKey,uid) on conflict replace);"
        )
    }
    
    private fun createMessageCertTable(driver: SqlDriver) {
        EmailProviderDb.execSql(
            driver,
            "create table IF NOT EXISTS messageCert" + " (_id integer primary key autoincrement" + ", mUid text" + ", certId integer default(0) )"
        )
    }
    
    private fun createMessageCertView(driver: SqlDriver) {
        // Here accountKey is unqualified and comes from certificates, since messageCert has no
        // such column.
        EmailProviderDb.execSql(
            driver,
            "create view IF NOT EXISTS messageCertView" + " AS select messageCert._id AS _id " + ",mUid " + ",certId " + ",accountKey " + ",signingTime " + ",trust " + ",cert FROM messageCert LEFT JOIN certificates ON messageCert.certId" + " = certificates._id"
        )
    }
    
    /**
     * Returns the lazily created certificate database.
     */
    private fun openDatabase(): SQLiteDataBase {
        return database
    }
    
    fun onCreate(driver: SqlDriver) {
        // Each view and the trigger are created after the tables they name, and the if not exists
        // clauses leave objects that already exist untouched when these statements run again.
        createContactCertTable(driver)
        createCertificatesTable(driver)
        createContactCertView(driver)
        createMessageCertTable(driver)
        createMessageCertView(driver)
        createDeleteTrigger(driver)
        createEasCertificatesTable(driver)
    }
    
    private val database: SQLiteDataBase by lazy {
        SQLiteDataBase(CertificateSchema)
    }
    
    val database1: SQLiteDataBase
        get() = openDatabase()
    
    object CertificateSchema : DataBaseSchema {
        
        override val version: Int = 1
        override fun getName(): String = "Certificate.db"
        
        override fun create(driver: SqlDriver) {
            CertificateDBHelper.onCreate(driver)
        }
        
        override fun migrate(driver: SqlDriver, oldVersion: Int, newVersion: Int) {
            // Nothing to migrate.
        }
    }
    
}
