/*
 * Carries an LDAP failure message and its cause as a checked exception. The constructor's message
 * is stored twice and returned by both getMessage and getLocalizedMessage.
 */
package com.samsung.ldapInterface;

/* This class to create LDAP service exceptions. */

public class LDAPServiceException extends Exception {

	private String exceptionMessage;

	private int resultCode;
	private StackTraceElement[] stackTraceElement;

	public String getLocalizedMessage() {
		return localizedExceptionMessage;
	}

    private String localizedExceptionMessage;

    public LDAPServiceException(String msg, Throwable cause) {
		super(msg, cause);
		this.localizedExceptionMessage = msg;
		this.exceptionMessage = msg;
	}
    
	public String getMessage() {
		return exceptionMessage;
	}

	public int getResultCode() {
		return resultCode;
	}

}
