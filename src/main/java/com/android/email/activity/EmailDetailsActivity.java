/*
 * Activity with no members; all behavior is inherited from ParentNormalActivity.
 */
package com.android.email.activity;

import com.android.email.EmailUseful;

public class EmailDetailsActivity extends EmailUseful.ParentNormalActivity {
}
