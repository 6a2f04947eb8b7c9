/*
 * Empty preference activity; CertBindingFragment.actionCertBinding starts it with the account id
 * as an extra.
 */
package com.talletia.zmail.security.activity;

import android.preference.PreferenceActivity;

public class CertBinding extends PreferenceActivity {

}
