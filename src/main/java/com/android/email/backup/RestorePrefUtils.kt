/*
 * Saves the mail app's general preferences and each real account's preferences into one JSON
 * object for backup, and writes them back on restore. generateSp1Json puts a "general" object and
 * a "special" object, keyed by email address, under "sp1", next to a "version" array that holds 1.
 * The two restore methods walk that same nesting with opt lookups, so a missing branch is logged
 * and skipped instead of throwing, and a missing leaf key falls back to a fixed default. A
 * caller-supplied isOldVersion flag marks old backups, and it only changes how the body load mode
 * is read.
 */
package com.android.email.backup

import android.text.TextUtils
import androidx.annotation.VisibleForTesting
import com.android.email.preferences.AccountPreferences
import com.android.email.preferences.MailPrefs
import com.android.email.providers.Account
import com.android.email.utils.LogUtils
import com.android.email.utils.ObjectConstructInjector
import com.android.email.utils.ResourcesUtils
import com.android.email.utils.logError
import org.json.JSONException
import org.json.JSONObject

/**
 * Builds the "sp1" settings JSON for backup and restores the general and per-account
 * preferences from it.
 */
object RestorePrefUtils {
    private const val TAG = "BackupAndRestore-" + "RestorePrefUtils"

    /**
     * Written as the only entry of the "version" array; no restore method here reads it back.
     */
    @VisibleForTesting
    internal const val JSON_VERSION_SP1 = 1

    /**
     * Mode values that old backups store in "netLoadBody"; only optNetLoadBody compares against
     * them.
     */
    @VisibleForTesting
    internal const val WPS_SHOW_IMAGE_FIRST = 1

    @VisibleForTesting
    internal const val WPS_SHOW_IMAGE_SECOND = 2

    @VisibleForTesting
    internal const val WPS_SHOW_IMAGE_ALWAYS = 4

    /**
     * A JSONException is logged and the partly built result is still returned, so it can lack
     * "sp1" and "version"; if generalJson throws, the result is empty. On success it looks like
     * {"sp1":{"general":{...},"special":{"<address>":{"ccToMe":...,"netLoadBody":...}}},"version":[1]}.
     */
    fun generateSp1Json(list: List<Account?>): JSONObject {
        val result = ObjectConstructInjector.newJsonObject()
        try {
            val sp1Object = ObjectConstructInjector.newJsonObject()
            sp1Object.put("general", this.generalJson)
            sp1Object.put("special", getAccountSpJson(list))
            result.put("sp1", sp1Object)
            val versions = ObjectConstructInjector.newJsonArray()
            versions.put(JSON_VERSION_SP1)
            result.put("version", versions)
            LogUtils.debug(TAG, "generateSp1Json: $result")
        } catch (e: JSONException) {
            logError(TAG, "generateSp1Json err: ${e.message}")
        }
        return result
    }

    /**
     * Skips null entries, virtual accounts and accounts with an empty address; a duplicate address
     * overwrites the earlier entry, because JSONObject.put replaces the key.
     */
    @VisibleForTesting
    @Throws(JSONException::class)
    internal fun getAccountSpJson(list: List<Account?>): JSONObject {
        val obj = ObjectConstructInjector.newJsonObject()
        for (account in list) {
            if (account == null || account.isVirtualAccount()) {
                continue
            }
            val emailAddress = account.getEmailAddress()
            if (TextUtils.isEmpty(emailAddress)) {
                continue
            }
            obj.put(emailAddress, getAddressJson(emailAddress))
        }
        return obj
    }

    /**
     * "netLoadBody" holds the stored load mode as it is, which a restore reads back unchanged when
     * isOldVersion is false.
     */
    @VisibleForTesting
    @Throws(JSONException::class)
    internal fun getAddressJson(emailAddress: String?): JSONObject {
        val obj = ObjectConstructInjector.newJsonObject()
        val pref: AccountPreferences = AccountPreferences.get(
                ResourcesUtils.getApplicationContext(), emailAddress)
        obj.put("ccToMe", pref.isSendToSelf())
        obj.put("netLoadBody", pref.getLoadMode())
        return obj
    }

