/*
 * Builds and runs the floating text-selection action mode for the HTML editor: createActionMenu
 * fills the menu once in onCreateActionMode, and each click is mapped by item id to a call on the
 * ActionHandler. Select all, cut and copy are always added. Paste appears only when a clipboard
 * holds data, and the clipboard, translate and dictionary items only when the device supports
 * them. onDestroyActionMode is passed on so the handler sees the mode end.
 */
package com.android.email.htmleditor;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.sec.clipboard.ClipboardExManager;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.android.email.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class HESelectActionModeCallback implements ActionMode.Callback {

	/**
	 * Receives the chosen menu actions; with a null handler every click is ignored but still
	 * reported as handled.
	 */
	public interface ActionHandler {
		void selectAll();

		void cut();

		void copy();

		void paste();
		
		void translate();

		void dictionary();

		void clipboard();

		void onDestroyActionMode(ActionMode mode);
	}

	/**
	 * These title resources are looked up by name in the system resources once, at class load;
	 * getIdentifier yields 0 when a name is absent.
	 */
	private static final int mStrClipboard = Resources.getSystem()
			.getIdentifier("zzzzz_tw_cursor_handle_clipboard", "string", "android");
	private static final int mStrTranslate = Resources.getSystem().getIdentifier("translate", "string", "android");
	private static final int mStrDictionary = Resources.getSystem().getIdentifier("dictionary", "string", "android");

	private Context mContext = null;
	private ActionHandler mActionHandler = null;
	
	protected HESelectActionModeCallback(Context context, ActionHandler actionHandler) {
		mContext = context;
		mActionHandler = actionHandler;
	}
	
	// ActionMode.Callback
	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		int id = item.getItemId();
		// Ids 1, 2 and 3 are the ones createActionMenu gives the clipboard, translate and
		// dictionary items, so both places must change together.
		switch (id) {
			case android.R.id.selectAll:
				if (mActionHandler != null){
					mActionHandler.selectAll();
				}
				break;
	
			case android.R.id.cut:
				if (mActionHandler != null){
					mActionHandler.cut();
				}
				break;
	
			case android.R.id.copy:
				if (mActionHandler != null){
					mActionHandler.copy();
				}
				break;
	
			case android.R.id.paste:
				if (mActionHandler != null){
					mActionHandler.paste();
				}
				break;
	
			case 3:
				if (mActionHandler != null){
					mActionHandler.dictionary();
				}
				break;
	
			case 1:
				if (mActionHandler != null){
					mActionHandler.clipboard();
				}
				break;
	
			case 2:
				if (mActionHandler != null){
					mActionHandler.translate();
				}
				break;
			default:
				break;
		}
		// Returns true for every id, including unknown ones, so the action mode treats each click
		// as consumed.
		return true;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mode.setTitle(null);
		mode.setSubtitle(null);
		createActionMenu(mode, menu);
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		if (mActionHandler != null){
			mActionHandler.onDestroyActionMode(mode);
		}
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false means the menu is never refreshed after creation, so whether paste shows
		// reflects the clipboard at the moment the mode started.
		return false;
	}

	private void createActionMenu(ActionMode mode, Menu menu) {
		// Computed first because the presence of paste also decides where the show-as-action loop
		// at the end begins.
		boolean bCanPaste = canPaste();

		TypedArray TypeArray = mContext.getTheme().obtainStyledAttributes(
				R.style.HEVActionMode_Theme, R.styleable.SelectionModeDrawables);

		Drawable icon = null;
		icon = mContext.getDrawable(R.drawable.action_bar_icon_select_all);
		menu.add(Menu.NONE, android.R.id.selectAll, Menu.NONE,
				android.R.string.selectAll).setIcon(icon)
				.setAlphabeticShortcut('a')
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		icon = mContext.getDrawable(R.drawable.action_bar_icon_cut);
		menu.add(Menu.NONE, android.R.id.cut, Menu.NONE, android.R.string.cut)
				.setIcon(icon).setAlphabeticShortcut('x')
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		icon = mContext.getDrawable(R.drawable.action_bar_icon_copy);
		menu.add(Menu.NONE, android.R.id.copy, Menu.NONE, android.R.string.copy)
				.setIcon(icon).setAlphabeticShortcut('c')
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		if (bCanPaste) {
			icon = mContext.getDrawable(R.drawable.action_bar_icon_paste);
			menu.add(Menu.NONE, android.R.id.paste, Menu.NONE,
					android.R.string.paste).setIcon(icon)
					.setAlphabeticShortcut('v')
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		// When the extended clipboard is available, a restriction-policy content provider is
		// queried; only a first row whose "isClipboardAllowed" column is "false" hides the
		// clipboard item, and a null or empty cursor leaves it shown.
		if (true == isClipboardExSupported()) {
			Cursor cr = null;
			Boolean isClipAllowed = true;
			Uri uri = Uri
					.parse("content://com.sec.knox.provider/RestrictionPolicy1");

			try {
				cr = mContext.getContentResolver().query(uri, null,
						"isClipboardAllowed", new String[] { "false" }, null);
				if (cr != null && cr.moveToFirst()) {
					if (cr.getString(cr.getColumnIndex(
							"isClipboardAllowed")).equals("false")) {
						isClipAllowed = false;
					}
				}
			} finally {
				// The cursor is closed even when the query or the read throws.
				if (cr != null)
					cr.close();
			}

			if (true == isClipAllowed) {
				menu.add(Menu.NONE, 1, Menu.NONE, mStrClipboard)
						.setAlphabeticShortcut('p')
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
		}

		// add translate menu when there is translate activity
		if (true == isTranslateEnabled()) {
			menu.add(Menu.NONE, 2, Menu.NONE, mStrTranslate)
					.setAlphabeticShortcut('t')
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		// add dictionary menu when there is dictionary receiver
		if (true == isDictionaryEnabled()) {
			menu.add(Menu.NONE, 3, Menu.NONE, mStrDictionary)
					.setAlphabeticShortcut('d')
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		// Items are added in a fixed order (select all, cut, copy, then paste if present), so
		// indices from firstMenuId onward are the optional items. Example: with paste, clipboard
		// and translate present the menu has six items, and items 4 and 5 are switched from always
		// shown to shown with text.
		int menuSize = menu.size();
		int firstMenuId = 3;
		if (bCanPaste) {
			firstMenuId = 4;
		}
		for (int i = firstMenuId; i < menuSize; i++) {
			menu.getItem(i).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
		TypeArray.recycle();
	}

	/**
	 * True when at least one activity answers the translate intent action.
	 */
	private boolean isTranslateEnabled() {
		PackageManager pm = mContext.getPackageManager();
		List<ResolveInfo> infoList;
		Intent intent = new Intent("com.sec.android.app.translator.TRANSLATE");
		infoList = pm.queryIntentActivities(intent, 0);

		if (infoList.size() != 0) {
			return true;
		}

		return false;
	}

	/**
	 * Unlike translation, dictionary support is detected through broadcast receivers rather than
	 * activities.
	 */
	private boolean isDictionaryEnabled() {
		PackageManager pm = mContext.getPackageManager();
		List<ResolveInfo> info;
		Intent intent = new Intent("com.sec.android.app.dictionary.SEARCH");
		info = pm.queryBroadcastReceivers(intent, 0);

		if (info.size() != 0) {
			return true;
		}

		return false;
	}

	/**
	 * With the extended clipboard, data of any of four kinds counts as pasteable; otherwise the
	 * standard clipboard must have a primary clip.
	 */
	private boolean canPaste() {
		if (true == isClipboardExSupported()) {
			ClipboardExManager clipEx = (ClipboardExManager) mContext.getSystemService("clipboardEx");

			if (clipEx.hasData(mContext, 4)
					|| clipEx.hasData(mContext, 2)
					|| clipEx.hasData(mContext, 3)
					|| clipEx.hasData(mContext, 5)) {
				return true;
			}
		} else {
			ClipboardManager clip = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
			if (clip.hasPrimaryClip()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Calls isEnabled reflectively and defaults to true, so a missing method or any reflective
	 * failure reports support as on.
	 */
	private boolean isClipboardExSupported() {
		Class<?> clipboardExMgrClass = ClipboardExManager.class;
		Method clipboardExMgrMethod = null;
		Object clipboardExMgrObj = null;
		boolean isEnabled = true;

		try {
			clipboardExMgrMethod = clipboardExMgrClass.getMethod("isEnabled");
			clipboardExMgrObj = mContext.getSystemService("clipboardEx");
			isEnabled = (Boolean) clipboardExMgrMethod.invoke(clipboardExMgrObj);
		} catch (NoSuchMethodException e) {
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		return isEnabled;
	}
}
