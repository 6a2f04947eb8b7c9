package com.samsung.ldapInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/** The attributes a directory search looks for, each with the value it must match, in the order added. */
public class LDAPAttributeData implements Serializable {
    private final ArrayList<String> mNames = new ArrayList<>();
    private final HashMap<String, String> mValues = new HashMap<>();

    public void ldapAddAttribute(String name, String value) {
        if (!mValues.containsKey(name)) {
            mNames.add(name);
        }
        mValues.put(name, value);
    }

    public ArrayList<String> getLdapAttributeList() {
        return mNames;
    }

    public String getLdapAttributeValue(String name) {
        return mValues.get(name);
    }
}
