/*
 * Plain data holder for one predefined account: identity and login fields plus incoming and
 * outgoing server URI and username templates, with no logic of its own.
 */
package com.android.email.activity.setup;

import java.net.URI;

/**
 * Predefined account information.
 */

class PredefinedAccountInfo {
    public String id = "";
    public String label = "";
    public String emailaddress = "";
    public String username = "";
    public String password = "";
    public String note = "";
    public URI incomingUriTemplate = null;
    public String incomingUsernameTemplate = "";
    public URI outgoingUriTemplate = null;
    /**
     * Unlike the other string fields, this one defaults to null instead of an empty string.
     */
    public String outgoingUsernameTemplate;
}
