/*
 * Feeds the save-as list one row per CustomItem and inflates a file or directory layout according
 * to the item's type. getView inflates the row, setData looks up its widgets into shared fields,
 * fills their texts and attaches the item's listeners, and the item is then given those same
 * widgets so it can toggle them later. A key listener on each checkbox makes things in the hosting
 * SaveasActivity focusable again when the user moves up or down.
 */
package com.android.email.messageview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.email.Log;
import com.android.email.R;
import com.android.email.util.EmailFeature;

import java.util.List;

class ListAdapterCustom extends BaseAdapter {
	Context mContext;
	List<CustomItem> mItems;
	private TextView txtTitle;
	private TextView txtTarget;
	private TextView txtDefault;
	private CheckBox mCheckBox;
	private Button btn;
	/**
	 * Attached only to row checkboxes, so v is always a CheckBox. On a D-pad up or down press it
	 * makes the activity's buttons, this checkbox and its soft keys focusable again, then returns
	 * false so normal focus movement still handles the key.
	 */
	private View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {

			if(v.hasFocus() && event.getAction() == KeyEvent.ACTION_DOWN) {
				if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP)
						&& mContext instanceof SaveasActivity) 
				{
					SaveasActivity activity = (SaveasActivity) mContext;
					if(!activity.isButtonFocusable()) activity.setButtonFocus(true);
					if(!activity.isCheckBoxFocusable((CheckBox) v)) activity.setCheckBoxFocus((CheckBox) v, true);
					if(!activity.isSoftKeyFocusable()) activity.setSoftKeyFocus(true);
				}
			}
			return false;
		}
	};
	public ListAdapterCustom(Context context, List<CustomItem> aaSrc) {
		mContext = context;
		mItems = aaSrc;

	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public void setListItems(List<CustomItem> lit) {
		mItems = lit;
	}

	public int getCount() {
		return mItems.size();
	}

	/**
	 * An out-of-range position, or any other failure from the list, gives null rather than an
	 * exception.
	 */
	public Object getItem(int position) {
		Object item = null;
		try {
			item = mItems.get(position); 
		} catch (Exception ex) {
			item = null;
		}
		return item;
	}
	/**
	 * Inflates a new row on every call. setData overwrites the shared widget fields with this
	 * row's views, so setView has to follow it: the item then keeps this row's own widgets.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
				View mView = null;
		
		CustomItem customItem = mItems.get(position);
		CustomItem.ItemType type = customItem.getItemType();
		
        LayoutInflater Inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch(type) 
        {
        	case FILE:
        	{
                mView = Inflater.inflate(R.layout.saveas_files_item, parent, false);
        	}
        	break;
        	case DIRECTORY:
        	{
                mView = Inflater.inflate(R.layout.saveas_directory_item, parent, false);
        	}
        	break;
        }
        if(mView != null) setData(mView, customItem);
        else {
        	Log.w("SaveasActivity", "ListAdapterCustom : getView : view is null");
        }
        if (mView != null) {
        	customItem.setView(txtTarget, mCheckBox, btn);
        	// Only a checked default changes anything here: the expression passes false, so the
        	// checkbox is checked and the edit button disabled; an unchecked default leaves the
        	// widgets as they were inflated.
        	if(customItem.getDefaultChecking()) {
        		customItem.setEnable(!customItem.getDefaultChecking() ? true:false);
        	}
      }
      return mView;
	}
	/**
	 * Each case overwrites all five widget fields with this row's views, so the null checks below
	 * read the widgets of the row just inflated.
	 */
	private void setData(View mView, CustomItem mCustomItem) {
		CustomItem.ItemType type = mCustomItem.getItemType();
		switch(type) 
        {
        	case FILE:
        		txtTitle = (TextView) mView.findViewById(R.id.itemTitle);
        		txtTarget = (TextView) mView.findViewById(R.id.itemString);
        		txtDefault = (TextView ) mView.findViewById(R.id.itemDefault);
        		mCheckBox = (CheckBox) mView.findViewById(R.id.default_checkbox);
        		mCheckBox.setOnKeyListener(mOnKeyListener);
        		mCheckBox.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
					}
        		});
        		btn = (Button) mView.findViewById(R.id.edit_key);
        		txtDefault.setClickable(true);
        		// Tapping the label toggles the checkbox next to it
        		txtDefault.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						View root = v.getRootView();
						if (root != null) {
							// The lookup searches the whole window, so it finds the first view
							// with this id; toggling it fires the item's OnCheckedChangeListener
							// attached further down.
							CheckBox chkView = (CheckBox) root.findViewById(R.id.default_checkbox);
							if (chkView != null) {
								chkView.setChecked(!chkView.isChecked());
							}
						}
					}
        		});
        	break;
        	case DIRECTORY:
        		txtTitle = (TextView) mView.findViewById(R.id.itemTitleAdd);
        		txtTarget = (TextView) mView.findViewById(R.id.itemStringAdd);
        		txtDefault = (TextView ) mView.findViewById(R.id.itemDefaultAdd);
        		mCheckBox = (CheckBox) mView.findViewById(R.id.default_checkbox_add);
        		mCheckBox.setOnKeyListener(mOnKeyListener);
        		mCheckBox.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
					}
        		});
        		btn = (Button) mView.findViewById(R.id.edit_key_add);
        		// Pressing up from the directory edit button moves focus to the view with the file
        		// row's checkbox id.
        		btn.setNextFocusUpId(R.id.default_checkbox);
        		txtDefault.setClickable(true);
        		txtDefault.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						View root = v.getRootView();
						if (root != null) {
							CheckBox chkView = (CheckBox) root.findViewById(R.id.default_checkbox_add);
							if (chkView != null) {
								chkView.setChecked(!chkView.isChecked());
							}
						}
					}
        		});
        	break;
        }
		// Texts come from the item's resource ids; outside the black theme they are forced to
		// black.
		if(txtTitle != null) {
			txtTitle.setText(mContext.getResources().getString(mCustomItem.getTitleStr()));
			if(!EmailFeature.IsBlackTheme()) {
			txtTitle.setTextColor(Color.BLACK);
			}
		}
		if(txtTarget != null) {
			txtTarget.setText(mCustomItem.getFileName());
			// A long name is cut with an ellipsis at its end.
			txtTarget.setEllipsize(TextUtils.TruncateAt.END);
			txtTarget.setSelected(true);			
			if(!EmailFeature.IsBlackTheme()) {
				txtTarget.setTextColor(Color.BLACK);
			}
		}
		if(txtDefault != null) {
			txtDefault.setText(mContext.getResources().getString(mCustomItem.getDefaultStr()));
			if(!EmailFeature.IsBlackTheme()) {
				txtDefault.setTextColor(Color.BLACK);
			}
		}
		// The listeners come from the item, so every row inflated for it gets the handlers the
		// item was built with.
		if(mCheckBox != null) {
			mCheckBox.setOnCheckedChangeListener(mCustomItem.getCheckBoxlistener());
		} 
		if(btn != null) {
			btn.setOnClickListener(mCustomItem.getButtonlistener());
		}
	}
}
