/*
 * Builds the SQLite schema of the certificate store when the database is first created. It makes a
 * certificates table, two link tables that tie message UIDs and contact addresses to a certificate
 * row, two views that join each link table with its certificate, a delete trigger that keeps the
 * link tables consistent, and a separate table of certificate text keyed by account and uid.
 */
package com.velberia.smime.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CertificateDBHelper extends SQLiteOpenHelper {

    private static final String TAG = "CertificateDBHelper";

    private static final int DB_VERSION = 1;

    public CertificateDBHelper(Context context, String name) {
        super(context, name, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each view is created after the tables it joins, and the trigger is created after the
        // tables it deletes from.
        createContactCert(db);
        createCertificate(db);
        createContactCertView(db);
        createMessageCert(db);
        createMessageCertView(db);
        createCertificateTrigger(db);
        createEasCertificate(db);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    private void createContactCert(SQLiteDatabase db) {
        // certId defaults to 0 when no certificate is linked. accountKey is text here, while in
        // the certificates table it is an integer.
        db.execSQL("create table contactCert (" + CertificateContent.ID
                + " integer primary key autoincrement, "
                + CertificateContent.ContactCertColumns.ADDRESS
                + " text, " + CertificateContent.ContactCertColumns.ACCOUNT_KEY
                + " text, " + CertificateContent.ContactCertColumns.CERT_ID
                + " integer default(0) )");
    }

    private void createContactCertView(SQLiteDatabase db) {
        // The LEFT JOIN keeps link rows whose certId matches no certificate, with null
        // signingTime, trust and cert. accountKey must be qualified because both tables have that
        // column.
        db.execSQL("create view contactCertView AS select contactCert._id AS _id ,"
                + "address ,certId ,contactCert.accountKey AS accountKey ,"
                + CertificateInfo.CertificateColumns.SIGNING_TIME + " ,"
                + CertificateInfo.CertificateColumns.TRUST + " ,"
                + CertificateInfo.CertificateColumns.CERTIFICATE
                + " FROM contactCert LEFT JOIN certificates"
                + " ON contactCert.certId = certificates._id");
    }

    private void createMessageCertView(SQLiteDatabase db) {
        // accountKey is unqualified here because messageCert has no such column. It therefore
        // comes from the joined certificate row and is null when no certificate matches.
        db.execSQL("create view messageCertView AS select messageCert._id AS _id ,"
                + "mUid ,certId ,accountKey ,"
                + CertificateInfo.CertificateColumns.SIGNING_TIME + " ,"
                + CertificateInfo.CertificateColumns.TRUST + " ,"
                + CertificateInfo.CertificateColumns.CERTIFICATE
                + " FROM messageCert LEFT JOIN certificates"
                + " ON messageCert.certId = certificates._id");
    }

    private void createMessageCert(SQLiteDatabase db) {
        db.execSQL("create table messageCert (" + CertificateContent.ID
                + " integer primary key autoincrement, "
                + CertificateContent.MessageCertColumns.UID
                + " text, " + CertificateContent.MessageCertColumns.CERT_ID
                + " integer default(0) )");
    }

    private void createCertificate(SQLiteDatabase db) {
        // The unique (accountKey, uid) constraint with "on conflict replace" turns a second insert
        // for the same pair into a replacement. The old row is deleted and a new row inserted, so
        // the certificate gets a new _id instead of a duplicate row.
        db.execSQL("create table certificates (" + CertificateContent.ID
                + " integer primary key autoincrement, "
                + CertificateInfo.CertificateColumns.UID
                + " text, " + CertificateInfo.CertificateColumns.ACCOUNT_KEY
                + " integer default(0), " + CertificateInfo.CertificateColumns.SIGNING_TIME
                + " integer default(0), " + CertificateInfo.CertificateColumns.TRUST
                + " integer default(0), " + CertificateInfo.CertificateColumns.CERTIFICATE
                + " blob , constraint cert_replace unique ("
                + CertificateInfo.CertificateColumns.ACCOUNT_KEY
                + "," + CertificateInfo.CertificateColumns.UID + ") on conflict replace);");
    }

    private void createCertificateTrigger(SQLiteDatabase db) {
        // Runs before each certificate row is deleted and removes every messageCert and
        // contactCert row whose certId points at it, so no link rows are left referring to the
        // removed id.
        db.execSQL("create trigger certificate_delete before delete on certificates " +
                "begin delete from messageCert " +
                " where certId=old._id; " +
                "delete from contactCert " +
                " where certId=old._id; end");
    }

    private void createEasCertificate(SQLiteDatabase db) {
        // Unlike certificates, cert is stored as text here and there is no trust or signing time.
        // The same replace-on-conflict rule applies to (accountKey, uid).
        db.execSQL("create table easCertificates (" + CertificateContent.ID
                + " integer primary key autoincrement, "
                + "accountKey"
                + " integer default(0), " + "cert"
                + " text ," + "uid"
                + " text  , constraint eascert_replace unique ("
                + "accountKey"
                + "," + "uid" + ") on conflict replace);");
    }


}
