/*
 * Builds the "$count" query option with a boolean value; get() defaults to true, and withValue
 * changes it after creation.
 */
package com.velberia.mail.graph.graph.odata.builder;

/**
 * 查询总数
 */
public class CountOdata extends BaseOdata{

    public static CountOdata get(boolean value){
        return new CountOdata(value);
    }

    public static CountOdata get() {
        return new CountOdata(true);
    }

    private CountOdata(boolean value){
        super("$count");
        super.value = value;
    }

    public void withValue(boolean value){
        super.value = value;
    }
}
