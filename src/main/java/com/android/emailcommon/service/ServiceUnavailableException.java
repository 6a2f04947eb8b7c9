/*
 * Unchecked exception that declares no fields or constructors of its own.
 */
package com.android.emailcommon.service;

public class ServiceUnavailableException extends RuntimeException {
}
