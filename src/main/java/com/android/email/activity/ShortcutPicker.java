package com.android.email.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The shortcut picker of the Amazon build, written from its caller: {@code Email} enables it while
 * accounts exist. Asked by a launcher to create a shortcut ({@link Intent#ACTION_CREATE_SHORTCUT}),
 * it answers with a shortcut that opens the program's start screen, named after the program.
 */
public class ShortcutPicker extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Intent.ACTION_CREATE_SHORTCUT.equals(getIntent().getAction())) {
            Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (launch != null) {
                Intent result = new Intent();
                result.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
                result.putExtra(Intent.EXTRA_SHORTCUT_NAME, getApplicationInfo().loadLabel(getPackageManager()));
                if (getApplicationInfo().icon != 0) {
                    result.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                            Intent.ShortcutIconResource.fromContext(this, getApplicationInfo().icon));
                }
                setResult(RESULT_OK, result);
            }
        }
        finish();
    }
}
