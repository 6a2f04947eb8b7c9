/*
 * Builds the "$search" value from key and value terms joined by operators and wrapped in double
 * quotes. The with, and, and or methods collect terms, then build writes the value; the value
 * method sets a raw string instead.
 */
package com.velberia.mail.graph.graph.odata.builder;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class SearchOdata extends BaseOdata {

    public static final String OR = "OR";
    public static final String AND = "AND";

    public static final String attachment = "attachment";

    /**
     * Keyed by Builder instance, since Builder does not override equals or hashCode. Adding the
     * same instance again replaces its operator but keeps its first position.
     */
    Map<Builder,String> set = new LinkedHashMap<>();

    private SearchOdata(){
        super("$search");
    }

    public static SearchOdata get() {
        return new SearchOdata();
    }

    /**
     * The operator here is a single space, and build pads it with one more space on each side, so
     * three spaces separate the terms.
     */
    public SearchOdata with(Builder b) {
        operator(b," ");
        return this;
    }

    public SearchOdata and(Builder b) {
        operator(b,AND);
        return this;
    }

    public SearchOdata or(Builder b) {
        operator(b,OR);
        return this;
    }

    /**
     * Null terms and terms with an empty key or value are skipped. The operator of the first kept
     * term is never written.
     */
    private void operator(Builder b, String op){
        if(b == null || TextUtils.isEmpty(b.toOdata())) return;
        set.put(b,op);
    }

    /**
     * Must be called after the last with/and/or. Two entries give a quoted string such as
     * "\"subject:hi AND from:bob\"", entries taken in the order they were added.
     */
    public SearchOdata build(){
        StringBuilder sb = new StringBuilder();
        sb.append("\"");
        boolean fir = true;
        for (Builder b : set.keySet()){
            String op = set.get(b);
            if(!fir){
                sb.append(" ").append(op).append(" ");
            }
            sb.append(b.getKey()).append(":").append(b.getValue());
            fir = false;
        }

        sb.append("\"");
        value = sb.toString();
        return this;
    }

    public void value(String value) {
        this.value = value;
    }

    public static class Builder {
        private String key;
        private String value;

        public Builder(String key,String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        /**
         * The operator method calls this only to test for an empty term; build formats the key and
         * value itself.
         */
        public String toOdata(){
            StringBuilder sb = new StringBuilder();
            if(TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                return "";
            }
            sb
                .append(key)
                .append(":")
                .append(value);
            return sb.toString();
        }
    }
}
