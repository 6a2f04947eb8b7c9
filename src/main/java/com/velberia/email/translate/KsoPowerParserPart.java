package com.velberia.email.translate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One part of speech of a looked-up word's symbol entry: its name ("part", such as "n.") and its
 * meanings ("means", a JSON array), joined with ';' as KsoPowerParserSymbol shows them.
 */
public class KsoPowerParserPart {
    private String part;
    private String means;

    public KsoPowerParserPart(JSONObject object) throws JSONException {
        part = object.optString("part", null);
        StringBuilder builder = new StringBuilder();
        JSONArray array = object.optJSONArray("means");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                if (i > 0) {
                    builder.append(';');
                }
                builder.append(array.getString(i));
            }
        } else {
            builder.append(object.optString("means"));
        }
        means = builder.toString();
    }

    public String getPart() {
        return part;
    }

    public String getMeans() {
        return means;
    }
}
