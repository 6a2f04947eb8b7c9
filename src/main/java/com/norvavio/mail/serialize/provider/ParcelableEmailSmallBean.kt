package com.norvavio.mail.serialize.provider

import com.email.sdk.provider.EmailSmallBean

/**
 * The tablet build's parcelable form of a picked recipient. The SDK's [EmailSmallBean] is the WPS app's,
 * which is parcelable itself (name, address, contact id, pinyin; read back as an [EmailSmallBean]), so this
 * copy only takes over its values and its checked state.
 */
class ParcelableEmailSmallBean(bean: EmailSmallBean) :
    EmailSmallBean(bean.email, bean.name, bean.id, bean.pinyin) {

    init {
        ischecked = bean.ischecked
    }
}
