/*
 * Declares a class with no fields or methods.
 */
package com.huawei.mail.utils;

public class HwAnimationReflection {
}
