/*
 * Holds the signature being edited for one account and exposes it to the screen as LiveData. On
 * construction it either takes a passed-in signature or builds a default one, then snapshots that
 * value. Later edits can be compared against the snapshot or against an originalSignature assigned
 * from outside. Saving runs on the IO dispatcher, logs an analytics event keyed by the chosen
 * style and hands the current value to the repository. The avatar field also serves as the
 * default-image marker: a fixed data URI is written at creation and later matched literally.
 */
package com.android.email.signature

import android.app.Application
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.android.email.EmailApplication
import com.android.email.R
import com.android.email.utils.ScreenUtils
import com.android.email.utils.dcs.DcsUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SignatureViewModel(
    private val repository: SignatureRepository,
    private val accountId: Long?,
    private val emailAddress: String,
    application: Application,
    private val initialSignature: Signature?
) : AndroidViewModel(application) {

    /**
     * Stored signature for the account as supplied by the repository; accountId may be null and is
     * passed through unchanged.
     */
    private val signatureLiveData = repository.getSignature(accountId)
    /**
     * Built during construction, so initialSignature and the application are already available at
     * this point.
     */
    private val editableSignature = createDefaultSignature()
    /**
     * Must stay below editableSignature, because property initializers run top to bottom and
     * moving it up would read that field before it is assigned. The snapshot is taken once, before
     * any edit, and only isUnchanged uses it.
     */
    private val savedSignature = editableSignature.value?.copy()
    /**
     * 原始签名对象（用于比较是否有变化）
     */
    var originalSignature by SetOnlyOnceObject<Signature?>()

    /**
     * 创建默认签名对象
     */
    private fun createDefaultSignature(): MutableLiveData<Signature?> {
        // A supplied signature is used as-is, so the email address and slogan defaults below are
        // not applied to it.
        if (initialSignature != null) {
            return MutableLiveData(initialSignature)
        }
        val context = getApplication<EmailApplication>()
        val resources = context.resources
        // Both slogan strings are formatted with the device brand; the tablet variant is chosen
        // only when tablet UI is enabled.
        val product = if (ScreenUtils.isTabletUiEnabled()) {
            resources.getString(R.string.signature_slogan_brand_tablet, Build.BRAND)
        } else {
            resources.getString(R.string.signature_slogan_brand, Build.BRAND)
        }
        // signatureId stays null because this default has not been stored yet; style starts at 0,
        // which insertSignature logs as the no-signature case.
        return MutableLiveData(Signature(
            signatureId = null,
            accountId = accountId,
            name = MutableLiveData(""),
            avatar = MutableLiveData("data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAEgAAABICAYAAABV7bNHAAAAAXNSR0IArs4c6QAAAARzQklUCAgICHwIZIgAAAcDSURBVHic7ZztbxtFHse/v1lbG61cXKtRlSe1ocW76yJRqiJ4AQIh7oJ6tL1CqSrxDwACofL0DvECxJ2EEOLhv+gdgfZ6LUi98iAQcEApArSzdltoRRpkpTJOjFUn8vx4kdpNUtux493xJncfKYo9nvnNV1/tzszOzgxBM7lcbqRare4komGl1AiAYSIaBjDCzMMAQES/AJhg5gkhRP0zEX3tOM6ETr0UdgXMTGfPnr2jWq3uBrAbwPYuQ54BcEwIcSydTv+XiLh7lc0JzSDf9x9k5oeYeRcRbQijDma+TEQniGjccZx3w6gjUIOYmXzfP8DMLxORHWTsNvABvOC67j+DDBqYQZ7njQH4GxHtDCrmCvlaCPGsbdufBBGsa4Oy2eytSqm3AdwVgJ7AYOaThmE8b9v2mW7iiC4EkJTyZaXUaUTMHAAgoj8ppU77vv9iV3FWUujSpUvW9PT0OID7u6lcF8x8LJlMHhwaGip3WrZjg7LZ7Bal1HEATqdle4wfj8fHtm7derGTQh3dYp7njSmlvsXqMwcAnLm5ue+klPd2Uqhtg6SUjxPRBwBu6FhadFgP4JTneY+2W6CtW8zzvDEiOoEuGvWIoQD82XXdU8tlXNagc+fOpWdnZ08TUSIQadGhyMy3ZzKZbKtMLQ2SUq4D8B2AG4NUFiHOG4axI51OTzfL0PSWYWYB4AjWrjkAsKVarY4zc9MLpalBUsq3AHTU4q9S7vN9//VmPzZ0Tkp5J4BPQ5MUQYjodsdxvlqa3uwKeiNkPZFDKfVao/TrDJJS7gVwW+iKIgYR3e37/q6l6Y2uoFc16IkkzPz3pWmLDPI87xGszseIoNgupTywMKHeSDOz8H3/LDR360IIJJNJJJNJmKYJAKhUKigWiygWi1BK6ZQDAOcdx7mpNtddN+iqc4d1KrEsC8PDwxCicV+hlMLFixdRqVR0yoIQYr9t2+PA4lvsrzpFmKbZ0hxg/uratGlT/crShVLqwboGoD5q3qNTxMjISEtzagghMDg4qEHRIupeCADwff8eaJzGSCQSiMVibec3TROJhNZn5WQ2m70buHaL7dVZe19fn5Yy3aCU2gNcM2ifzspX0qbobocA7AcAkcvlbgYwqrPmlfRKunsyADdKKR2hlNL+WDE3N6elTLcw804BQHsXMTMz09EAUCmFmZmZEBU1ZVAws3aDlFKYmppqO38+n+/FiBoABgWAoV7UXCgUUCgU2spXLBY1KLoeIhqMoQe3WI18Po9yuYz+/v7reqlKpYKpqSmUSqUeqQMADPXUIAAolUoolUqIx+OIx+MA5hvkXjTKDRiMMfNGotAXmi1LhExZyMBaeREYCsxsxAD8CuCmXokQQjQdJVcqlV71XjUmY0Q0CY0GWZaFRCIB0zTR19e37BO9UgpXrlypT6JpHlFP1q6gUDFNE6lUCuvWrWtrimMhQghYlgXLspBKpeqDxkKhELpZRDQZAzAZVgWWZWHDhg2wLCuwmAunaMvlMi5fvoxyueN1Ue0yGWPmX8PoxTZu3IhUKhV43IXUrqxCoYB8Ph9GFZMCIVxBiUQidHMWkkqlwppQuyQAfBN01P7+/qBD9qROIcQ3IpPJfA/gpyAD92ByK4w6f7Zt26t1KUeDjr7aYeZ3gGtTrv83aAmGYRwFrhrkOM5HAHozpxBNpmtbGQQAEJFi5uO91RQpjtQ+1Ie1RDTeGy3Rg4jqW6vqBjmOM46Ae7PVCDNnbdt+r/Z90RBaSvkwgH9oVxUhFi5cABqsUZRSfoX/wRVmAMDMpzOZzKL9bo0erQ9p0hNFnlyacJ1Brut+xswn9eiJFO9nMpnPlyY2nJxh5qfD1xMtDMN4rlF6Q4O2bdv2Q6MFjWsVZn4pnU7/2Oi3lhNBnucdI6IHwpEVGU64rvuXZj+2nP9MpVIHAcjAJUUHf/369QdaZWhp0MDAwO9CiAewNp/TigB2DQwM/N4q07Iz6LZtnyei/ZjfhLZWUAAecl132SeHtl4xOI7zHwBPdKsqKhDRY+3sNgQ63PXs+/4updThVbz7cBrAPtd1P2y3QMevM6SUDoD3oXnZXgCcE0KM2bZ9vpNCHb+bd13XN01zBzN/3GnZHnIKwI5OzQG6OLuDmY2rO/WeWmkMTbzpOM4zRLSiTqbrN4ZXdye+gYjNADDzF4ZhHLJt+8tu4gR5PM5uInoFwC1BxVwhZ4QQL9i2/e8gggV+wFI2mz2olHqJiNJBxm6j7qwQ4kXbtg8HeWxXqEd0AdjLzPswfyREGPxGRO8BOLoqjuhqBDOLXC53V7Va3QtgT7dHdzFzFsC/DMM4mk6nP11p49su2hcnXrhwITU7OzuqlBoFMMrMo5gfU9X+GEAOwETtvxAiB2DCNM0LmzdvXn7tcID8AVbEc4k5VRD7AAAAAElFTkSuQmCC"),
            email = MutableLiveData(emailAddress),
            phone = MutableLiveData(""),
            company = MutableLiveData(""),
            office = MutableLiveData(""),
            address = MutableLiveData(""),
            style = MediatorLiveData<Int>().apply { value = 0 },
            background = MutableLiveData(0),
            signature = MutableLiveData(product),
            informationSecurity = MutableLiveData(false)
        ))
    }

    fun getEditableSignature() = editableSignature

    fun getSignatureLiveData() = signatureLiveData

    /**
     * Returns -1L without saving when there is no editable signature, otherwise whatever
     * saveSignature yields. The work runs on Dispatchers.IO combined with the view model's
     * coroutine context.
     */
    suspend fun insertSignature() = withContext(viewModelScope.coroutineContext + Dispatchers.IO) {
        val signature = editableSignature.value
        if (signature == null) {
            return@withContext -1L
        }
        when (signature.style.value) {
            // 未选中任何风格 进行标识
            0 -> DcsUtils.trackEvent("Signature", LABEL_SIGNATURE_DISABLE, null)
            else -> {
                // A null style also lands in this branch and is logged as 0. For example, a null
                // style gives trackIntEvent(..., 0), while style 3 logs 3.
                DcsUtils.trackIntEvent("Signature", LABEL_SIGNATURE_EDIT_SAVE, signature.style.value ?: 0)
            }
        }
        // The current value object is passed on directly, together with its LiveData fields.
        repository.saveSignature(signature)
    }

    /**
     * Compares with the construction-time snapshot; returns false, not true, when the editable
     * value is null.
     */
    fun isUnchanged() = editableSignature.value?.let {
        it == savedSignature
    } ?: false

    /**
     * Plain equality against the current editable value; gives false when that value is null.
     */
    fun matchesCurrent(signature: Signature) = editableSignature.value == signature

    /**
     * True only when the avatar still holds exactly the data URI written by
     * createDefaultSignature, so both literals must stay identical. A null signature or a null
     * avatar value gives false.
     */
    fun hasDefaultImage() = editableSignature.value?.avatar?.let {
        it.value?.equals("data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAEgAAABICAYAAABV7bNHAAAAAXNSR0IArs4c6QAAAARzQklUCAgICHwIZIgAAAcDSURBVHic7ZztbxtFHse/v1lbG61cXKtRlSe1ocW76yJRqiJ4AQIh7oJ6tL1CqSrxDwACofL0DvECxJ2EEOLhv+gdgfZ6LUi98iAQcEApArSzdltoRRpkpTJOjFUn8vx4kdpNUtux493xJncfKYo9nvnNV1/tzszOzgxBM7lcbqRare4komGl1AiAYSIaBjDCzMMAQES/AJhg5gkhRP0zEX3tOM6ETr0UdgXMTGfPnr2jWq3uBrAbwPYuQ54BcEwIcSydTv+XiLh7lc0JzSDf9x9k5oeYeRcRbQijDma+TEQniGjccZx3w6gjUIOYmXzfP8DMLxORHWTsNvABvOC67j+DDBqYQZ7njQH4GxHtDCrmCvlaCPGsbdufBBGsa4Oy2eytSqm3AdwVgJ7AYOaThmE8b9v2mW7iiC4EkJTyZaXUaUTMHAAgoj8ppU77vv9iV3FWUujSpUvW9PT0OID7u6lcF8x8LJlMHhwaGip3WrZjg7LZ7Bal1HEATqdle4wfj8fHtm7derGTQh3dYp7njSmlvsXqMwcAnLm5ue+klPd2Uqhtg6SUjxPRBwBu6FhadFgP4JTneY+2W6CtW8zzvDEiOoEuGvWIoQD82XXdU8tlXNagc+fOpWdnZ08TUSIQadGhyMy3ZzKZbKtMLQ2SUq4D8B2AG4NUFiHOG4axI51OTzfL0PSWYWYB4AjWrjkAsKVarY4zc9MLpalBUsq3AHTU4q9S7vN9//VmPzZ0Tkp5J4BPQ5MUQYjodsdxvlqa3uwKeiNkPZFDKfVao/TrDJJS7gVwW+iKIgYR3e37/q6l6Y2uoFc16IkkzPz3pWmLDPI87xGszseIoNgupTywMKHeSDOz8H3/LDR360IIJJNJJJNJmKYJAKhUKigWiygWi1BK6ZQDAOcdx7mpNtddN+iqc4d1KrEsC8PDwxCicV+hlMLFixdRqVR0yoIQYr9t2+PA4lvsrzpFmKbZ0hxg/uratGlT/crShVLqwboGoD5q3qNTxMjISEtzagghMDg4qEHRIupeCADwff8eaJzGSCQSiMVibec3TROJhNZn5WQ2m70buHaL7dVZe19fn5Yy3aCU2gNcM2ifzspX0qbobocA7AcAkcvlbgYwqrPmlfRKunsyADdKKR2hlNL+WDE3N6elTLcw804BQHsXMTMz09EAUCmFmZmZEBU1ZVAws3aDlFKYmppqO38+n+/FiBoABgWAoV7UXCgUUCgU2spXLBY1KLoeIhqMoQe3WI18Po9yuYz+/v7reqlKpYKpqSmUSqUeqQMADPXUIAAolUoolUqIx+OIx+MA5hvkXjTKDRiMMfNGotAXmi1LhExZyMBaeREYCsxsxAD8CuCmXokQQjQdJVcqlV71XjUmY0Q0CY0GWZaFRCIB0zTR19e37BO9UgpXrlypT6JpHlFP1q6gUDFNE6lUCuvWrWtrimMhQghYlgXLspBKpeqDxkKhELpZRDQZAzAZVgWWZWHDhg2wLCuwmAunaMvlMi5fvoxyueN1Ue0yGWPmX8PoxTZu3IhUKhV43IXUrqxCoYB8Ph9GFZMCIVxBiUQidHMWkkqlwppQuyQAfBN01P7+/qBD9qROIcQ3IpPJfA/gpyAD92ByK4w6f7Zt26t1KUeDjr7aYeZ3gGtTrv83aAmGYRwFrhrkOM5HAHozpxBNpmtbGQQAEJFi5uO91RQpjtQ+1Ie1RDTeGy3Rg4jqW6vqBjmOM46Ae7PVCDNnbdt+r/Z90RBaSvkwgH9oVxUhFi5cABqsUZRSfoX/wRVmAMDMpzOZzKL9bo0erQ9p0hNFnlyacJ1Brut+xswn9eiJFO9nMpnPlyY2nJxh5qfD1xMtDMN4rlF6Q4O2bdv2Q6MFjWsVZn4pnU7/2Oi3lhNBnucdI6IHwpEVGU64rvuXZj+2nP9MpVIHAcjAJUUHf/369QdaZWhp0MDAwO9CiAewNp/TigB2DQwM/N4q07Iz6LZtnyei/ZjfhLZWUAAecl132SeHtl4xOI7zHwBPdKsqKhDRY+3sNgQ63PXs+/4updThVbz7cBrAPtd1P2y3QMevM6SUDoD3oXnZXgCcE0KM2bZ9vpNCHb+bd13XN01zBzN/3GnZHnIKwI5OzQG6OLuDmY2rO/WeWmkMTbzpOM4zRLSiTqbrN4ZXdye+gYjNADDzF4ZhHLJt+8tu4gR5PM5uInoFwC1BxVwhZ4QQL9i2/e8gggV+wFI2mz2olHqJiNJBxm6j7qwQ4kXbtg8HeWxXqEd0AdjLzPswfyREGPxGRO8BOLoqjuhqBDOLXC53V7Va3QtgT7dHdzFzFsC/DMM4mk6nP11p49su2hcnXrhwITU7OzuqlBoFMMrMo5gfU9X+GEAOwETtvxAiB2DCNM0LmzdvXn7tcID8AVbEc4k5VRD7AAAAAElFTkSuQmCC") } ?: false

    /**
     * Unlike isUnchanged, this measures against originalSignature; a null editable value reports
     * no changes.
     */
    fun hasChanges() = editableSignature.value?.let { it != originalSignature } ?: false

    /**
     * Writes data into the avatar field of the current signature; does nothing when no signature
     * is present.
     */
    fun updateText(data: String) {
        editableSignature.value?.let {
            it.avatar.value = data
        }
    }

    /**
     * Event labels that insertSignature sends under the "Signature" category.
     */
    companion object {
        private const val LABEL_SIGNATURE_DISABLE = "no_signature"
        private const val LABEL_SIGNATURE_EDIT_SAVE = "signature_edit_save"
    }

}
