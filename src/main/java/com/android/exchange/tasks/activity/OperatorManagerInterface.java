/*
 * Declares the operations a host exposes to task screens: showing the left pane, reloading the
 * list, stepping between tasks, reporting list changes and opening task views.
 */
package com.android.exchange.tasks.activity;

import android.view.View;

public interface OperatorManagerInterface
{
	public void showLeft();

	public void requestList();

	public boolean isShowRight();
	
	public int getListViewtop(View view);
	
	public void navigateTasks(int key);
	
	public void showTaskViewNewAcivity(long accountId, long taskId);
	
	public void setMessageListContentChanged(int accountId, int folderId);
	
	public void showTaskView(long taskId);
}
