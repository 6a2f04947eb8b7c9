package com.samsung.ldapInterface;

import java.util.ArrayList;

/** The attributes a search asks the server to return; none given, the search asks for its default ones. */
public class LDAPAttributes {
    private final ArrayList<String> mSearchAttr = new ArrayList<>();

    public ArrayList<String> getSearchAttr() {
        return mSearchAttr;
    }

    public int getAttributeSize() {
        return mSearchAttr.size();
    }
}
