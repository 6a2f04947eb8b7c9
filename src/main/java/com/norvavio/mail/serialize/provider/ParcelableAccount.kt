package com.norvavio.mail.serialize.provider

import android.os.Parcel
import android.os.Parcelable
import com.email.sdk.provider.Account2
import com.email.sdk.provider.Credential
import com.email.sdk.provider.HostAuth
import com.norvavio.mail.serialize.copyFields

/**
 * Parcelable form of the SDK's stored [Account2], as the setup pages hand it on: its row, its flags
 * that are not stored, and its two servers (which may not be stored yet during a setup).
 */
class ParcelableAccount : Account2, Parcelable {

    constructor(account: Account2) {
        copyFields(account)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(displayName)
        dest.writeString(emailAddress)
        dest.writeString(syncKey)
        dest.writeInt(syncLookback)
        dest.writeInt(syncInterval)
        dest.writeLong(hostAuthKeyRecv)
        dest.writeLong(hostAuthKeySend)
        dest.writeInt(this.flags)
        dest.writeString(senderName)
        dest.writeString(ringtoneUri)
        dest.writeString(protocolVersion)
        dest.writeString(securitySyncKey)
        dest.writeString(signature)
        dest.writeLong(policyKey)
        dest.writeLong(pingDuration)
        dest.writeInt(type)
        dest.writeInt(if (isTemporary) 1 else 0)
        dest.writeInt(if (supportIdel) 1 else 0)
        writeHostAuth(dest, hostAuthRecv)
        writeHostAuth(dest, hostAuthSend)
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    private constructor(parcel: Parcel) {
        id = parcel.readLong()
        displayName = parcel.readString()
        emailAddress = parcel.readString()
        syncKey = parcel.readString()
        syncLookback = parcel.readInt()
        syncInterval = parcel.readInt()
        hostAuthKeyRecv = parcel.readLong()
        hostAuthKeySend = parcel.readLong()
        flags = parcel.readInt()
        senderName = parcel.readString()
        ringtoneUri = parcel.readString()
        protocolVersion = parcel.readString()
        securitySyncKey = parcel.readString()
        signature = parcel.readString()
        policyKey = parcel.readLong()
        pingDuration = parcel.readLong()
        type = parcel.readInt()
        isTemporary = parcel.readInt() == 1
        supportIdel = parcel.readInt() == 1
        hostAuthRecv = readHostAuth(parcel)
        hostAuthSend = readHostAuth(parcel)
    }

    companion object CREATOR : Parcelable.Creator<ParcelableAccount> {
        override fun createFromParcel(parcel: Parcel): ParcelableAccount {
            return ParcelableAccount(parcel)
        }

        override fun newArray(size: Int): Array<ParcelableAccount?> {
            return arrayOfNulls(size)
        }

        /**
         * A server travels as a presence flag and its fields. Its OAuth tokens travel only while they
         * are not stored (no credential row): a stored one is read again from its row by its key.
         */
        private fun writeHostAuth(dest: Parcel, auth: HostAuth?) {
            dest.writeInt(if (auth == null) 0 else 1)
            auth ?: return
            dest.writeLong(auth.id)
            dest.writeString(auth.protocol)
            dest.writeString(auth.address)
            dest.writeInt(auth.port)
            dest.writeInt(auth.flags)
            dest.writeString(auth.login)
            dest.writeString(auth.password)
            dest.writeString(auth.domain)
            dest.writeString(auth.clientCertAlias)
            dest.writeLong(auth.credentialKey)
            dest.writeString(auth.redirectAddress)
            dest.writeInt(auth.attemptMode)
            val credential = if (auth.credentialKey < 0) auth.getCredential() else null
            dest.writeInt(if (credential == null) 0 else 1)
            credential ?: return
            dest.writeString(credential.provider)
            dest.writeString(credential.accessToken)
            dest.writeString(credential.refreshToken)
            dest.writeLong(credential.expiresAt)
        }

        private fun readHostAuth(parcel: Parcel): HostAuth? {
            if (parcel.readInt() == 0) return null
            val auth = HostAuth()
            auth.id = parcel.readLong()
            auth.protocol = parcel.readString()
            auth.address = parcel.readString()
            auth.port = parcel.readInt()
            auth.flags = parcel.readInt()
            auth.login = parcel.readString()
            auth.password = parcel.readString()
            auth.domain = parcel.readString()
            auth.clientCertAlias = parcel.readString()
            auth.credentialKey = parcel.readLong()
            auth.redirectAddress = parcel.readString()
            auth.attemptMode = parcel.readInt()
            if (parcel.readInt() == 1) {
                val credential = Credential()
                credential.provider = parcel.readString()
                credential.accessToken = parcel.readString()
                credential.refreshToken = parcel.readString()
                credential.expiresAt = parcel.readLong()
                // setCredential sets the OAuth flag, which the flags read above already hold.
                auth.setCredential(credential)
            }
            return auth
        }
    }
}
