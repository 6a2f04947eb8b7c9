/*
 * Deletes the view's current selection through its input connection when the reply arrives, then
 * tells the input method that the cursor now sits at the old selection start; the reply string
 * itself is never read.
 */
package com.android.email.htmleditor;

import android.webkit.ValueCallback;

class DeleteSelectionValueCallback implements ValueCallback<String> {
	/**
	 * Must be set before onReceiveValue runs, since it is dereferenced without a null check.
	 */
	HtmlEditingView htmlEditingView = null;
	
	@Override
    public void onReceiveValue(String jsonResult) {
    	int startOfSelection = htmlEditingView.getSelectionStart();
    	int endOfSelection = htmlEditingView.getSelectionEnd();
    	// negative indices mean there is nothing to delete
    	if (startOfSelection >= 0 && endOfSelection >= 0) {
	    		// deleteEditableText only removes text when start < end; for example, selection
	    		// 5..9 removes four characters and leaves the cursor at 5, while an empty
	    		// selection deletes nothing but still ends the batch edit and updates the
	    		// selection.
	    		htmlEditingView.mHEVInputConnection.deleteEditableText(startOfSelection, endOfSelection);
	    	htmlEditingView.mHEVInputConnection.endBatchEdit();
	    	// update selection extra-state
            htmlEditingView.mHEVInputConnection.updateSelection(startOfSelection, startOfSelection, -1, -1);
    	}
    }
};
