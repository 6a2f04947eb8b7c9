/*
 * Base for a single OData key and value pair. The key is fixed at construction, while the value is
 * an Object that subclasses write directly or setValue replaces.
 */
package com.velberia.mail.graph.graph.odata.builder;

/**
 * Graph请求URL中的query key-value的对象
 */
public class BaseOdata {
    private String key;
    protected Object value;

    public static final String startDateTime = "startDateTime";
    public static final String endDateTime = "endDateTime";

    public BaseOdata(String key){
        this.key = key;
    }

    public BaseOdata(String key,Object value){
        this.key = key;
        this.value = value;
    }
    /**
     * Returns this so calls can be chained.
     */
    public BaseOdata setValue(Object value) {
        this.value = value;
        return this;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
