package com.amazon.pim.platform;

import android.content.Context;
import android.widget.Toast;

import com.amazon.pim.platform.api.DemoModeInterface;

/**
 * Stand-in for the Amazon PIM platform's demo mode helper. The device is a demo unit when the
 * system property "ro.demo.mode" says so; this host is none.
 */
public class DemoModeHelper implements DemoModeInterface {

    private final Context mContext;

    private DemoModeHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    public static DemoModeInterface getInstance(Context context) {
        return new DemoModeHelper(context);
    }

    @Override
    public boolean isDemo() {
        return Boolean.parseBoolean(System.getProperty("ro.demo.mode", "false"));
    }

    @Override
    public void invokeWarning() {
        Toast.makeText(mContext, "Not available on a demo device", Toast.LENGTH_SHORT).show();
    }
}
