/*
 * Plain holder for a saved email's id, file name, URI and checked state, read through simple
 * getters.
 */
package com.android.email.messageview;

import android.net.Uri;

public class SavedEmailItem {
	public int id;
	public String itemFileName;
	public Uri itemUri;
	public boolean subtitleListIsChecked;
	public SavedEmailItem(){
		
	    id = 0;
		itemFileName = null;
		itemUri = null;
	}
	public String getFileName() {
		return itemFileName;
	}
	public Uri getUri() {
		return itemUri;
	}
	public boolean isSelected() {
		return subtitleListIsChecked;
	}

}
