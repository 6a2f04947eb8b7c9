/*
 * Builds the "$skip" query option, which holds the integer count of items to skip.
 */
package com.velberia.mail.graph.graph.odata.builder;

/**
 * 跳过一定的数量
 */
public class SkipOdata extends BaseOdata {

    public static SkipOdata get(int value) {
        return new SkipOdata(value);
    }

    private SkipOdata(int value) {
        super("$skip");
        super.value = value;
    }

}
