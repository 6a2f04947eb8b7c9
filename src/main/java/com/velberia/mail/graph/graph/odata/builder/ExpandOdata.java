/*
 * Builds the "$expand" query value from one or more ExpandBuilder entries. Each entry is a child
 * key, optionally followed by nested options in parentheses, and entries are joined by commas in
 * the order they were added.
 */
package com.velberia.mail.graph.graph.odata.builder;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ExpandOdata extends BaseOdata {

    public static final String EXPAND_ATTACHMENT = "attachments";
    public static final String EXPAND_CHILDFOLDERS = "childFolders";
    public static final String EXPAND_EVENT = "microsoft.graph.eventMessage/event";

    private List<ExpandBuilder> builders = new ArrayList<>();

    private ExpandOdata(){
        super("$expand");
    }

    public static ExpandOdata get() {
        return new ExpandOdata();
    }

    /**
     * Rebuilds the whole value from every builder added so far. A builder that inner changes after
     * it was passed here shows up only on the next with call, so call inner first. Null builders
     * are ignored. Example: builders for attachments and childFolders give
     * "attachments,childFolders".
     */
    public ExpandOdata with(ExpandBuilder builder) {
        if (builder != null) {
            builders.add(builder);
            StringBuilder sb = new StringBuilder();
            for (ExpandBuilder expandBuilder : builders) {
                sb.append(expandBuilder.getChildKey()).append(!TextUtils.isEmpty(expandBuilder.getChildValue()) ? expandBuilder.getChildValue() : "").append(",");
            }
            if(sb.length() > 0) super.value = sb.substring(0,sb.length()-1);
        }
        return this;
    }


    public static class ExpandBuilder {
        private String childKey;
        private String childValue;
        private ArrayList<BaseOdata> odataList = new ArrayList<>();

        public String getChildKey() {
            return childKey;
        }

        public static ExpandBuilder getIntance(String key) {
            return new ExpandBuilder(key);
        }

        private ExpandBuilder(String key) {
            childKey = key;
        }

        public String getChildValue() {
            return childValue;
        }

        /**
         * Rebuilds childValue from all nested options, joined by "&" inside parentheses. Example:
         * inner with a SelectOdata holding name gives "($select=name)", so the expand entry reads
         * "attachments($select=name)".
         */
        public ExpandBuilder inner(BaseOdata odata) {
            odataList.add(odata);
            if (!odataList.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                sb.append("(");
                for (int i = 0; i < odataList.size(); i++) {
                    BaseOdata builder = odataList.get(i);
                    sb.append(i > 0 ? "&" : "").append(builder.getKey()).append("=").append(builder.getValue());
                }
                sb.append(")");
                childValue = sb.toString();
            }
            return this;
        }
    }
}
