/*
 * Declares an interface with no methods; implementing it requires nothing.
 */
package com.android.email.ui;

public interface FragmentLauncher {
}
