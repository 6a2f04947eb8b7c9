/*
 * Factory helpers for header pairs: a Prefer header whose value sets the server page size, and a
 * $deltaToken pair preset to latest.
 */
package com.velberia.mail.graph.graph.odata.builder;

/**
 * HTTP Headers 的对象
 */
public class HeaderOdata extends BaseOdata {

    public final static String Prefer = "Prefer";
    public final static String latest = "latest";
    public final static String MAX_PAGE_SIZE_VALUE_SNIFX = "odata.maxpagesize=%d";
    public final static String deltaToken = "$deltaToken";

    public HeaderOdata(String key) {
        super(key);
    }
    public HeaderOdata(String key,Object value) {
        super(key,value);
    }

    /**
     * The value starts as null. Set it with withMaxPageSizeHeader before OdataBuilder.build, which
     * calls toString on header values.
     */
    public static HeaderOdata getPreferData() {
        return new HeaderOdata(Prefer);
    }

    public static HeaderOdata getDeltaTokenLastest(){
        return new HeaderOdata(deltaToken,latest);
    }

    /**
     * Sizes of zero or less become 10: 0 gives "odata.maxpagesize=10", and 50 gives
     * "odata.maxpagesize=50".
     */
    public HeaderOdata withMaxPageSizeHeader(int maxPageSize) {
        setValue(String.format(MAX_PAGE_SIZE_VALUE_SNIFX, maxPageSize > 0 ? maxPageSize : 10));
        return this;
    }
}
