package com.email.sdk.customUtil.sdk

/**
 * A [Uri2] in the plain form that travels in a parcel (the tablet build's `AParcel`): [choices] holds the
 * uri's text, [selections] the name of the uri's class (so that an attachment's uri comes back as one), and
 * [children] the bindings of nested values. [Uri2.toChoiceBinding] makes it, [Uri2.fromChoiceBinding] reads it.
 */
open class ContactChoiceBinding {
    var choices: MutableList<Any?> = ArrayList()
    var selections: MutableList<Any?> = ArrayList()
    var children: MutableList<ContactChoiceBinding?> = ArrayList()
}
