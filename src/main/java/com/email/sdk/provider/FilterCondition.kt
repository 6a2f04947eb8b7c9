/*
 * Models one filter condition row, a type plus a content string, and maps it to and from the
 * provider. queryByIds splits a comma-separated id string and turns the pieces into an "_id
 * IN(...)" selection with buildIdInClause. It then queries the filter condition URI with
 * PROJECTION and restores one FilterCondition per row. The cursor is closed in a finally block
 * even if restore throws. restore reads columns by position, so PROJECTION order and the indices
 * in restore must change together.
 */
package com.email.sdk.provider

import com.email.sdk.customUtil.sdk.ContentValues2
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.utils.CursorUtils
import com.squareup.sqldelight.db.SqlCursor
import java.io.IOException

class FilterCondition : EmailContent() {
	var type = 0
	var content: String? = null

	interface FilterConditionColumns
	companion object {

		/**
		 * Builds the id part of a selection, for example ["3","7"] gives "_id IN(3,7)". The
		 * trailing comma is removed before ")" is added. Null or empty input gives "" and no
		 * clause.
		 */
		fun buildIdInClause(ids: Array<String>?): String {
			if (ids == null) {
				return ""
			}
			if (ids.isEmpty()) return ""
			val builder = StringBuilder()
			builder.append(" IN(")
			for (id in ids) {
				builder.append(id).append(",")
			}
			builder.deleteCharAt(builder.length - 1)
			builder.append(")")
			return "_id" + builder.toString()
		}

        fun getProjection(): Array<String> {
			return PROJECTION
		}

        private val PROJECTION = arrayOf(
			"_id",
			"type",
			"content"
		)

        fun getBaseUri(): Uri2 {
			return BASE_URI
		}

		private var BASE_URI = Uri2.parse(CONTENT_URI + "/filterCondition")

		@Throws(IOException::class)
		fun queryByIds(ids: String): List<FilterCondition?> {
			val idArray = ids.split(",").toTypedArray()
			val filterConditions: MutableList<FilterCondition?> = ArrayList<FilterCondition?>()
			if (idArray.isEmpty()) return filterConditions
			val cursor: SqlCursor? = getProvider().query(getBaseUri(), getProjection(), buildIdInClause(idArray), null, null)
			if (cursor == null) return filterConditions
			try {
				while (CursorUtils.moveToNext(cursor)) {
					val filterCondition = FilterCondition()
					filterCondition.restore(cursor)
					filterConditions.add(filterCondition)
				}
			} finally {
				cursor.close()
			}
			return filterConditions
		}
	}

	init {
		baseUri = getBaseUri()
	}

	/**
	 * Equality uses type and content only, so the row id is ignored and two unsaved conditions
	 * with the same values are equal.
	 */
	override fun equals(`object`: Any?): Boolean {
		if (this === `object`) {
			return true
		}
		if (`object` == null) {
			return false
		}
		val other = `object` as FilterCondition
		return type == other.type && other.content == content
	}

	override fun hashCode(): Int {
		return (content.toString() + type.toString()).hashCode()
	}

    /**
     * Column indices follow PROJECTION order. A null id becomes 0, and the type is read through
     * CursorUtils.getInt.
     */
    override fun restore(cursor: SqlCursor) {
		baseUri = getBaseUri()
		id = cursor.getLong(0) ?: 0
		type = CursorUtils.getInt(cursor, 1)
		content = cursor.getString(2)
	}

    /**
     * _id is not written here; only type and content go into the values.
     */
    override fun toContentValues(): ContentValues2 {
		val values = ContentValues2()
		values.putInt("type", type)
		values.putString("content", content)
		return values
	}

	override fun toString(): String {
		return ("[FilterCondition " + id.toString() + " , " + type + " , " + content + "]")
	}
}
