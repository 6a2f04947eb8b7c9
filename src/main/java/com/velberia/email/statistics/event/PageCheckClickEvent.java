/*
 * Records a checkbox change as a page-click event, with the url, the checkbox name, and the new
 * and old values as parameters. It inherits the pageClick id from PageClickEvent but replaces its
 * parameters, so the parent's own url, button and referer stay unset.
 */
package com.velberia.email.statistics.event;

import java.util.HashMap;
import java.util.Map;

public class PageCheckClickEvent extends PageClickEvent{

    private String checkbox;
    private int newValue;
    private int oldValue;
    private String checkUrl;

    public PageCheckClickEvent(String url, String button, int newValue, int oldValue) {
        super();
        this.checkUrl = url;
        this.checkbox = button;
        this.newValue = newValue;
        this.oldValue = oldValue;
    }

    /**
     * Boolean form: true gives new 1 and old 0, while false gives new 0 and old 1.
     */
    public PageCheckClickEvent(String url, String button, boolean check) {
        super();
        this.checkUrl = url;
        this.checkbox = button;

        if (check) {
            this.newValue = 1;
            this.oldValue = 0;
        } else {
            this.newValue = 0;
            this.oldValue = 1;
        }
    }

    @Override
    public Map getParams() {
        return new HashMap<String, Object>() {{
            put("url", checkUrl);
            put("checkbox", checkbox);
            // Both values are sent as strings, for example 1 becomes "1"; the keys are new_value
            // and oldValue exactly as written.
            put("new_value", String.valueOf(newValue));
            put("oldValue", String.valueOf(oldValue));
        }};
    }

    public interface CHECKBOX {
    }
}
