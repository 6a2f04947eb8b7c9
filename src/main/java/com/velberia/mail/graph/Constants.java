/*
 * Holds the permission scopes requested for Microsoft Graph tokens, the OData query option names
 * such as $top and $filter, and the @odata.count response key as shared strings.
 */
package com.velberia.mail.graph;

public class Constants {

    /**
     * Passed to MSAL in both interactive sign-in and silent token requests.
     */
    public static final String[] mScopes = new String[]{"User.Read", "Calendars.ReadWrite", "Mail.ReadWrite", "Mail.Send"};
    public static final String URL_SEPARATION = "/";
    public static final String TOP = "$top";
    public static final String SKIP = "$skip";
    public static final String FILTER = "$filter";
    public static final String SEARCH = "$search";
    public static final String ORDERBY = "$orderby";
    public static final String SELECT = "$select";
    public static final String EXPAND = "$expand";
    public static final String COUNT = "$count";
    public static final String ODATA_COUNT = "@odata.count" ;
}
