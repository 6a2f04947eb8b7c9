/*
 * Compares server and client maps of source id to etag and sorts the ids into new, updated and
 * deleted sets. Sets drop duplicate ids, and the getters return the internal sets themselves, so
 * changes through them change the delta.
 */
package com.amazon.syncadapter;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ClientServerDelta {

    private Set<String> mNewEntriesSet;
    private Set<String> mUpdateEntriesSet;
    private Set<String> mDeleteEntriesList;

    public ClientServerDelta() {
        mNewEntriesSet = new HashSet<String>();
        mUpdateEntriesSet = new HashSet<String>();
        mDeleteEntriesList = new HashSet<String>();
    }

    public void addNewEntry(String newId) {
        mNewEntriesSet.add(newId);
    }

    public void addNewEntries(Set<String> newIdSet) {
        mNewEntriesSet.addAll(newIdSet);
    }

    public void addUpdateEntry(String updateId) {
        mUpdateEntriesSet.add(updateId);
    }

    public void addDeleteEntry(String deleteId) {
        mDeleteEntriesList.add(deleteId);
    }

    public void addDeleteEntries(Set<String> deleteIdSet) {
        mDeleteEntriesList.addAll(deleteIdSet);
    }

    public Set<String> getNewEntriesSet() {
        return mNewEntriesSet;
    }

    public Set<String> getUpdateEntriesSet() {
        return mUpdateEntriesSet;
    }

    public Set<String> getDeleteEntriesSet() {
        return mDeleteEntriesList;
    }

    /**
     * Example: server {a:1, b:2} and client {b:3, c:4} give new {a}, update {b} (etags differ) and
     * delete {c}.
     */
    public static ClientServerDelta computeClientServerDelta(Map<String, String> entityIdListFromServer, Map<String, String>entityIdListOnClient) {
        ClientServerDelta delta = new ClientServerDelta();
        // With nothing on the server, every client id is marked for deletion; an empty client map
        // then yields an empty delta.
        if (entityIdListFromServer == null || entityIdListFromServer.isEmpty()) {
            // no entries on the server but there are entries on the client
            if(entityIdListOnClient != null && !entityIdListOnClient.isEmpty()) {
                delta.addDeleteEntries(entityIdListOnClient.keySet());
            }
            return delta;
        } else if (entityIdListOnClient == null || entityIdListOnClient.isEmpty()) {
            // no entries on the client but data exists on the server
            if(!entityIdListFromServer.isEmpty()) {
                delta.addNewEntries(entityIdListFromServer.keySet());
                return delta;
            }
        }

        // Copied so that removing handled ids does not change the caller's map through its keySet
        // view.
        Set<String> unHandledClientSourceIds = new HashSet<String>(entityIdListOnClient.keySet());
        String clientEtag = null;

        // now entries exist on client and server - we need to compute differences between client and server
        for (Map.Entry<String, String> serverEntry : entityIdListFromServer.entrySet()) {
            final String sourceId = serverEntry.getKey();
            if (entityIdListOnClient.containsKey(sourceId)) {
                clientEtag = entityIdListOnClient.get(sourceId);
                // A null client etag always counts as changed, and so does a null server etag
                // against a non-null client one.
                if (clientEtag == null || !clientEtag.equals(serverEntry.getValue())) {
                    delta.addUpdateEntry(sourceId);
                }
                unHandledClientSourceIds.remove(sourceId);
            } else {
                delta.addNewEntry(sourceId);
            }
        }

        // Whatever is left are client ids the server no longer reports.
        delta.addDeleteEntries(unHandledClientSourceIds);
        return delta;
    }
}
