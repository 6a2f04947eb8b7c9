package com.android.emailcommon.mail;

import java.util.HashMap;
import java.util.Map;

/**
 * A set of tagged values packed into one string, as the Message table's meeting info and a
 * directory lookup key store them: each element is "value\2tag", elements are joined by \1.
 */
public class PackedString {

    private static final char DELIMITER_ELEMENT = '\1';
    private static final char DELIMITER_TAG = '\2';

    private final String mString;
    private HashMap<String, String> mExploded;

    public PackedString(String string) {
        mString = string;
    }

    /** The value under the tag, or null. */
    public String get(String tag) {
        if (mExploded == null) {
            mExploded = explode(mString);
        }
        return mExploded.get(tag);
    }

    public Map<String, String> unpack() {
        if (mExploded == null) {
            mExploded = explode(mString);
        }
        return new HashMap<String, String>(mExploded);
    }

    private static HashMap<String, String> explode(String string) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (string == null || string.length() == 0) {
            return map;
        }
        for (String element : string.split(String.valueOf(DELIMITER_ELEMENT))) {
            int tagAt = element.lastIndexOf(DELIMITER_TAG);
            if (tagAt >= 0) {
                map.put(element.substring(tagAt + 1), element.substring(0, tagAt));
            }
        }
        return map;
    }

    /** Reads, changes and packs again a set of tagged values. */
    public static class Builder {

        private final HashMap<String, String> mMap;

        public Builder() {
            mMap = new HashMap<String, String>();
        }

        public Builder(String packed) {
            mMap = explode(packed);
        }

        public void put(String tag, String value) {
            if (value == null) {
                mMap.remove(tag);
            } else {
                mMap.put(tag, value);
            }
        }

        public String get(String tag) {
            return mMap.get(tag);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : mMap.entrySet()) {
                if (sb.length() > 0) {
                    sb.append(DELIMITER_ELEMENT);
                }
                sb.append(entry.getValue()).append(DELIMITER_TAG).append(entry.getKey());
            }
            return sb.toString();
        }
    }
}
