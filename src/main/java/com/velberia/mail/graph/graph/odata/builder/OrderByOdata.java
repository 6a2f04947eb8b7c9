/*
 * Builds the "$orderby" value from parts, joined by commas in the order they were added. Each part
 * is a property path joined by slashes, with an optional asc or desc suffix.
 */
package com.velberia.mail.graph.graph.odata.builder;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderByOdata extends BaseOdata {

    public final static String ASC = "asc";
    public final static String DESC = "desc";

    List<Builder> list = new ArrayList<>();

    private OrderByOdata(){
        super("$orderby");
    }

    public static OrderByOdata get() {
        return new OrderByOdata();
    }

    /**
     * Copies each part's value at the moment of the call, so finish a Builder before passing it
     * in.
     */
    public OrderByOdata withPart(Builder builder){
        list.add(builder);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i).getValue());
            if(i != list.size() - 1){
                sb.append(",");
            }
        }
        value = sb.toString();
        return this;
    }

    public static class Builder{
        String value = "";
        List<String> list = new ArrayList<>();

        public static Builder get(){
            return new Builder();
        }

        /**
         * Trims the segment and skips it if empty, then rebuilds value from all segments, which
         * drops any asc or desc added earlier, so call asc or desc last. Example:
         * withValue("flag").withValue("flagStatus").desc() gives "flag/flagStatus desc".
         */
        public Builder withValue(String value){
            value = value.trim();
            if(TextUtils.isEmpty(value)) return this;
            list.add(value);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                sb.append(list.get(i));
                if (i != list.size() - 1) {
                    sb.append("/");
                }
            }
            this.value = sb.toString();
            return this;
        }

        public Builder asc() {
            value += " " + ASC;
            return this;
        }

        public Builder desc() {
            value += " " + DESC;
            return this;
        }

        public String getValue() {
            return value;
        }
    }
}
