package com.android.email.constants;

/**
 * 正则公用常量
 */

public final class RegexConstants {
}
