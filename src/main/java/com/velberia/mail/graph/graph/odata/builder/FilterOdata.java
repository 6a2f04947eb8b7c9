/*
 * Builds the "$filter" query option; withValue takes the filter expression as a complete string.
 */
package com.velberia.mail.graph.graph.odata.builder;

/**
 * 查询过滤条件
 */
public class FilterOdata extends BaseOdata{

    public static final String internetMessageId = "internetMessageId ";

    public static FilterOdata get(){
        return new FilterOdata();
    }

    private FilterOdata(){
        super("$filter");
    }

    public FilterOdata withValue(String value){
        super.value = value;
        return this;
    }
}
