/*
 * Reads the providers_project XML resource and returns the values of the item elements whose key
 * matches a given key, taken only from the target whose project matches a given name. While
 * scanning, it also copies the account type, user and password attributes of each target into
 * public static fields.
 */
package com.android.email;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.util.ArrayList;

public class ProvidersProjectUtils {
    /**
     * Each target element parsed overwrites these fields, so after a call they hold the attributes
     * of the last target in the resource, which may not be the matching one.
     */
    public static String mUsername = null; 
    public static String mPassword = null;
    public static String mAccountType = null;

    public static ArrayList<String> getDBProviders(Context context, String projectName){
        // Passes "db" as the key, so only items keyed db, in any case, are returned.
        return getDBProviders(context, projectName, "db");
    }

    /**
     * Example: with projectName "demo" and dbkey "db", a target with project="Demo" matches, and
     * its item key="DB" value="x" adds "x"; items in other targets are ignored because
     * matchProjectItem is cleared at each target's end tag. On a parse error, the list gathered so
     * far is returned.
     */
    public static ArrayList<String> getDBProviders(Context context, String projectName, String dbkey){
        int eventType;
        boolean matchProjectItem = false;
        ArrayList<String> dbProvider = new ArrayList<String>();
        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getXml(R.xml.providers_project);

            while ((eventType = parser.next()) != XmlResourceParser.END_DOCUMENT) {
                if (eventType == XmlResourceParser.START_TAG && "target".equals(parser.getName())) {
                        String project    = getXmlAttribute(context, parser, "project");
                        mAccountType    = getXmlAttribute(context, parser, "accountType", 1);
                        mUsername    = getXmlAttribute(context, parser, "user", 2);
                        mPassword    = getXmlAttribute(context, parser, "psw", 3);
                        // A target with no project attribute throws here, which ends parsing with
                        // the list collected up to that point.
                        matchProjectItem =  project.equalsIgnoreCase(projectName);
                    }
                else if (eventType == XmlResourceParser.START_TAG && "item".equals(parser.getName()) && matchProjectItem) {
                        String key   = getXmlAttribute(context, parser, "key");
                        String value  = getXmlAttribute(context, parser, "value");
                        if(key.equalsIgnoreCase(dbkey))
                        dbProvider.add(value);
                    }
                else if (eventType == XmlResourceParser.END_TAG && "target".equals(parser.getName())) {
                        matchProjectItem = false;
                    }
                }
            }
        catch (Exception e) {
            Email.log("Error while trying to load all provider settings.");
        }
        finally {
            if (parser != null) {
                parser.close();
            }
        }

        return dbProvider;
    }

    /**
     * getAttributeResourceValue returns defaultResId when the attribute is not a resource
     * reference, so that value marks the raw case; callers pass 0, 1, 2 or 3 as the marker.
     */
    private static String getXmlAttribute(Context context, XmlResourceParser xml, String name, int defaultResId) {
        int resId = xml.getAttributeResourceValue(null, name, defaultResId);
        if (resId == defaultResId) {
            return xml.getAttributeValue(null, name);
        } else {
            return context.getString(resId);
        }
    }

    private static String getXmlAttribute(Context context, XmlResourceParser xml, String name) {
        return getXmlAttribute(context, xml, name, 0);
    }
}
