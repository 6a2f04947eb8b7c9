package com.android.email.service.exchange;

import java.io.IOException;

/**
 * The server refused the account's login (HTTP 401 or 403) during an Exchange command of the engine,
 * written from its callers: they throw it where the answer's status is an authentication error.
 */
public class EasAuthenticationException extends IOException {
    public EasAuthenticationException() {
        super("Exchange authentication failed");
    }
}
