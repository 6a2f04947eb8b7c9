package com.android.mail.browse;

import android.app.Activity;

/**
 * The Huawei build's viewer of a saved .eml message, as far as its carrier hook
 * (HwCustEmlViewer) uses it: the activity whose menu the hook inflates its reply items into.
 * Nothing of the program starts it, so it is not in the manifest.
 */
public class EmlViewerActivity extends Activity {
}
