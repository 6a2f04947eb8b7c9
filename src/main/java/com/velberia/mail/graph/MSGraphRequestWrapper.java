/*
 * Holds the Microsoft Graph root endpoint URL and a logging tag.
 */
package com.velberia.mail.graph;

public class MSGraphRequestWrapper {

    public static final String MS_GRAPH_ROOT_ENDPOINT = "https://graph.microsoft.com/";
    private static final String TAG = MSGraphRequestWrapper.class.getSimpleName();

}
