@file:JvmName("ContentResolverExtends")

package com.android.email.utils

import android.content.ContentResolver
import android.database.Cursor
import android.net.Uri
import android.os.CancellationSignal
import kotlin.jvm.JvmOverloads

/**
 * In the ContentResolver, we often use the query, and in most case, we
 * just want to deal with the projection, appoint a uri, and leave selection,
 * selectionArgs and sortOrder to be null. At this case, we don't need to
 * write in too much to explain that. That's what you should know about the
 * extends.
 * @receiver ContentResolver
 * @param uri Uri The uri of the content
 * @param projection Array<String>? The information you want to check
 * @param selection String?
 * @param selectionArgs Array<String>?
 * @param sortOrder String?
 * @param cancellationSignal CancellationSignal?
 * @return Cursor?
 */
@JvmOverloads
fun <T : ContentResolver> T?.query(uri: Uri, projection: Array<String>? = null, selection: String? = null,
                           selectionArgs: Array<String>? = null, sortOrder: String? = null,
                           cancellationSignal: CancellationSignal? = null): Cursor? {
    // A null resolver gives a null cursor and no query. Member functions win over extensions, so
    // this calls ContentResolver.query, not this function again.
    return this?.query(uri, projection, selection, selectionArgs, sortOrder, cancellationSignal)
}


/**
 * ContentResolver Extends
 * Queries the uri with only a projection.
 *
 * @receiver ContentResolver
 * @param uri Uri The uri of the content
 * @param projection Array<String>? The information you want to check
 * @return Cursor?
 */
@JvmOverloads
fun <T : ContentResolver> T?.queryUri(uri: Uri, projection: Array<String>?): Cursor? {
    // The receiver is nullable, so this resolves to the extension above, and selection, arguments,
    // sort order and the cancellation signal stay null.
    return query(uri, projection)
}
