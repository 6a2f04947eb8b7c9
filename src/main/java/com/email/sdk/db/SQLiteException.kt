/*
 * Database error thrown by SQLiteDataBase, carrying only an optional message.
 */
package com.email.sdk.db

class SQLiteException(message:String? = "") : Exception(message)
