/*
 * Answers boolean configuration switches by key from the projects_config XML resource. Every item
 * element is loaded into a shared static map the first time a switch is needed, and later calls
 * read from that map.
 */
package com.android.email;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.android.emailcommon.utility.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class ProjectsConfigUtils {
    public static HashMap<String, Boolean> mProjects = new HashMap<String, Boolean>();

    /**
     * A key that is not in the map returns false.
     */
    public static boolean getProjectMacro(Context context, String projectKey) {
        boolean projectMacro = false;

        // The map is loaded only while it is empty, so a config with no items, or one that fails
        // before its first item, is parsed again on every call.
        if(mProjects.size() <= 0){
            getAllProjectMacro(context);
        }

        if(mProjects.containsKey(projectKey)){
            projectMacro = mProjects.get(projectKey);
        }

        return projectMacro;
    }

    private static void getAllProjectMacro(Context context){
        int eventType;
        ArrayList<String> dbProvider = new ArrayList<String>();
        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getXml(R.xml.projects_config);

            if (parser == null) return;

            while ((eventType = parser.next()) != XmlResourceParser.END_DOCUMENT) {
                if (eventType == XmlResourceParser.START_TAG && "item".equals(parser.getName())) {
                        String value   = getXmlAttribute(context, parser, "value");
                        String key  = getXmlAttribute(context, parser, "key");
                        // Boolean.valueOf gives true only for "true" in any case; any other value,
                        // including a missing one, stores false. A repeated key keeps its last
                        // value.
                        mProjects.put(key, Boolean.valueOf(value));
                    }
                else if (eventType == XmlResourceParser.END_TAG && "target".equals(parser.getName())) {
                    }
                }
            }
        catch (Exception e) {
            LogHelper.e("Email",
                        "Error while trying to load all provider config settings.", e);
        }
        finally {
            if (parser != null) parser.close();
        }
    }

    /**
     * Resource references are resolved to their strings; plain attributes are returned raw, or
     * null when missing.
     */
    private static String getXmlAttribute(Context context, XmlResourceParser xml, String name) {
        int resId = xml.getAttributeResourceValue(null, name, 0);
        if (resId == 0) {
            return xml.getAttributeValue(null, name);
        } else {
            return context.getString(resId);
        }
    }
}
