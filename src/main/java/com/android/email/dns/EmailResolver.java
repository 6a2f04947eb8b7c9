package com.android.email.dns;

import org.xbill.DNS.SimpleResolver;

import java.net.UnknownHostException;

/**
 * The resolver of the account setup's MX lookups: dnsjava's resolver on the system's configured
 * name server.
 */
public class EmailResolver extends SimpleResolver {

    public EmailResolver() throws UnknownHostException {
        super();
    }
}
