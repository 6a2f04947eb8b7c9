/*
 * Holds the state of one save-as row, a file name or a target directory, and links it to that
 * row's widgets: the adapter builds rows from these items, passes each its bound widgets, and
 * attaches the stored listeners to them.
 */
package com.android.email.messageview;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.email.R;

class CustomItem {
	public enum ItemType {FILE, DIRECTORY};
	
	ItemType itemType = ItemType.FILE;
	private int titleStr;
	private int defaultStr;
	private boolean defaultCheck;
	private String fileName;
	private Button itemButton;
	private CheckBox itemCheckbox;
	private TextView itemTextView;
	private CompoundButton.OnCheckedChangeListener mCheckBoxListener;
	private View.OnClickListener mButtonClickListener;
	
	public CustomItem(ItemType type, boolean mCheck, String mName, TextView target, Button btn, CheckBox checkbox, CompoundButton.OnCheckedChangeListener checkListener, View.OnClickListener btnClickListener)
	{
		itemType = type;
		defaultCheck = mCheck;
		fileName = mName;
		itemTextView = target;
		itemButton = btn;
		itemCheckbox = checkbox;
		mCheckBoxListener = checkListener;
		mButtonClickListener = btnClickListener;
		// The type fixes both string resource ids once; a FILE item gets the file-name title and
		// default-file label, any other type the directory ones.
		if(itemType == ItemType.FILE) {
			titleStr = R.string.saveas_file_name;
			defaultStr = R.string.saveas_use_default_file;
		} else {
			titleStr = R.string.saveas_save_to;
			defaultStr = R.string.saveas_use_default_directory;
		}
	}	
	
	/**
	 * Replaces the stored check state and text; the edit button is enabled only when the default
	 * is unchecked, so passing true greys it out. Null widgets are skipped, so this also works
	 * before setView.
	 */
	public void setData(boolean mCheck, String mText)
	{
		defaultCheck = mCheck;
		fileName = mText;
		if(itemButton != null) itemButton.setEnabled(!mCheck);
		if(itemTextView != null) itemTextView.setText(mText);
	}
	public void setView(TextView target, CheckBox check, Button btn) 
	{
		itemTextView = target;
		itemCheckbox = check;
		itemButton = btn;
	}
	/**
	 * The checkbox and the button always end up opposite: enable=true unchecks the default box and
	 * enables the button, false checks it and disables the button.
	 */
	public void setEnable(boolean enable) 
	{
		if(itemCheckbox != null) itemCheckbox.setChecked(!enable);
		if(itemButton != null) itemButton.setEnabled(enable);
	}
	public ItemType getItemType()
	{
		return itemType;
	}
	public int getTitleStr()
	{
		return titleStr;
	}
	public int getDefaultStr()
	{
		return defaultStr;
	}	
	public boolean getDefaultChecking()
	{
		return defaultCheck;
	}
	public String getFileName()
	{
		return fileName;
	}			
	public Button getButton() {
		return itemButton;
	}
	public CheckBox getCheckbox() {
		return itemCheckbox;
	}
	public CompoundButton.OnCheckedChangeListener getCheckBoxlistener() 
	{
		return mCheckBoxListener;
	}	
	public View.OnClickListener getButtonlistener() 
	{
		return mButtonClickListener;
	}	
}
