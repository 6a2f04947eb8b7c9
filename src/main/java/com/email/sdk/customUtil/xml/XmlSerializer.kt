/*
 * Declares an empty marker interface that defines no serialization methods.
 */
package com.email.sdk.customUtil.xml

interface XmlSerializer
