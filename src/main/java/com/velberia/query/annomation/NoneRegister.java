/*
 * Marker annotation for methods, kept in class files by CLASS retention but not readable through
 * runtime reflection.
 */
package com.velberia.query.annomation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.CLASS)
public @interface NoneRegister {
}
