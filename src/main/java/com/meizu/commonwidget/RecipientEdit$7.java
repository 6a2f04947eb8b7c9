/*
 * Re-resolves the display name of each address in the editor through its adapter. For every
 * address whose name differs from the one cached in displayNames, it posts a
 * RecipientUpdateRunnable to the editor.
 */
package com.meizu.commonwidget;

import android.text.TextUtils;

class RecipientEdit$7 implements Runnable {
				RecipientEdit editor;

				@Override
				public void run() {
					for (int i = 0; i < editor.addresses.size(); i++) {
						final String contact = editor.addresses.get(i);
						final String displayName = ((RecipientBaseAdapter)editor.adapterView.getAdapter()).resolveDisplayName(contact);
						final String oldDisplayName = editor.displayNames.get(contact);
						if(!TextUtils.equals(displayName, oldDisplayName)){
							editor.post(editor.new RecipientUpdateRunnable(contact, displayName));
						}
					}
                }
			}
