/*
 * Function object that runs the provider's SQL update for the table and stores the returned count
 * in the shared IntRef for the caller. It then deletes orphan bodies for the same match and id.
 */
package com.email.sdk.provider

import com.email.sdk.customUtil.sdk.Uri2
import kotlin.jvm.internal.Ref

internal class DeleteRunUpdateLambda(
	private val result: Ref.IntRef,
	private val provider: EmailProvider,
	private val tableName: String,
	private val selection: String?,
	private val selectionArgs: Array<Any?>?,
	private val match: Int,
	private val uri: Uri2,
	private val id: Ref.ObjectRef<String>
) : () -> Unit {
	override fun invoke() {
		result.element = provider.executeSql(tableName, selection, selectionArgs, match, uri)
		provider.deleteOrphanBodies(match, id.element)
	}
}
