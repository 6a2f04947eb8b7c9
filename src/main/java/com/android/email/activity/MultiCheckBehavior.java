/*
 * A contract for components that track check state per position, a select-all toggle and a
 * selected count.
 */
package com.android.email.activity;

import android.view.View;

public interface MultiCheckBehavior {
	public void updateSelectedAll(boolean isChecked);

	public void setChecked(int position, boolean iChecked, boolean isClick);

	public int getSelectedCount();
	
	public boolean getCheckedState(View v, int position);
}
