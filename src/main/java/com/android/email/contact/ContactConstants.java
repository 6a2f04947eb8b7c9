/*
 * Empty class that declares no constants or methods.
 */
package com.android.email.contact;

public class ContactConstants {
}
