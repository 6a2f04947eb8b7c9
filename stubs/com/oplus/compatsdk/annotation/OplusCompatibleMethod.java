// Stand-in for the OPLUS compat SDK's OplusCompatibleMethod annotation (served by no registry): marks a method that
// answers for the device's framework version.
package com.oplus.compatsdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface OplusCompatibleMethod {
}
