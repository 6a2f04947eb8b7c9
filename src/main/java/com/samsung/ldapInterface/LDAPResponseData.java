package com.samsung.ldapInterface;

import java.io.Serializable;
import java.util.ArrayList;

/** One entry a search found: its attributes' names and, at the same index, their values. */
public class LDAPResponseData implements Serializable {
    private final ArrayList<String> mAttributeNames = new ArrayList<>();
    private final ArrayList<String[]> mAttributeValues = new ArrayList<>();

    public void setLdapArributeResponseData(String name, String[] values, String dn) {
        mAttributeNames.add(name);
        mAttributeValues.add(values);
    }

    public ArrayList<String> getLdapAttributeName() {
        return mAttributeNames;
    }

    public ArrayList<String[]> getLdapAttributeValue() {
        return mAttributeValues;
    }
}
