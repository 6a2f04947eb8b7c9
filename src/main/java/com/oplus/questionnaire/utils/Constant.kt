/*
 * String constants: preference keys, H5 and intent keys, and MODULE_ID; IgnoreChecker reads
 * PREF_KEY_IGNORE_TIMESTAMP.
 */
package com.oplus.questionnaire.utils

const val PREF_KEY_LAST_SYNC_TIMESTAMP = "lastSyncTimestamp"

const val PREF_KEY_SERVICE_INFO_PARAMS = "serviceInfoParams"

const val PREF_KEY_IGNORE_TIMESTAMP = "ignoreTimestamp"

const val PREF_KEY_DUID = "duid"

const val MODULE_ID = "030301"

const val H5_SERVICE_ID = "id"

const val H5_URL_INTENT_KEY = "url"
