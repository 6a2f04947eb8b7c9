/*
 * Default user-agent hook that returns the given agent string unchanged; subclasses may override
 * getUserCustomAgent.
 */
package com.android.exchange.service;

public class HwCustEasUserAgent {
    public String getUserCustomAgent(String userAgent) {
        return userAgent;
    }
}
