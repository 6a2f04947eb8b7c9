/*
 * Subclass of WidgetConfiguration whose onCreate simply defers to the parent.
 */
package com.android.email.widget;

import android.os.Bundle;

public class WidgetConfigurationWrap extends WidgetConfiguration {
    
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }
}
