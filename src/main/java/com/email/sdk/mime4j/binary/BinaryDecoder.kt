/*
 * Marker interface narrowing Decoder to binary decoders; declares no members.
 */
package com.email.sdk.mime4j.binary

interface BinaryDecoder : Decoder
