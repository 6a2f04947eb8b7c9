/*
 * Empty base interface for encoders, which BinaryEncoder extends.
 */
package com.email.sdk.mime4j.binary

interface Encoder {

}
