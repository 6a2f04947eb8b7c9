package com.android.email.provider;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Written from its callers (the directory lookup of RecipientSyncService, through EasSyncService.searchGal): the
 * entries an Exchange server's global address list (GAL) answered a search with, each a set of named fields
 * (emailAddress, displayName, company, office, title, workPhone, homePhone, mobilePhone).
 */
public class GalResult {
    public final ArrayList<GalData> entries = new ArrayList<>();
    /** How many entries the server has for the search (it may send fewer). */
    public int total;

    /** One entry of the directory: its fields by name; a field the server did not send is null. */
    public static class GalData {
        private final HashMap<String, String> mFields = new HashMap<>();

        public String get(String field) {
            return mFields.get(field);
        }

        public void put(String field, String value) {
            mFields.put(field, value);
        }
    }
}
