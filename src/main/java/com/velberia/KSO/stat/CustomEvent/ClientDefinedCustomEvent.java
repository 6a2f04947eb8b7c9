package com.velberia.KSO.stat.CustomEvent;

import org.json.JSONObject;

/**
 * A custom event the app defines for the statistics upload: its payload, the account it is about, and its
 * removal once uploaded (the base keeps one payload in memory; subclasses may keep theirs elsewhere).
 */
public class ClientDefinedCustomEvent {
    private final String account;
    private JSONObject payload;

    public ClientDefinedCustomEvent(String account, JSONObject payload) {
        this.account = account;
        this.payload = payload;
    }

    public JSONObject getCustomEventJsonObject() {
        return payload;
    }

    public String getAccount() {
        return account;
    }

    /** Drops the uploaded payload: the event has nothing more to send. */
    public void deleteCustomEvent() {
        payload = null;
    }
}
