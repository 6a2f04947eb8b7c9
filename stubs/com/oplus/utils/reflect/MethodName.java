// Stand-in for the OPLUS reflection helper library (com.oplus.utils.reflect, served by no registry): names the
// target method (and its parameter types) that a RefMethod field of a mirror class binds to.
package com.oplus.utils.reflect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface MethodName {
    String name();

    Class<?>[] params() default {};
}
