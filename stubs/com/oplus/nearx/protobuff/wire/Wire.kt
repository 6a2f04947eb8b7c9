// Stand-in for the NearX protobuf runtime (a repackaged Wire, served by no registry under this package): the names
// the cloud-config messages use, handed on to Square's Wire runtime (com.squareup.wire:wire-runtime).
package com.oplus.nearx.protobuff.wire

typealias Message<M, B> = com.squareup.wire.Message<M, B>
typealias ProtoAdapter<E> = com.squareup.wire.ProtoAdapter<E>
typealias ProtoReader = com.squareup.wire.ProtoReader
typealias ProtoWriter = com.squareup.wire.ProtoWriter
typealias FieldEncoding = com.squareup.wire.FieldEncoding

/** Marks a message field with its tag and adapter; the adapters of these messages are written by hand. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class WireField(val tag: Int = 0, val adapter: String = "")
