package com.android.exchange;

import com.android.emailcommon.network.http.HttpResponse;

import java.io.InputStream;

import org.apache.http.HttpStatus;

/**
 * The answer to an Exchange command, as the operations that read it through
 * EasOperation.handleResponse(EasResponse) see it: the account connection's HttpResponse, with
 * its HTTP status and the status checks of those operations.
 */
public class EasResponse {
    private static final int HTTP_NEED_PROVISIONING = 449;

    private final HttpResponse mResponse;

    public EasResponse(HttpResponse response) {
        mResponse = response;
    }

    /** The HTTP status (401 for an answer that failed the login). */
    public int getStatus() {
        return mResponse.getResponseCode();
    }

    /** The body, unpacked when it came gzipped. */
    public InputStream getInputStream() {
        return mResponse.getInputStream();
    }

    /** Whether the answer has no body. */
    public boolean isEmpty() {
        return mResponse.isEmptyBody();
    }

    /** Closes the connection the answer came on. */
    public void close() {
        mResponse.close();
    }

    /** Whether an HTTP status means the login was refused. */
    public static boolean isAuthError(int status) {
        return status == HttpStatus.SC_UNAUTHORIZED || status == HttpStatus.SC_FORBIDDEN;
    }

    /** Whether an HTTP status means the server asks for provisioning first. */
    public static boolean isProvisionError(int status) {
        return status == HTTP_NEED_PROVISIONING || status == HttpStatus.SC_FORBIDDEN;
    }

    /** A header of the answer (null when absent), as the Samsung engine's account check reads it. */
    public org.apache.http.Header getHeader(String name) {
        String value = mResponse.getHeader(name);
        return value == null ? null : new org.apache.http.message.BasicHeader(name, value);
    }

    /**
     * Whether the login was refused for want of a client certificate: the program's transport asks for none, so a
     * refused login is always the credentials'.
     */
    public boolean isMissingCertificate() {
        return false;
    }

}
