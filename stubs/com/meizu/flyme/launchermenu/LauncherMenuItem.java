// Stand-in for the Flyme launcher-menu SDK (com.meizu.flyme.launchermenu, served by no registry): one entry of the
// app's force-touch menu on the launcher. Title and subtitle are kept as JSON objects: the string id under
// "titleId"/"subTitleId", then the values that fill it, in order.
package com.meizu.flyme.launchermenu;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import org.json.JSONException;
import org.json.JSONObject;

public class LauncherMenuItem {
    private JSONObject mainVarData;
    private JSONObject subVarData;
    private int priority;
    private String type;
    private String iconFont;
    private String tag;
    private Drawable customIcon;
    private Intent intent;

    private static JSONObject varData(String idKey, Object id, String[] values) {
        JSONObject json = new JSONObject();
        try {
            json.put(idKey, id);
            if (values != null) {
                for (int i = 0; i < values.length; i++) {
                    json.put("value" + i, values[i]);
                }
            }
        } catch (JSONException e) {
            // a null id leaves the object without it
        }
        return json;
    }

    public JSONObject getMainVarData() {
        return mainVarData;
    }

    public void setMainVarData(int titleId, String[] values) {
        mainVarData = varData("titleId", titleId, values);
    }

    public void setMainVarData(String titleId, String[] values) {
        mainVarData = varData("titleId", titleId, values);
    }

    public JSONObject getSubVarData() {
        return subVarData;
    }

    public void setSubVarData(int subTitleId, String[] values) {
        subVarData = varData("subTitleId", subTitleId, values);
    }

    public void setSubVarData(String subTitleId, String[] values) {
        subVarData = varData("subTitleId", subTitleId, values);
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIconFont() {
        return iconFont;
    }

    public void setIconFont(String iconFont) {
        this.iconFont = iconFont;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Drawable getCustomIcon() {
        return customIcon;
    }

    public void setCustomIcon(Drawable customIcon) {
        this.customIcon = customIcon;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }
}
