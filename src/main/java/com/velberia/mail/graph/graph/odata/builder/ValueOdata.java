/*
 * Creates a "$count" query option whose value stays null until setValue supplies one.
 */
package com.velberia.mail.graph.graph.odata.builder;

public class ValueOdata extends BaseOdata {

    public static ValueOdata get(){
        return new ValueOdata();
    }

    private ValueOdata() {
        super("$count");
    }
}
