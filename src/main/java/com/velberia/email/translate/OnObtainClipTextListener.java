/*
 * Callback that receives a text string through its single method.
 */
package com.velberia.email.translate;

public interface OnObtainClipTextListener {
	void onObtainClipText(String text);
}
