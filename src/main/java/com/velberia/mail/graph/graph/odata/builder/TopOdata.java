/*
 * Builds the "$top" query option; get clamps the count so that 0 becomes 1 and 5000 becomes 999.
 */
package com.velberia.mail.graph.graph.odata.builder;

/**
 * 取前N个数量，取值范围为1到MAX_VALUE
 */
public class TopOdata extends BaseOdata {

    private static final int MAX_VALUE = 999;

    public static TopOdata get(int value) {
        value = value < 1 ? 1 : value;
        value = value > MAX_VALUE ? MAX_VALUE : value;
        return new TopOdata(value);
    }

    public static TopOdata getMaxValue() {
        return new TopOdata(MAX_VALUE);
    }

    private TopOdata(int value) {
        super("$top");
        super.value = value;
    }

    /**
     * Sets the value as given, without the clamp that get applies.
     */
    public void withValue(int value) {
        super.value = value;
    }
}
