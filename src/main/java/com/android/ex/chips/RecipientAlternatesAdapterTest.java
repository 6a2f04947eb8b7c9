/*
 * Declares an AndroidTestCase subclass in the chips package.
 */
package com.android.ex.chips;

import android.test.AndroidTestCase;

public class RecipientAlternatesAdapterTest extends AndroidTestCase {
}
