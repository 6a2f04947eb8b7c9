/*
 * Bundles a message list, optional folder-type map and first-query flag.
 */
package com.android.email.ui.aggregation

import com.android.email.browse.ConversationMessage

data class AggregationListResult(val messageList: List<ConversationMessage>?, val folderTypes : HashMap<Long, Int>?, val firstAllQuery: Boolean)
