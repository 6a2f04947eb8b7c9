package com.android.email.syncnconnect.http;

/**
 * VO for holding Http response
 */
public class HttpResponseVO {

    /**
     * -1 means no response code was set. That only holds for an object built but never filled by
     * handleHttpResponse.
     */
    private int mResponseCode = -1;
    private String mResponseMessage = null;
    /**
     * Stays null when the connection gave no input stream or reading it failed. The setter stores
     * the array as passed.
     */
    private byte[] mResponseBody = null;

    /**
     * @return the responseCode
     */
    public final int getResponseCode() {
        return mResponseCode;
    }

    /**
     * @param responseCode the responseCode to set
     */
    public final void setResponseCode(int responseCode) {
        mResponseCode = responseCode;
    }

    /**
     * @return the responseBody
     */
    public final byte[] getResponseBody() {
        return mResponseBody;
    }

    /**
     * @param responseBody the responseBody to set
     */
    public final void setResponseBody(byte[] responseBody) {
        mResponseBody = responseBody;

    }

    /**
     * @param responseMessage the responseMessage to set
     */
    public void setResponseMessage(String responseMessage) {
        mResponseMessage = responseMessage;
    }

    /**
     * @return the responseMessage
     */
    public String getResponseMessage() {
        return mResponseMessage;
    }

}