    /**
     * Built again on every access from MailPrefs; its keys must match the ones
     * restoreGeneralSettings reads.
     */
    @get:VisibleForTesting
    @get:Throws(JSONException::class)
    internal val generalJson: JSONObject
        get() {
            val obj = ObjectConstructInjector.newJsonObject()
            val sp = MailPrefs.get()
            obj.put("topicComb", sp.isTopicMergeEnabled())
            obj.put("sendConfirm", sp.isSendConfirmEnabled())
            obj.put("showIcon", sp.isShowAvatarEnabled())
            obj.put("privacyPolicyRestricted", sp.isRestricted())
            return obj
        }

    /**
     * Old backups store a WPS image mode: the first and second modes map to 0, any other to 1.
     */
    @VisibleForTesting
    internal fun optNetLoadBody(accountSpJson: JSONObject, isOldVersion: Boolean): Int {
        if (isOldVersion) {
            // A missing key defaults to ALWAYS, which is neither the first nor the second mode, so
            // it maps to 1; for example 2 gives 0, while 3 and 4 give 1.
            val netLoadBody = accountSpJson.optInt("netLoadBody",
                    WPS_SHOW_IMAGE_ALWAYS)
            if (netLoadBody == WPS_SHOW_IMAGE_FIRST || netLoadBody == WPS_SHOW_IMAGE_SECOND) {
                return 0
            }
            return 1
        }
        // Current backups store the load mode itself; a missing key gives 1.
        return accountSpJson.optInt("netLoadBody", 1)
    }

    /**
     * Each guard stops at the first missing level (address, root, "sp1", "special", then the
     * address entry) and only logs, so the account's preferences stay as they were.
     */
    fun restoreAccountSpecialPreference(settingsJson: JSONObject?, emailAddress: String?,
                                        isOldVersion: Boolean) {
        if (TextUtils.isEmpty(emailAddress)) {
            LogUtils.error(TAG, "restoreAccountSpecialPreference address is empty")
            return
        }
        if (settingsJson == null) {
            LogUtils.error(TAG, "restoreAccountSpecialPreference settingsJson is null")
            return
        }
        val sp1Json = settingsJson.optJSONObject("sp1")
        if (sp1Json == null) {
            LogUtils.error(TAG, "restoreAccountSpecialPreference sp1Json is null")
            return
        }
        val specialJson = sp1Json.optJSONObject("special")
        if (specialJson == null) {
            LogUtils.error(TAG, "restoreAccountSpecialPreference specialJson is null")
            return
        }
        val accSpJson = specialJson.optJSONObject(emailAddress)
        if (accSpJson == null) {
            LogUtils.error(TAG, "restoreAccountSpecialPreference accSpJson is null")
            return
        }
        val pref: AccountPreferences = AccountPreferences.get(
                ResourcesUtils.getApplicationContext(), emailAddress)
        // If a key is absent from the entry, ccToMe restores to false and the load mode, through
        // optNetLoadBody, to 1.
        pref.setSendToSelf(accSpJson.optBoolean("ccToMe", false))
        pref.setLoadMode(optNetLoadBody(accSpJson, isOldVersion))
    }

    /**
     * Uses the same guarded descent as the account restore, down to "general".
     */
    fun restoreGeneralSettings(settingsJson: JSONObject?) {
        if (settingsJson == null) {
            LogUtils.error(TAG, "restoreGeneralSettings settingsJson is null")
            return
        }
        val sp1Json = settingsJson.optJSONObject("sp1")
        if (sp1Json == null) {
            LogUtils.error(TAG, "restoreGeneralSettings sp1Json is null")
            return
        }
        val generalJson = sp1Json.optJSONObject("general")
        if (generalJson == null) {
            LogUtils.error(TAG, "restoreGeneralSettings generalJson is null")
            return
        }
        // Absent keys fall back to these defaults, not to the current values: topic merge and
        // restriction on, send confirm and avatar off.
        val sp = MailPrefs.get()
        sp.setTopicMergeEnabled(generalJson.optBoolean("topicComb", true))
        sp.setSendConfirmEnabled(generalJson.optBoolean("sendConfirm", false))
        sp.setShowAvatarEnabled(generalJson.optBoolean("showIcon", false))
        sp.setRestricted(generalJson.optBoolean("privacyPolicyRestricted", true))
        LogUtils.debug(TAG, "restoreGeneralSettings generalJson=%s", generalJson)
    }
}
