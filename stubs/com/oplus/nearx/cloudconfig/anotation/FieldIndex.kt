// Stand-in for the NearX cloud-config SDK's field annotation (an SDK core that no registry serves): which stored
// column (data1..data19) fills an entity field.
package com.oplus.nearx.cloudconfig.anotation

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class FieldIndex(val index: Int)
