/*
 * Extension helpers that move SDK model objects into and out of Parcels and serialized form. Each
 * wrap function turns a model into its Parcelable or Serializable wrapper and returns null for
 * null. The Parcel readers do the reverse for single values and lists. copyFields is the
 * reflective copier that wrapper constructors use to take over an instance's state.
 */
package com.norvavio.mail.serialize

import android.os.Parcel

import com.email.sdk.api.Account2
import com.email.sdk.api.Attachment
import com.email.sdk.api.Conversation
import com.email.sdk.api.Folder2
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.mail.AccountInfo2
import com.email.sdk.mail.setup.SetupData
import com.email.sdk.provider.EmailContent
import com.email.sdk.provider.EmailSmallBean
import com.norvavio.mail.serialize.api.ParcelableAccount
import com.norvavio.mail.serialize.api.ParcelableAttachment
import com.norvavio.mail.serialize.api.ParcelableConversation
import com.norvavio.mail.serialize.api.ParcelableFolder
import com.norvavio.mail.serialize.provider.ParcelableEmailSmallBean

import java.lang.reflect.Field
import java.lang.reflect.Modifier

/**
 * Copies the non-final, non-static fields declared along [origin]'s class hierarchy into the
 * same-named fields of this object's superclass hierarchy, one level at a time.
 */
fun Any.copyFields(origin: Any) {
    // Levels are paired: origin's runtime class goes with this object's direct superclass. Copying
    // lines up when this class directly extends origin's class, as ParcelableSetupData does with a
    // plain SetupData.
    var originLevel: Class<*>? = origin.javaClass

    var targetClass: Class<*> = this.javaClass
    var targetLevel = targetClass.superclass

    // If origin's class is neither this class nor one of its superclasses, nothing is copied and
    // no error is raised.
    if (origin.javaClass.isAssignableFrom(targetClass)) {
        // The walk ends at Object, the first class on the chain that a Class object is an instance
        // of.
        while (originLevel != null && !originLevel.isInstance(Any::class.java)) {
            val fs = originLevel.declaredFields
            val keepList = ArrayList<Field>(0)
            for (index in fs.indices) {
                val f = fs[index]
                val keep = Modifier.isFinal(f.modifiers).not() && Modifier.isStatic(f.modifiers).not()
                if (keep) {
                    keepList.add(f)
                }
            }
            for (f in keepList) {
                // getDeclaredField throws NoSuchFieldException if the paired target level has no
                // field with that name.
                val targetField = targetLevel.getDeclaredField(f.name)
                f.isAccessible = true
                targetField.isAccessible = true
                // Values are assigned as read, so reference fields end up pointing at the same
                // objects as in origin.
                targetField.set(this, f.get(origin))
            }
            originLevel = originLevel.superclass
            targetLevel = targetLevel.superclass
        }
    }
}

fun ParcelableUriWrapper?.unwrapUri(): Uri2? {
    return this?.getUri()
}

fun Parcel.readEmailSmallBeanList(): ArrayList<EmailSmallBean?>? {
    return this.readArrayList(ParcelableEmailSmallBean::class.java.classLoader)?.map { it as EmailSmallBean }?.toCollection(ArrayList())
}

fun Parcel.readUriList(): ArrayList<Uri2?>? {
    // Each element must be a ParcelableUriWrapper, and a wrapper that holds no uri gives a null
    // entry.
    return this.readArrayList(ParcelableUriWrapper::class.java.classLoader)?.map { (it as ParcelableUriWrapper).getUri() }?.toCollection(ArrayList())
}

fun Parcel.readUri(loader: ClassLoader?): Uri2? {
    return this.readParcelable<ParcelableUriWrapper>(loader)?.getUri()
}

fun SetupData?.wrapSetupData(): ParcelableSetupData? {
    return this?.let {
        val p = it as? ParcelableSetupData
        // An object that already is a ParcelableSetupData is returned as it is rather than copied
        // again.
        p ?: ParcelableSetupData(it)
    }
}

fun Uri2?.wrapUri(): ParcelableUriWrapper? {
    return this?.let { ParcelableUriWrapper(it) }
}

fun Account2?.wrapAccount(): ParcelableAccount? {
    return this?.let {
        ((it as? ParcelableAccount) ?: ParcelableAccount(it))
    }
}

fun Attachment?.wrapAttachment(): ParcelableAttachment? {
    return this?.let {
        ((it as? ParcelableAttachment) ?: ParcelableAttachment(it))
    }
}

fun Conversation?.wrapConversation(): ParcelableConversation? {
    return this?.let {
        ((it as? ParcelableConversation) ?: ParcelableConversation(it))
    }
}

fun Folder2?.wrapFolder(): ParcelableFolder? {
    return this?.let {
        ((it as? ParcelableFolder) ?: ParcelableFolder(it))
    }
}

fun com.email.sdk.provider.Account2?.wrapProviderAccount(): com.norvavio.mail.serialize.provider.ParcelableAccount? {
    return this?.let {
        ((it as? com.norvavio.mail.serialize.provider.ParcelableAccount)
            ?: com.norvavio.mail.serialize.provider.ParcelableAccount(it))
    }
}

fun EmailContent.Attachment2?.wrapProviderAttachment(): com.norvavio.mail.serialize.provider.ParcelableAttachment? {
    return this?.let {
        ((it as? com.norvavio.mail.serialize.provider.ParcelableAttachment)
            ?: com.norvavio.mail.serialize.provider.ParcelableAttachment(it))
    }
}

fun EmailSmallBean?.wrapEmailSmallBean(): ParcelableEmailSmallBean? {
    // Unlike the other wrap helpers, this one always builds a new ParcelableEmailSmallBean.
    return this?.let { ParcelableEmailSmallBean(it) }
}

fun List<Uri2?>.toUriWrappers(): Array<ParcelableUriWrapper?> {
    // Null entries stay null, so the array keeps the list's size and order; for example [a, null]
    // becomes [wrapper of a, null].
    return this.map { it.wrapUri() }.toTypedArray()
}

fun ArrayList<EmailSmallBean?>.toEmailSmallBeans(): Array<ParcelableEmailSmallBean?> {
    return this.map {
        if (it != null) it.wrapEmailSmallBean() else null
    }.toTypedArray()
}

fun AccountInfo2?.wrapProvider(): SerializableProvider? {
    return this?.let {
        ((it as? SerializableProvider) ?: SerializableProvider(it))
    }
}
