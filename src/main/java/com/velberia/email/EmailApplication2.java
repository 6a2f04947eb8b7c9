/*
 * Hands the platform's application wrapper an EmailApplication instance to act as its delegate.
 */
package com.velberia.email;

import miui.external.Application;
import miui.external.ApplicationDelegate;

public class EmailApplication2 extends Application {

    @Override
    public ApplicationDelegate onCreateApplicationDelegate() {
        return new EmailApplication();
    }

}
