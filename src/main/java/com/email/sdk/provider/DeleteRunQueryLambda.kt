/*
 * Function object that runs the provider's query for the given uri, match and table, stores the
 * returned pair in the shared ref so the caller can read it afterwards, and then deletes orphan
 * bodies for the same match and id.
 */
package com.email.sdk.provider

import com.email.sdk.customUtil.sdk.Uri2
import kotlin.jvm.internal.Ref

internal class DeleteRunQueryLambda(
	private val pair: Ref.ObjectRef<Pair<String?, Int>>,
	private val provider: EmailProvider,
	private val uri: Uri2,
	private val match: Int,
	private val tableName: String,
	private val selection: String?,
	private val selectionArgs: Array<Any?>?,
	private val id: Ref.ObjectRef<String>
) : () -> Unit {
	override fun invoke() {
		pair.element = provider.executeQuery(uri, match, tableName, selection, selectionArgs)
		provider.deleteOrphanBodies(match, id.element)
	}
}
