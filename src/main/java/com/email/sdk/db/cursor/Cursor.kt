/*
 * Gives the project its own cursor type, which adds nothing to SqlDelight's SqlCursor.
 */
package com.email.sdk.db.cursor

import com.squareup.sqldelight.db.SqlCursor

interface Cursor : SqlCursor
