/*
 * Declares a public class with no fields or methods.
 */
package com.android.email.combined.common;

public class MailConst 
{
}
