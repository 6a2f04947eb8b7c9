/*
 * Models a filter rule for an account. It keeps the rule's name, a comma-joined list of
 * FilterCondition ids in conditionKey, the target local mailbox and an operation type.
 * createFilterRule saves any unsaved conditions first, so their ids exist before they are joined
 * into conditionKey. The rule itself is saved after that. The companion's queries and deletes all
 * go through getProvider() against the filterRule base URI. deleteByIds reuses
 * FilterCondition.buildIdInClause for its selection.
 */
package com.email.sdk.provider

import com.email.sdk.customUtil.sdk.ContentValues2
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.utils.CursorUtils
import com.email.sdk.utils.Logger2
import com.email.sdk.utils.TextUtils2
import com.squareup.sqldelight.db.SqlCursor
import java.io.IOException

class FilterRule : com.email.sdk.provider.EmailContent() {
	var name: String? = null
	var accountKey: Long = 0L
	var conditionKey: String? = null
	var localMailboxKey: Long = 0L
	var operationType = 0

	interface FilterRuleColumns

	companion object {
        fun getProjection(): Array<String> {
			return PROJECTION
		}

		private val PROJECTION = arrayOf(
			"_id",
			"name",
			"accountKey",
			"conditionKey",
			"localMailboxKey",
			"operationType"
		)

		@JvmStatic
        fun getAccountKeyProjection(): Array<String> {
			return ACCOUNT_KEY_PROJECTION
		}

		private val ACCOUNT_KEY_PROJECTION = arrayOf("accountKey")

        fun getBaseUri(): Uri2 {
			return BASE_URI
		}

		private var BASE_URI = Uri2.parse(CONTENT_URI + "/filterRule")

		@Throws(IOException::class)
        fun queryByAccountKey(accountKey: Long): MutableList<FilterRule?> {
			val filterRules: MutableList<FilterRule?> = ArrayList<FilterRule?>()
			val cursor: SqlCursor? = getProvider().query(getBaseUri(), getProjection(), "accountKey=?", arrayOf(accountKey.toString()), null)
			if (cursor == null) return filterRules
			try {
				while (CursorUtils.moveToNext(cursor)) {
					val filterRule = FilterRule()
					filterRule.restore(cursor)
					filterRules.add(filterRule)
				}
			} finally {
				cursor.close()
			}
			return filterRules
		}

		/**
		 * Creates a filter rule from the given conditions, saving every condition that is not saved yet.
		 * @return whether the rule was saved
		 */
        fun createFilterRule(name: String?, accountKey: Long, localMailboxKey: Long, conditions: MutableList<FilterCondition>): Boolean {
			try {
				// Each condition's id is collected after any needed save, so ids 4 and 9 become
				// conditionKey "4,9". Conditions that are already saved keep their existing ids.
				val conditionKey: MutableList<String?> = ArrayList<String?>()
				for (condition in conditions) {
					if (!condition.isSaved()) condition.save()
					conditionKey.add(condition.id.toString())
				}
				val filterRule = FilterRule()
				filterRule.name = name
				filterRule.conditionKey = TextUtils2.join(",", conditionKey)
				filterRule.accountKey = accountKey
				filterRule.localMailboxKey = localMailboxKey
				// New rules are always created with operation type 0.
				filterRule.operationType = 0
				return filterRule.save() != null
			} catch (e: Exception) {
				Logger2.error("kmm_log", "createFilterRule failed:$e")
				return false
			}
		}

        fun getById(id: Long): FilterRule? {
			return restoreContentWithId(getBaseUri(), getProjection(), id) { FilterRule() }
		}

        fun deleteByIds(filterRuleIds: Array<String>?, accountId: Long): Int {
			var result = 0
			// Null or empty ids return 0 without calling the provider. Otherwise the delete URI
			// carries notifyAccountID set to accountId, and ids ["2","5"] give the selection "_id
			// IN(2,5)".
			if (filterRuleIds != null && filterRuleIds.isNotEmpty()) {
				val uri = getBaseUri().buildUpon().appendQueryParameter("notifyAccountID", accountId.toString()).build()
				result = getProvider().delete(
					uri,
					FilterCondition.buildIdInClause(filterRuleIds),
					null
				)
			}
			return result
		}

		/**
		 * Reads the account key column of the row at the given path, or -1 when there is none.
		 */
        fun getIdByAccountKey(accountKey: String?): Long? {
			val uri = getBaseUri().buildUpon().appendPath(accountKey).build()
			val cursor = getProvider().query(uri, getAccountKeyProjection(), null, null, null) ?: return -1L
			try {
				// Only the first row is read, and a null column value also yields -1.
				return if (cursor.next()) cursor.getLong(0) ?: -1L else -1L
			} finally {
				cursor.close()
			}
		}
	}

	init {
		baseUri = getBaseUri()
	}

	/**
	 * Compares name, accountKey, conditionKey, localMailboxKey and operationType, and leaves out
	 * id.
	 */
	override fun equals(`object`: Any?): Boolean {
		if (this === `object`) {
			return true
		}
		if (`object` == null) {
			return false
		}
		val other = `object` as FilterRule
		return name == other.name && accountKey == other.accountKey && conditionKey == other.conditionKey && localMailboxKey == other.localMailboxKey && operationType == other.operationType
	}

	override fun hashCode(): Int {
		return ("" + name + accountKey + conditionKey + localMailboxKey + operationType).hashCode()
	}

    /**
     * Column indices follow PROJECTION order. Null longs for id and the keys become 0.
     */
    override fun restore(cursor: SqlCursor) {
		baseUri = BASE_URI
		id = cursor.getLong(0) ?: 0
		name = cursor.getString(1)
		accountKey = cursor.getLong(2) ?: 0L
		conditionKey = cursor.getString(3)
		localMailboxKey = cursor.getLong(4) ?: 0L
		operationType = CursorUtils.getInt(cursor, 5)
	}

    /**
     * _id is not written; the other five PROJECTION columns are.
     */
    override fun toContentValues(): ContentValues2 {
		val values = ContentValues2()
		values.putString("name", name)
		values.putLong("accountKey", accountKey)
		values.putString("conditionKey", conditionKey)
		values.putLong("localMailboxKey", localMailboxKey)
		values.putInt("operationType", operationType)
        return values
	}

	public override fun toString(): String {
		return ("[filterRule " + id.toString() + "," + this.name + "," + accountKey + "," + "("+this.conditionKey+")" + "," + localMailboxKey + "," + operationType + "]")
	}
}
