/*
 * Reports an account change as a statistics event marked TYPE_KINGSOFT, carrying either an added
 * account or a deleted account with its domain.
 */
package com.velberia.email.statistics.event;

import android.text.TextUtils;

import com.velberia.mailstat.EventId;

import java.util.HashMap;
import java.util.Map;

public class AccountSetEvent implements IEvent {

    private String delete;
    private String domain;
    private String add;

    public AccountSetEvent(String add) {
        this.add = add;
    }

    public AccountSetEvent(String delete, String domain) {
        this.delete = delete;
        this.domain = domain;
    }

    @Override
    public String id() {
        return EventId.setAccount;
    }

    @Override
    public Map<String, Object> properties() {
        // Only non-empty fields are put, so the one-argument constructor yields just add and the
        // two-argument one just delete and domain; if all are null or empty the map is empty, not
        // null.
        Map properties = new HashMap<>();
        if (!TextUtils.isEmpty(delete)) {
            properties.put("delete", delete);
        }
        if (!TextUtils.isEmpty(domain)) {
            properties.put("domain", domain);
        }
        if (!TextUtils.isEmpty(add)) {
            properties.put("add", add);
        }
        return properties;
    }

    @Override
    public int type() {
        return TYPE_KINGSOFT;
    }
}
