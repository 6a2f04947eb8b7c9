/*
 * Holds one account's signature as a Room entity whose editable fields are LiveData holders, so
 * screens can observe and edit each field directly. The unique index on account_id allows at most
 * one row per account. writeToParcel and the Parcel constructor pass the thirteen fields as plain
 * values in one fixed order, and reading builds fresh LiveData holders. copy() also builds
 * separate holders for editing. equals and hashCode look only at field values, never at the ids,
 * so two signatures with the same content are equal even if they belong to different accounts.
 */
package com.android.email.signature

import android.os.Parcel
import android.os.Parcelable
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.Objects

@Entity(indices = [Index(value = ["account_id"], unique = true)])
class Signature(
    @ColumnInfo(name = "_id") @PrimaryKey(autoGenerate = true) val signatureId: Int?,
    @ColumnInfo(name = "account_id") val accountId: Long?,
    val name: MutableLiveData<String>,
    val avatar: MutableLiveData<String>,
    val email: MutableLiveData<String>,
    val phone: MutableLiveData<String>,
    val company: MutableLiveData<String>,
    val office: MutableLiveData<String>,
    val address: MutableLiveData<String>,
    val style: MediatorLiveData<Int>,
    val background: MutableLiveData<Int>,
    val signature: MutableLiveData<String>,
    @ColumnInfo(name = "information_security") val informationSecurity: MutableLiveData<Boolean>
) : Parcelable {

    /**
     * Reads the values in exactly the order writeToParcel wrote them. readValue restores nulls,
     * and each as? cast yields null instead of throwing when a stored value has another type. Any
     * change to the field list must change both methods together.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Long::class.java.classLoader) as? Long,
        SignatureUtils.toMutableLiveData(parcel.readValue(String::class.java.classLoader) as? String),
        SignatureUtils.toMutableLiveData(parcel.readValue(String::class.java.classLoader) as? String),
        SignatureUtils.toMutableLiveData(parcel.readValue(String::class.java.classLoader) as? String),
        SignatureUtils.toMutableLiveData(parcel.readValue(String::class.java.classLoader) as? String),
        SignatureUtils.toMutableLiveData(parcel.readValue(String::class.java.classLoader) as? String),
        SignatureUtils.toMutableLiveData(parcel.readValue(String::class.java.classLoader) as? String),
        SignatureUtils.toMutableLiveData(parcel.readValue(String::class.java.classLoader) as? String),
        SignatureUtils.toMediatorLiveData(parcel.readValue(String::class.java.classLoader) as? Int),
        SignatureUtils.toMutableLiveData(parcel.readValue(String::class.java.classLoader) as? Int),
        SignatureUtils.toMutableLiveData(parcel.readValue(String::class.java.classLoader) as? String),
        SignatureUtils.toMutableLiveData(parcel.readValue(String::class.java.classLoader) as? Boolean)
    )

    /**
     * Returns a signature with the same ids and current values but its own LiveData holders, so
     * observers of the original do not see edits made to the copy, and the reverse also holds.
     */
    fun copy(): Signature {
        val nameCopy = MutableLiveData<String>(name.value)
        val avatarCopy = MutableLiveData<String>(avatar.value)
        val emailCopy = MutableLiveData<String>(email.value)
        val phoneCopy = MutableLiveData<String>(phone.value)
        val companyCopy = MutableLiveData<String>(company.value)
        val officeCopy = MutableLiveData<String>(office.value)
        val addressCopy = MutableLiveData<String>(address.value)
        // Assigning value calls setValue, which LiveData allows only on the main thread, so copy()
        // must run there. The new mediator has no sources, so the copy's style changes only when
        // it is set directly.
        val styleCopy = MediatorLiveData<Int>().apply { value = style.value }
        val backgroundCopy = MutableLiveData<Int>(background.value)
        val signatureCopy = MutableLiveData<String>(signature.value)
        val isChecked = MutableLiveData<Boolean>(informationSecurity.value)
        return Signature(
            signatureId,
            accountId,
            nameCopy,
            avatarCopy,
            emailCopy,
            phoneCopy,
            companyCopy,
            officeCopy,
            addressCopy,
            styleCopy,
            backgroundCopy,
            signatureCopy,
            isChecked
        )
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Compares the eleven field values but never signatureId or accountId. Name, email, phone,
     * company, office and address ignore letter case, while avatar and signature must match
     * exactly; two nulls count as equal. For example, names "Ann" and "ANN" match, but avatars
     * "a.png" and "A.png" do not.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is Signature) {
            return false
        }
        return other.name.value.equals(name.value, ignoreCase = true)
                && other.avatar.value.equals(avatar.value, ignoreCase = false)
                && other.email.value.equals(email.value, ignoreCase = true)
                && other.phone.value.equals(phone.value, ignoreCase = true)
                && other.company.value.equals(company.value, ignoreCase = true)
                && other.office.value.equals(office.value, ignoreCase = true)
                && other.address.value.equals(address.value, ignoreCase = true)
                && other.style.value == style.value
                && other.background.value == background.value
                && other.signature.value.equals(signature.value)
                && other.informationSecurity.value == informationSecurity.value
    }

    /**
     * Hashes only the email, with each character folded to upper and then lower case. Emails that
     * equals treats as the same because they differ only in case therefore hash alike. A null
     * email hashes as a single null element.
     */
    override fun hashCode(): Int {
        return Objects.hash(email.value?.map { Character.toLowerCase(Character.toUpperCase(it)) })
    }

    /**
     * Lists the fields one per line and leaves out the ids and avatar.
     */
    override fun toString(): String {
        val stringBuilder = StringBuilder().append("name: ").append(name.value)
            .append(" \n").append("email: ").append(email.value).append(" \n")
            .append("phone: ").append(phone.value).append(" \n").append("company: ")
            .append(company.value).append(" \n").append("office: ").append(office.value)
            .append(" \n").append("address: ").append(address.value).append(" \n")
            .append("signature: ").append(signature.value).append(" \n").append("style: ")
            .append(style.value).append(" \n").append("background: ")
            .append(background.value).append(" \n").append("informationSecurity: ")
            .append(informationSecurity.value)
        return stringBuilder.toString()
    }

    /**
     * Writes each field's current value, not its LiveData holder. writeValue tags each value with
     * its type, so nulls and boxed Int, Long and Boolean values are read back unchanged as long as
     * the reader keeps this order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeValue(signatureId)
            writeValue(accountId)
            writeValue(name.value)
            writeValue(avatar.value)
            writeValue(email.value)
            writeValue(phone.value)
            writeValue(company.value)
            writeValue(office.value)
            writeValue(address.value)
            writeValue(style.value)
            writeValue(background.value)
            writeValue(signature.value)
            writeValue(informationSecurity.value)
        }
    }

    /**
     * Naming the companion CREATOR makes Kotlin emit the static CREATOR field that the Parcelable
     * mechanism looks up to rebuild a Signature.
     */
    companion object CREATOR : Parcelable.Creator<Signature> {
        override fun createFromParcel(parcel: Parcel): Signature {
            return Signature(parcel)
        }

        override fun newArray(size: Int): Array<Signature?> {
            return arrayOfNulls(size)
        }
    }
}
