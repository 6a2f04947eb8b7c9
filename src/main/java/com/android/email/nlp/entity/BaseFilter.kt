/*
 * Entity filters extend this; its matches defers to the interface default, which returns true.
 */
package com.android.email.nlp.entity

import com.android.email.nlp.Entity

/**
 * Entity过滤器基类
 */
abstract class BaseFilter : Filter<Entity> {

    override fun matches(entity: Entity) = super.matches(entity)
}
