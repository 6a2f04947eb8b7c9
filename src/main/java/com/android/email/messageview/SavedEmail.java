/*
 * Lists the .eml files kept in a "Saved Email" folder on external storage and lets the user open,
 * rename or delete them and choose the list's text size. getSaveEmailList scans the folder into
 * SavedEmailItem objects and switches between the list layout and the empty-state layout.
 * onSetListView copies that result into the adapter's backing list, updates the title and calls
 * updateSelectionMode. Checking rows adds file names to the static sSelectedSet, and any mode
 * other than NORMAL_MODE starts an ActionMode whose callback offers delete and rename for the
 * selected names. After each file change a scan broadcast is sent, and MediaScannerReceiver
 * reloads the list whenever a scan-finished broadcast arrives.
 */
package com.android.email.messageview;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import com.sec.android.touchwiz.widget.TwAdapterView.OnTwMultiSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.email.EmailUtility;
import com.android.email.Log;
import com.android.email.Preferences;
import com.android.email.R;
import com.android.email.activity.MessageFileView;
import com.android.email.activity.NoMessageBackground;
import com.android.email.activity.UiUtilities;
import com.android.email.activity.messagelist.SelectionModeManager;
import com.android.email.activity.setup.AccountSettingsXL;
import com.android.email.util.EmailFeature;
import com.android.emailcommon.provider.Account;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Class of Saved Email List Activity
 */
public class SavedEmail extends ListActivity implements OnTwMultiSelectedListener {

	/**
	 * Number of font sizes the text-size dialog offers: 7 on seven-font devices, else 5. Stored
	 * zoom values below it select the first dialog entry. A value z at or above it maps to entry z
	 * - SYSTEM_FONT_NUM + 1, so with 5 sizes zoom 7 is entry 3.
	 */
	public static final int SYSTEM_FONT_NUM = EmailFeature.isSevenFontDevice() ? 7 : 5;
    private Context mContext;
    private Activity mActivity;
    /** Saved Email Adapter */
    private SaveEmailAdapter mListAdapter;
    private TextView mFileName = null;
    /** Saved Email List for File */
    private List<SavedEmailItem> mSaveEmailList;
    /** Saved Email FileList Layout */
    private static LinearLayout mSaveEmailListLayout;
    /** Message View no saved email */
    public static LinearLayout mNoSaveEmail;
    /**
     * Count of .eml files from the last getSaveEmailList call; it is static because that method is
     * static. It drives the title, the options-menu visibility, the delete-all loop and the
     * bottom-bar delete-all button.
     */
    private static int mListNum;
    /** Saved Email File Path */
    private static String mFilePath;
    /** Saved Email File */
    private static File mFile;
    /** Saved Email File List */
    private static File[] mFileArr;
    /** Selection Mode Manager */
    private static ActionMode sSelectionMode;
    /** Checked Item List with No Duplicated */
    private static HashSet<String> sSelectedSet;
    private ActionBar mActionBar;
    /**
     * Pixel text size applied to each file-name row; setFontSize sets it from the static dimension
     * fields.
     */
    private int mFontSize;
    private SelectionModeCallback mLastSelectionModeCallback;
    /**
     * Pixel sizes loaded from dimension resources in onCreate; setFontSize and FontSizeAdapter use
     * this set on five-font devices.
     */
    private static int sTextSizeMainTextTiny_DP;
    private static int sTextSizeMainTextTiny2_DP;
    private static int sTextSizeMainTextSmall_DP;
    private static int sTextSizeMainTextSmall2_DP;
    private static int sTextSizeMainTextNormal_DP;
    private static int sTextSizeMainTextLarge_DP;
    private static int sTextSizeMainTextHuge_DP;

    /**
     * This _H set is used instead on seven-font devices.
     */
    private static int sTextSizeMainTextTiny_DP_H;
    private static int sTextSizeMainTextTiny2_DP_H;
    private static int sTextSizeMainTextSmall_DP_H;
    private static int sTextSizeMainTextSmall2_DP_H;
    private static int sTextSizeMainTextNormal_DP_H;
    private static int sTextSizeMainTextLarge_DP_H;
    private static int sTextSizeMainTextHuge_DP_H;
    
    /** Rename Dialog View*/
    private View mRenameDialogView = null;
    /** Rename EditText*/
    private EditText mRenameEditText = null;
    /** Rename Dialog*/
    private AlertDialog mRenameDialog = null;
    /** FileName before Rename*/
    private String mOriginalFileName = null;
    /** Rename max charcter*/
    private int MAX_EDITTEXT_LENGTH = 50;
    /**
     * Set by onActivityResult when the viewer returned RESULT_CANCELED; it makes onResume rebuild
     * the list even when the file count is unchanged.
     */
    private boolean mIsListRefresh;
    private boolean mIsEasyMode;
    private int mOrientation;
    /**
     * Empty-state backgrounds for landscape (H) and portrait (V); onConfigurationChanged swaps
     * them only when both exist, and onDestroy recycles them.
     */
    private NoMessageBackground mNoBgV = null;
    private NoMessageBackground mNoBgH = null;
	private com.sec.android.touchwiz.widget.TwListView mListView;

    /**
     * Latest result of getSaveEmailList. After each copy in onCreate and onSetListView,
     * mSaveEmailList holds the same item objects, so a checked flag changed through one list is
     * seen through the other.
     */
    public List<SavedEmailItem> saveemailitem;
    
    private Bitmap bNoitemsEmailMargin;
    
    /**
     * Selection state, one of three values. SELECT_MENU_MODE is entered by the select menu, a long
     * click or checking a row. DELETE_MENU_MODE is entered by the delete menu and keeps rename
     * hidden. Any value other than NORMAL_MODE makes updateSelectionMode start the action mode.
     */
    private int mSelectionMode = 0;
    private static int NORMAL_MODE = 0;
    private static int SELECT_MENU_MODE = 1;
    private static int DELETE_MENU_MODE = 2;
    
    /** To save use in the logic of showing prompt */ 
    public Toast mToast = null;
    
    /**
     * Substrings stripped from rename input by the second filter in getEditTextFilter, where each
     * one is placed inside a regex character class.
     */
    private static final String[] INVALID_CHAR = new String[]{
        "\\", "/", ":", "*", "?", "\"", "<", ">", "|", "\n"
    };
    
    /** Font Size Dialog for Message View*/
    public AlertDialog FontSizeDialog;
    private ListView mFontSizeList;
    /**
     * Goes true on the first onTwMultiSelected call and false in OnTwMultiSelectStop. While it is
     * true and items are collected, item clicks are ignored, so a drag does not also open or
     * toggle rows.
     */
    private boolean mIsMultiSelectEvent = false;

    SelectionModeManager mSelectionModeManager;
    /**
     * Items passed over during the current drag selection. Passing an item again removes it, and
     * OnTwMultiSelectStop toggles the checked state of whatever remains.
     */
    ArrayList<SavedEmailItem> mMultiSelectItemPositions = new ArrayList<SavedEmailItem>();
    /**
     * Sets up the action bar, folder path, list and its listeners, title, scanner receiver and
     * text-size dimensions. mFilePath and both layouts must be set before getSaveEmailList runs,
     * because that method lists mFilePath and switches mSaveEmailListLayout and mNoSaveEmail.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.emailWhiteTheme);
        mActivity = SavedEmail.this;
        mContext = getBaseContext();
        mActionBar = getActionBar();
		if (mActionBar != null) {
			mActionBar.setDisplayShowHomeEnabled(false);
			mActionBar.setDisplayHomeAsUpEnabled(true);
		}

	    setContentView(R.layout.message_view_saved_email);
        mSaveEmailListLayout = (LinearLayout) findViewById(R.id.saved_email_list);
        mNoSaveEmail = (LinearLayout) findViewById(R.id.no_saved_email);

    	// The scan broadcasts sent after delete and rename rebuild this same folder path with a
    	// trailing slash.
    	mFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Saved Email";
    	
    	setFontSize(Preferences.getPreferences(mContext).getTextZoom());

        saveemailitem = getSaveEmailList(mContext);
        mSaveEmailList = new ArrayList<SavedEmailItem>();
        // Copies the item references into a separate list owned by the adapter. Later refreshes
        // clear and refill that list in place without replacing the adapter.
        for(SavedEmailItem item : saveemailitem){
        	mSaveEmailList.add(item);
        }
        mListAdapter = new SaveEmailAdapter(this, mSaveEmailList);
        mListView = (com.sec.android.touchwiz.widget.TwListView) getListView();
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    	mListView.setAdapter(mListAdapter);
    	// Registers this activity for drag multi-selection, handled in onTwMultiSelected and
    	// OnTwMultiSelectStop.
    	mListView.setTwMultiSelectedListener(this);
    	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                try {
                	// A click that ends a drag which collected at least one item is left to
                	// OnTwMultiSelectStop.
                	if(mIsMultiSelectEvent && mMultiSelectItemPositions.size() > 0){
                		return;
                	}
                // Outside the action mode the row opens in MessageFileView; onActivityResult
                // checks request code 100.
                if (sSelectionMode == null) {
                    Intent i = new Intent(mContext, MessageFileView.class);
                    i.setAction(Intent.ACTION_VIEW);
                    i.setDataAndType((mListAdapter.getItem(position)).getUri(),
                    		"application/eml");
					startActivityForResult(i, 100);
				} else {
					CheckBox checkBox = null;
					if (v != null) {
						v.playSoundEffect(SoundEffectConstants.CLICK);
						checkBox = (CheckBox) v.findViewById(R.id.checkbox);
					}
					if (checkBox != null) {
						// Toggling the checkbox fires the adapter's OnCheckedChangeListener, which
						// updates sSelectedSet and the mode before the count is pushed to the
						// selection manager below.
						checkBox.toggle();
						checkBox.sendAccessibilityEvent(
								AccessibilityEvent.TYPE_VIEW_CLICKED);
					}
					// Checkboxes stay visible for the rest of the selection even if the preference
					// hides them.
					mListAdapter.setCheckboxHideFlag(false);
					if (mSelectionModeManager != null) {
						mSelectionModeManager.updateSelectedCount(getSelectedCount(),
								mSaveEmailList.size());
					} 
				}
				} catch (ActivityNotFoundException e) {
                    Log.d("SaveEmail >>", "onItemClick : ActivityNotFoundException");
                }
            }
        });
    	mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
    		@Override
    		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
	    		boolean handled = true;
	    		if (view != null) {
		              // While a menu-started selection mode is active, the long click is not
		              // consumed. Otherwise it toggles the row, and the checkbox listener starts
		              // the action mode when the row becomes checked.
		              if (mSelectionMode == SELECT_MENU_MODE || mSelectionMode == DELETE_MENU_MODE) {
		            	  handled = false;
	    		  } else {
					CheckBox mCheckBox =  (CheckBox) view.findViewById(R.id.checkbox);
					mListAdapter.setCheckboxHideFlag(false);
					mCheckBox.toggle();
					mCheckBox.sendAccessibilityEvent(
							AccessibilityEvent.TYPE_VIEW_CLICKED);
					if (mSelectionModeManager != null) {
						mSelectionModeManager.updateSelectedCount(getSelectedCount(), mSaveEmailList.size());
					} 
					// A long click switches to SELECT_MENU_MODE but leaves DELETE_MENU_MODE as it
					// is, so rename stays hidden in delete mode.
					if (mSelectionMode != DELETE_MENU_MODE)
					mSelectionMode = SELECT_MENU_MODE;
				}
	   		} else {
	        	handled = false;
	    		}
	    		
	    		return handled;
	    	}
    	});
		mListView.setEnableDragBlock(true);
		// mListNum comes from the getSaveEmailList call above. With no files the menu is rebuilt
		// so onPrepareOptionsMenu can hide the file actions, and the title shows no count.
		if (mListNum == 0) {
	     invalidateOptionsMenu();
        setTitle(mContext.getString(R.string.mailbox_name_display_saved_email));
        } else {
        setTitle(mContext.getString(R.string.message_view_saved_email, mListNum));	
        }
        mIsListRefresh = false;
        
        // Every scan-finished broadcast with a file URI triggers a reload. Delete and rename send
        // a scan request for the folder, and onDestroy unregisters this receiver.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        intentFilter.addDataScheme("file");
 		registerReceiver(MediaScannerReceiver, intentFilter);

		// The dimension fields are static, so each new instance reloads them; setFontSize and
		// FontSizeAdapter read them.
		sTextSizeMainTextTiny_DP = getResources().getDimensionPixelSize(
				R.dimen.message_list_item_text_size_main_text_tiny_dp);

		sTextSizeMainTextTiny2_DP = getResources().getDimensionPixelSize(
				R.dimen.message_list_item_text_size_main_text_tiny2_dp);

		sTextSizeMainTextSmall_DP = getResources().getDimensionPixelSize(
				R.dimen.message_list_item_text_size_main_text_small_dp);

		sTextSizeMainTextSmall2_DP = getResources().getDimensionPixelSize(
				R.dimen.message_list_item_text_size_main_text_small2_dp);

		sTextSizeMainTextNormal_DP = getResources().getDimensionPixelSize(
				R.dimen.message_list_item_text_size_main_text_normal_dp);

		sTextSizeMainTextLarge_DP = getResources().getDimensionPixelSize(
				R.dimen.message_list_item_text_size_main_text_large_dp);

		sTextSizeMainTextHuge_DP = getResources().getDimensionPixelSize(
				R.dimen.message_list_item_text_size_main_text_huge_dp);
		
		sTextSizeMainTextTiny_DP_H = getResources().getDimensionPixelSize(
				R.dimen.message_list_item_text_size_main_text_tiny_dp_h);

		sTextSizeMainTextTiny2_DP_H = getResources().getDimensionPixelSize(
				R.dimen.message_list_item_text_size_main_text_tiny2_dp_h);

		sTextSizeMainTextSmall_DP_H = getResources().getDimensionPixelSize(
				R.dimen.message_list_item_text_size_main_text_small_dp_h);

		sTextSizeMainTextSmall2_DP_H = getResources().getDimensionPixelSize(
				R.dimen.message_list_item_text_size_main_text_small2_dp_h);

		sTextSizeMainTextNormal_DP_H = getResources().getDimensionPixelSize(
				R.dimen.message_list_item_text_size_main_text_normal_dp_h);

		sTextSizeMainTextLarge_DP_H = getResources().getDimensionPixelSize(
				R.dimen.message_list_item_text_size_main_text_large_dp_h);

		sTextSizeMainTextHuge_DP_H = getResources().getDimensionPixelSize(
				R.dimen.message_list_item_text_size_main_text_huge_dp_h);
		
		// Sets the bottom bar's visibility for the current orientation before createSplitActionBar
		// wires its buttons.
		loadViewCustomView();
		
		if (EmailFeature.isSplitActionBarDevice()) {
			createSplitActionBar(mActivity);
		}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.saved_email_white,menu);
        return true;
    }
    
    /**
     * Hides select, delete and font size when the folder has no .eml files. If a menu item is
     * missing, the NullPointerException is printed and the items after it keep their previous
     * visibility.
     */
    @Override 
    public boolean onPrepareOptionsMenu(Menu menu) {
    	Log.d("Email","SavedEmail onPrepareOptionsMenu() ");
        int orientation = getResources().getConfiguration().orientation;
        
        mIsEasyMode = EmailFeature.isEasyHomeMode(mContext);
        MenuItem fontsizeItem = menu.findItem(R.id.font_size);
        MenuItem settings = menu.findItem(R.id.settings);
        MenuItem selectItem = menu.findItem(R.id.select_menu);
        MenuItem deleteItem = menu.findItem(R.id.delete_menu);
        
       
        try{
        	if(mListNum == 0)
        	{
        		selectItem.setVisible(false);
                deleteItem.setVisible(false);
                fontsizeItem.setVisible(false);
        	}
        	else
			{
        		selectItem.setVisible(true);
                deleteItem.setVisible(true);
                fontsizeItem.setVisible(true);
			}
        }catch (NullPointerException e)
        {
        	e.printStackTrace();
        }
       
        return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * Home finishes with result 1 and back with result 0, so the caller can tell the two exits
     * apart. Delete and select set the mode and refresh; since the mode is no longer NORMAL_MODE,
     * updateSelectionMode then starts the action mode even with nothing checked.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
        	this.setResult(1);
        	this.finish();
            break;
        case R.id.delete_menu:
        	mListAdapter.setCheckboxHideFlag(false);
        	mSelectionMode = DELETE_MENU_MODE;
        	onSetListView();
            break;
        case R.id.select_menu:
        	mListAdapter.setCheckboxHideFlag(false);
        	mSelectionMode = SELECT_MENU_MODE;
        	onSetListView();
        	break;
        case R.id.font_size:
        changeFontSize().show();

        	break;
        case R.id.settings:
        	AccountSettingsXL.actionSettings(this, Account.getDefaultAccountId(this));
            break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onBackPressed() {
		setResult(0);
        finish();
		return;
    }
    /**
     * A back-key release that was canceled or came from a long press is swallowed here, so
     * onBackPressed does not finish the activity for it.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        boolean isCancelled = event.isCanceled() || event.isLongPress();

        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (KeyEvent.ACTION_UP == action && isCancelled) {
                return false;
            } 
        }
        
        return super.dispatchKeyEvent(event);
    }

	/**
	 * Confirm Dialog popup when click "delete all" button
	 */
	private void onDeleteAllPopup() {
	 showDeleteAllConfirmationDialog();
	}
	
	/**
	 * Confirms deleting every listed file; on OK, onDeleteAllAction runs before the toast is
	 * shown.
	 */
	private void showDeleteAllConfirmationDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(
				getResources().getString(R.string.composer_delete_all));

		builder.setMessage(
				getResources().getString(R.string.message_view_delete_all_saved_email));

		builder.setPositiveButton(R.string.okay_action,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						onDeleteAllAction();
						dialog.dismiss();
                 Toast.makeText(mActivity, R.string.message_alldeleted_toast,
                 Toast.LENGTH_LONG).show();
					}
				});

		builder.setNegativeButton(R.string.cancel_action,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

    /**
     * Ends the action mode if one is active; onDestroyActionMode then resets the mode and the
     * selection.
     */
    private void finishSelectionMode() {
        if (isInSelectionMode()) {
            sSelectionMode.finish();
        }
    }
	/** Check if it is Selection mode */
	public static boolean isInSelectionMode() {
		return sSelectionMode != null;
	}
	
	/**
	 * Action-mode callback for selected files. Creating the mode publishes it in sSelectionMode
	 * and makes a SelectionModeManager that shows the selected count against the list size.
	 * Destroying the mode returns everything to normal mode.
	 */
	private class SelectionModeCallback implements ActionMode.Callback {
	    private MenuItem  rename;
	    private MenuItem  fileDelete;

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			sSelectionMode = mode;
            mSelectionModeManager =
                    new SelectionModeManager(mContext, mode, false);
            mSelectionModeManager.updateSelectedCount(getSelectedCount(),
            		mSaveEmailList.size());
            mSelectionModeManager.setOnSelectionModeManagerlistener(
                    mOnSelectionActionModeManagerlistener);
            		// sSelectionMode is already set at this point, so the bottom bar switches to
            		// its selection buttons.
            		loadViewCustomView();
			
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.saved_email_selection_mode_white, menu);

			fileDelete = menu.findItem(R.id.file_delete);
			rename = menu.findItem(R.id.rename);

			// The list's own click sound is off while the mode is active, and onItemClick plays
			// one itself. onDestroyActionMode turns it back on.
			if (mListView != null) {
				mListView.setSoundEffectsEnabled(false);
			}
			return true;
		}

		/**
		 * Runs again on each invalidate, after a selection change or rotation. Outside the
		 * portrait bottom-bar case: two checked rows enable delete and hide rename, one checked
		 * row in SELECT_MENU_MODE shows rename, and zero checked rows disable delete.
		 */
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			int num = getSelectedCount();
			mOrientation = getResources().getConfiguration().orientation;
			try {
				// In portrait on a split action bar device these actions are in the split bar, so
				// the action-mode items are hidden.
				if (mOrientation == Configuration.ORIENTATION_PORTRAIT
						&& EmailFeature.isSplitActionBarDevice()) {
					fileDelete.setVisible(false);
					rename.setVisible(false);
					PrepareSplitActionBar(mActivity);
				} else {
					fileDelete.setVisible(true);
					if (getSelectedCount() == 0) {
						fileDelete.setEnabled(false);
					} else {
						fileDelete.setEnabled(true);
					}
					if (num == 1 && mSelectionMode != DELETE_MENU_MODE) {
						rename.setVisible(true);
					} else {
						rename.setVisible(false);
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			loadViewCustomView();
			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			final int itemId = item.getItemId();
			switch (itemId) {
			case R.id.file_delete:
				onDeletePopUp();
				break;
			case R.id.rename:
				onRename();
				break;
			}
			return true;
		}

		/**
		 * Order matters here. sSelectionMode is cleared first, so loadViewCustomView shows the
		 * basic bottom-bar buttons and finishSelectionMode below does nothing. Checkbox visibility
		 * then falls back to the user preference.
		 */
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			if (sSelectionMode != null) {
				sSelectionMode = null;
			}
			mSelectionMode = NORMAL_MODE;
			loadViewCustomView();
			setUnselectedAllSet();
			finishSelectionMode();
			mListAdapter.setCheckboxHideFlag(Preferences.getPreferences(
					mContext).getHideCheckboxes());	
			
			try{
			mListAdapter.notifyDataSetChanged();
			}catch (Exception e){
				e.printStackTrace();
			};
			if (mListView != null) {
				mListView.setSoundEffectsEnabled(true);
			}
			
		}
	}
	
	/**
	 * SelectionModeManager's select-all, unselect-all and back callbacks are accepted and do
	 * nothing here.
	 */
	final SelectionModeManager.OnSelectionModeManagerlistener
    mOnSelectionActionModeManagerlistener =
    new SelectionModeManager.OnSelectionModeManagerlistener() {
        @Override
        public void onSelectionModeSelectAllMenuClick() {
        	
        }

        @Override
        public void onSelectionModeUnselectAllMenuClick() {
        	
        }

        @Override
        public void onBackPressButtonClick() {
        }
    };
	
	   /**
	    * Asks before deleting the selected files. When the confirm feature is enabled the dialog
	    * adds a checkbox layout, and updateMailDeleteConfirmationPreference saves its state on
	    * both OK and Cancel.
	    */
	   private void showDeleteConfirmationDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.delete_action));
            builder.setMessage(getResources().getString(R.string.message_view_delete_saved_email));
            final LinearLayout delDlgCheckBoxLyt = (LinearLayout)
                     getLayoutInflater().inflate(R.layout.delete_dialog_checkbox, null);
                if (delDlgCheckBoxLyt != null) {
                    if (EmailFeature.isEmailDeleteConfirmFeatureEnabled()) {
                        builder.setView(delDlgCheckBoxLyt);
                    }
                }
            builder.setPositiveButton(R.string.okay_action,
                            new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            updateMailDeleteConfirmationPreference(delDlgCheckBoxLyt);
				onDeleteAction();
				dialog.dismiss();
                            }
            });
            builder.setNegativeButton(R.string.cancel_action,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    updateMailDeleteConfirmationPreference(delDlgCheckBoxLyt);
                                    dialog.dismiss();
                                }
                            });
            builder.show();
       }
	   
	   /**
	    * Only a checked box changes the preference, turning delete confirmation off; an unchecked
	    * box leaves the preference as it was.
	    */
	   private void updateMailDeleteConfirmationPreference(LinearLayout delDlgCheckBoxLyt) {
	        if (delDlgCheckBoxLyt != null) {
	            if (EmailFeature.isEmailDeleteConfirmFeatureEnabled()) {
	                CheckBox dlgCheckBox =
	                        (CheckBox) delDlgCheckBoxLyt.findViewById(R.id.del_dlg_checkbox);
	                if (dlgCheckBox != null) {
	                    if (dlgCheckBox.isChecked()) {
	                        Preferences.getPreferences(mActivity).setDeleteEmailConfirm(false);
	                    }
	                }
	            }
	        }
	   }
	   
	   /**
	    * Empties the selection set and clears the checked flag on the items held in saveemailitem.
	    * The getSaveEmailList call rescans the folder, refreshing mListNum and the layouts, but
	    * its returned list is not kept, so the loop works on the items already in saveemailitem.
	    */
	   public void setUnselectedAllSet(){
	   	getSelectedSet().clear();
		getSaveEmailList(mContext);
		for(SavedEmailItem item: saveemailitem)
	   	item.subtitleListIsChecked = false;
	   }
	   
	   /**
	    * Rebuilds sSelectedSet from the items in saveemailitem whose isSelected() is true, after
	    * the same rescan as setUnselectedAllSet.
	    */
	   public void updateSelectionSet(){
		   getSelectedSet().clear();

		getSaveEmailList(mContext);
		for(SavedEmailItem item: saveemailitem){
			if(item.isSelected())
				sSelectedSet.add(item.getFileName());
		}
	   }
	   
	   /**
	    * Deletes each selected name from the folder, skipping files that are already gone. It then
	    * requests a folder scan, clears the selection, ends the action mode and reloads the list.
	    * sSelectedSet stays null until getSelectedSet first creates it, and in that case nothing
	    * happens.
	    */
	   private void onDeleteAction() {
		if(sSelectedSet != null){
		   Iterator<String> i = sSelectedSet.iterator();

		   while (i.hasNext()) {
			   String fileName = i.next();
			   File file = new File(mFilePath + "/" + fileName);
			   		if (file.exists()) {
		   				file.delete();
		   			}
		   }

           Intent intent = new Intent("com.samsung.MEDIA_SCAN",
                   Uri.parse("file://"+ Environment.getExternalStorageDirectory().toString()
                   + "/Saved Email/"));

           if (mContext != null)
           mContext.sendBroadcast(intent);
           setUnselectedAllSet();
           finishSelectionMode();
		   onSetListView();
		}
	   }
	   
	       
	/** Delete All */
	private void onDeleteAllAction() {
		// Walks the first mListNum entries of the adapter list, which matches its size after
		// onSetListView; each path is the folder plus "/" plus the file name.
		for (int i = 0; i < mListNum; i++) {
	   		File file = new File(mFilePath + "/" + mSaveEmailList.get(i).getFileName());
	   		if (file.exists()) {
	   			file.delete();
	   		}
	   	}

           mContext.sendBroadcast(new Intent("com.samsung.MEDIA_SCAN", Uri.parse("file://"
                   + Environment.getExternalStorageDirectory().toString() + "/Saved Email/")));

		onSetListView();
	}

    /**
     * On scan completion, an open rename dialog is closed so it cannot act on a name from the old
     * listing. The list is then reloaded, and an emptied folder ends the action mode.
     */
    private BroadcastReceiver MediaScannerReceiver = new BroadcastReceiver() {
	  
			@Override
		public void onReceive(Context context, Intent srvIntent) {
                if (mRenameDialog != null && mRenameDialog.isShowing()) {
                    mRenameDialog.dismiss();
                }
                

                saveemailitem = getSaveEmailList(mContext);
                if(mListNum == 0 )
                	finishSelectionMode();

                onSetListView();

         }
    };

	/**
	 * Adapter for Saved Email
	 */
	private class SaveEmailAdapter extends ArrayAdapter<SavedEmailItem> {

		/**
		 * Adapter over mSaveEmailList. Each row shows the file name at mFontSize and a checkbox
		 * tied to sSelectedSet by file name, so a check survives list rebuilds as long as the name
		 * is unchanged.
		 */
		private LayoutInflater mInflater;
		/**
		 * Starts from the hide-checkboxes preference. The constructor's setCheckboxHideFlag call
		 * passes the same value, so it sees no change and does not notify.
		 */
		private boolean mIsCheckboxHide = Preferences.getPreferences(mContext)
                .getHideCheckboxes();

		public SaveEmailAdapter(Context context, List<SavedEmailItem> item) {
			super(context, 0, item);
            setCheckboxHideFlag(mIsCheckboxHide);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		 private class ListViewHolder {
		        LinearLayout listview;
		        CheckBox checkbox;
		        TextView txtFileName;
		    }
		
		/**
		 * A new row is inflated on every call and convertView is not reused, so each row gets
		 * fresh listeners bound to its own item.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final SavedEmailItem saveEmailItem;
			View view;
			ListViewHolder holder = new ListViewHolder();
			saveEmailItem = getItem(position);
				view = mInflater.inflate(R.layout.message_view_saved_email_item,
						parent, false);
	            if (view != null) {
	                holder.listview = (LinearLayout) view.findViewById(R.id.listview);
	                holder.txtFileName = (TextView) view.findViewById(R.id.filename);
	                if (holder.txtFileName != null) {
	                    holder.txtFileName.setText(saveEmailItem.getFileName());
                        holder.txtFileName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
	                }
	                
	                holder.checkbox = (CheckBox) view.findViewById(R.id.checkbox);
	                if (holder.checkbox != null) {
	                    holder.checkbox.setOnClickListener(new View.OnClickListener() {
	                        @Override
	                        public void onClick(View v) {
	                            if (v != null) {
	                                    if (mSelectionMode == NORMAL_MODE)
	                                        v.playSoundEffect(SoundEffectConstants.CLICK);
	                                }
	                            }
	                        });
	                    // Checking adds the name to sSelectedSet and marks the item; unchecking
	                    // removes both. Checking in NORMAL_MODE moves to SELECT_MENU_MODE, so
	                    // updateSelectionMode at the end starts the action mode.
	                    holder.checkbox.setOnCheckedChangeListener(
	                        new CompoundButton.OnCheckedChangeListener() {
	                            @Override
	                            public void onCheckedChanged(final CompoundButton buttonView,
	                                    final boolean isChecked) {
									getSelectedSet();
									if (isChecked) {
										if (mSelectionMode == NORMAL_MODE)
											mSelectionMode = SELECT_MENU_MODE;
	                                    sSelectedSet.add(saveEmailItem.getFileName());
										saveEmailItem.subtitleListIsChecked = true;
	                            } else {
										if (sSelectedSet != null)
	                                    sSelectedSet.remove(saveEmailItem.getFileName());
										saveEmailItem.subtitleListIsChecked = false;
	                            }
								if (mSelectionModeManager != null) {
									mSelectionModeManager.updateSelectedCount(getSelectedCount(),
											mSaveEmailList.size());
							}
	                            updateSelectionMode(mSelectionMode);
	                            }
                        });
							// The listener is attached before this point, so restoring a checked
							// row fires it. The name is added again, leaving the set unchanged,
							// and updateSelectionMode runs for the current mode.
							getSelectedSet();
	                    	if (sSelectedSet != null) {
	                    	if (sSelectedSet.contains(saveEmailItem.getFileName())) {
								holder.checkbox.setChecked(true);
	                        } else {
								holder.checkbox.setChecked(false);
	                        		}
							}
	                    if (mIsCheckboxHide) {
	                        holder.checkbox.setVisibility(View.GONE);
						} else {
							holder.checkbox.setVisibility(View.VISIBLE);
						}
						}
					} else {
	                Log.w("SaveEmail >>", "SaveEmailAdapter : getView : view is null");
	            }
			return view;
		}

        /**
         * Stores the flag and refreshes the list only when the value changes; repeated calls with
         * the same value do nothing.
         */
        public final void setCheckboxHideFlag(final boolean isCheckboxHide) {
            if (mIsCheckboxHide != isCheckboxHide) {
                mIsCheckboxHide = isCheckboxHide;
                try{
                notifyDataSetChanged();
                }catch (Exception e){
                	e.printStackTrace();
                }
            }
        }
	}

    /**
	 * Macthing function for checked Item in ListAdapter
	 */
    public Set<String> getSelectedSet() {
        // Creates the set on first use. onDestroy sets it back to null, so the first caller after
        // that gets a new empty set.
        if (sSelectedSet == null) {
            sSelectedSet = new HashSet<String>();
        }
        return sSelectedSet;
    }

    public int getSelectedCount() {
        return getSelectedSet().size();
    }
    
    /**
	 * Builds the list items from the .eml files in the saved email folder, in reverse file order
	 */
    public static List<SavedEmailItem> getSaveEmailList(Context context) {
        // Besides returning the list, this static method sets mFile, mFileArr and mListNum and
        // switches between the list and empty-state layouts. Any exception, including one from
        // those views, is printed, and the list built so far is returned.
        List<SavedEmailItem> res_saveemail = new ArrayList<SavedEmailItem>();
        SavedEmailItem[] item;

        try{
        mFile = new File(mFilePath);
        mFileArr = mFile.listFiles(new FilenameFilter() {
		    public boolean accept(File dir, String name) {
		        // The match ignores case, so "A.EML" is listed too.
		        return name.toLowerCase().endsWith(".eml");
		    }
		});
        if (mFileArr != null) {
        	mListNum = mFileArr.length;
			if (mListNum > 0) {
				mSaveEmailListLayout.setVisibility(View.VISIBLE);
				mNoSaveEmail.setVisibility(View.GONE);
				item = new SavedEmailItem[mListNum];
				for (int i = 0; i < mListNum; i++) {
					item[i] = new SavedEmailItem();
		    		item[i].itemFileName = mFileArr[i].getName();
		    		item[i].itemUri = Uri.fromFile(mFileArr[i]);
					// The checked flag is restored from sSelectedSet by file name, so a renamed
					// file loses its check.
					if (sSelectedSet != null && sSelectedSet.contains(mFileArr[i].getName())) {
						item[i].subtitleListIsChecked = true;
		    		} else {
						item[i].subtitleListIsChecked = false;
		    		}
		    	}
				// Reverses the listFiles order: files [a, b, c] give [c, b, a]. The File API does
				// not promise any particular order from listFiles.
				for (int i = 0; i < mListNum; i++) {
		    		res_saveemail.add(item[mListNum -i-1]);
		    	}
			} else if (mListNum == 0) {
				mSaveEmailListLayout.setVisibility(View.GONE);
				mNoSaveEmail.setVisibility(View.VISIBLE);
			}
        } else {
			mSaveEmailListLayout.setVisibility(View.GONE);
			mNoSaveEmail.setVisibility(View.VISIBLE);
			mListNum = 0;
		}
   	} catch (Exception e){
   		e.printStackTrace();
   	}
        return res_saveemail;
    }
    
	
	
    /**
     * Rows for the text-size dialog. Each row layout holds one TextView per size; getView shows
     * only the one for its position, at that size, and checks the radio button when the position
     * is the dialog list's checked item.
     */
    public class FontSizeAdapter extends ArrayAdapter<FontSizeItem>
	{
	    private ArrayList<FontSizeItem> items;

	    public FontSizeAdapter(Context context, int textViewResourceId, ArrayList<FontSizeItem> items) {
	        super(context, textViewResourceId, items);
	        // This assignment replaces the activity's mContext with the context passed in;
	        // changeFontSize passes the activity itself.
	        mContext = context;
	        this.items = items;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View v = convertView;
	        // Row height in dp, converted to pixels below: at 320 dpi, 73 * (320 / 160) = 146 px,
	        // and at 480 dpi, 219 px.
	        int ViewHeight = 73;
	        if (v == null) {
	            LayoutInflater vi =
	                (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            v = vi.inflate(R.layout.email_fontsize_list_item, null);
	        }
	        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
	        DisplayMetrics metrics = new DisplayMetrics();
	        wm.getDefaultDisplay().getMetrics(metrics);
	        int density = metrics.densityDpi;
	        FontSizeItem ti = items.get(position);
	        int ViewHeightPX = (int)(ViewHeight * (density/160f));

			if (ti != null) {
	            final RadioButton check = (RadioButton) v.findViewById(R.id.fontsize_radio_btn_test);
	            final TextView fontSizeusedevuce = (TextView) v.findViewById(R.id.fontsize_item_usedevicegfontsize);
	            final TextView fontSizetiny = (TextView) v.findViewById(R.id.fontsize_item_tiny);
	            final TextView fontSizetiny2 = (TextView) v.findViewById(R.id.fontsize_item_tiny2);
	            final TextView fontSizesmall = (TextView) v.findViewById(R.id.fontsize_item_small);
	            final TextView fontSizesmall2 = (TextView) v.findViewById(R.id.fontsize_item_small2);
	            final TextView fontSizenormal = (TextView) v.findViewById(R.id.fontsize_item_normal);
	            final TextView fontSizelarge = (TextView) v.findViewById(R.id.fontsize_item_large);
	            final TextView fontSizehuge = (TextView) v.findViewById(R.id.fontsize_item_huget);
	            
	                fontSizeusedevuce.setTextColor(Color.BLACK);
	                fontSizetiny.setTextColor(Color.BLACK);
	                fontSizetiny2.setTextColor(Color.BLACK);
	                fontSizesmall.setTextColor(Color.BLACK);
	                fontSizesmall2.setTextColor(Color.BLACK);
	                fontSizenormal.setTextColor(Color.BLACK);
	                fontSizelarge.setTextColor(Color.BLACK);
	                fontSizehuge.setTextColor(Color.BLACK);

	            if(EmailFeature.isSevenFontDevice()){
	            	 fontSizetiny.setTextSize(TypedValue.COMPLEX_UNIT_PX, sTextSizeMainTextTiny_DP_H);
			         fontSizetiny2.setTextSize(TypedValue.COMPLEX_UNIT_PX, sTextSizeMainTextTiny2_DP_H);
			         fontSizesmall.setTextSize(TypedValue.COMPLEX_UNIT_PX, sTextSizeMainTextSmall_DP_H);
			         fontSizesmall2.setTextSize(TypedValue.COMPLEX_UNIT_PX, sTextSizeMainTextSmall2_DP_H);
			         fontSizenormal.setTextSize(TypedValue.COMPLEX_UNIT_PX, sTextSizeMainTextNormal_DP_H);
			         fontSizelarge.setTextSize(TypedValue.COMPLEX_UNIT_PX, sTextSizeMainTextLarge_DP_H);
			         fontSizehuge.setTextSize(TypedValue.COMPLEX_UNIT_PX, sTextSizeMainTextHuge_DP_H);
	            }else{
	            	 fontSizetiny.setTextSize(TypedValue.COMPLEX_UNIT_PX, sTextSizeMainTextTiny_DP);
			         fontSizetiny2.setTextSize(TypedValue.COMPLEX_UNIT_PX, sTextSizeMainTextTiny2_DP);
			         fontSizesmall.setTextSize(TypedValue.COMPLEX_UNIT_PX, sTextSizeMainTextSmall_DP);
			         fontSizesmall2.setTextSize(TypedValue.COMPLEX_UNIT_PX, sTextSizeMainTextSmall2_DP);
			         fontSizenormal.setTextSize(TypedValue.COMPLEX_UNIT_PX, sTextSizeMainTextNormal_DP);
			         fontSizelarge.setTextSize(TypedValue.COMPLEX_UNIT_PX, sTextSizeMainTextLarge_DP);
			         fontSizehuge.setTextSize(TypedValue.COMPLEX_UNIT_PX, sTextSizeMainTextHuge_DP);
	            }
	          
	            fontSizeusedevuce.setVisibility(View.GONE);
	            fontSizetiny.setVisibility(View.GONE);
	            fontSizetiny2.setVisibility(View.GONE);
	            fontSizesmall.setVisibility(View.GONE);
	            fontSizesmall2.setVisibility(View.GONE);
	            fontSizenormal.setVisibility(View.GONE);
	            fontSizelarge.setVisibility(View.GONE);
	            fontSizehuge.setVisibility(View.GONE);
	            // All labels are filled before one is shown. On seven-font devices positions 0 to
	            // 7 map one-to-one to the eight views, so the entries array needs at least eight
	            // strings. On five-font devices tiny2 and small2 reuse entries 1 and 2 and are
	            // never shown, so six strings are needed.
	            if(EmailFeature.isSevenFontDevice()){
	            fontSizeusedevuce.setText(items.get(0).getFontSizeString());
	            fontSizetiny.setText(items.get(1).getFontSizeString());
	            fontSizetiny2.setText(items.get(2).getFontSizeString());
	            fontSizesmall.setText(items.get(3).getFontSizeString());
	            fontSizesmall2.setText(items.get(4).getFontSizeString());
	            fontSizenormal.setText(items.get(5).getFontSizeString());
	            fontSizelarge.setText(items.get(6).getFontSizeString());
	            fontSizehuge.setText(items.get(7).getFontSizeString());
	            }else{
		            fontSizeusedevuce.setText(items.get(0).getFontSizeString());
		            fontSizetiny.setText(items.get(1).getFontSizeString());
		            fontSizetiny2.setText(items.get(1).getFontSizeString());
		            fontSizesmall.setText(items.get(2).getFontSizeString());
		            fontSizesmall2.setText(items.get(2).getFontSizeString());
		            fontSizenormal.setText(items.get(3).getFontSizeString());
		            fontSizelarge.setText(items.get(4).getFontSizeString());
		            fontSizehuge.setText(items.get(5).getFontSizeString());
	            }
	            if(EmailFeature.isSevenFontDevice()){
		            if (position == 0) {
		                fontSizeusedevuce.setVisibility(View.VISIBLE);
		                fontSizeusedevuce.setHeight(ViewHeightPX);
		            } else if (position == 1) {
		                fontSizetiny.setVisibility(View.VISIBLE);
		                fontSizetiny.setHeight(ViewHeightPX);
		            } else if (position == 2) {
		                fontSizetiny2.setVisibility(View.VISIBLE);
		                fontSizetiny2.setHeight(ViewHeightPX);
		            } else if (position == 3) {
		                fontSizesmall.setVisibility(View.VISIBLE);
		                fontSizesmall.setHeight(ViewHeightPX);
		            } else if (position == 4) {
		                fontSizesmall2.setVisibility(View.VISIBLE);
		                fontSizesmall2.setHeight(ViewHeightPX);
		            } else if (position == 5) {
		                fontSizenormal.setVisibility(View.VISIBLE);
		                fontSizenormal.setHeight(ViewHeightPX);
		            } else if (position == 6) {
		                fontSizelarge.setVisibility(View.VISIBLE);
		                fontSizelarge.setHeight(ViewHeightPX);
		            } else if (position == 7) {
		                fontSizehuge.setVisibility(View.VISIBLE);
		                fontSizehuge.setHeight(ViewHeightPX);
		            }
	            }else{
		            if (position == 0) {
		                fontSizeusedevuce.setVisibility(View.VISIBLE);
		                fontSizeusedevuce.setHeight(ViewHeightPX);
		            } else if (position == 1) {
		                fontSizetiny.setVisibility(View.VISIBLE);
		                fontSizetiny.setHeight(ViewHeightPX);
		            } else if (position == 2) {
		                fontSizesmall.setVisibility(View.VISIBLE);
		                fontSizesmall.setHeight(ViewHeightPX);
		            } else if (position == 3) {
		                fontSizenormal.setVisibility(View.VISIBLE);
		                fontSizenormal.setHeight(ViewHeightPX);
		            } else if (position == 4) {
		                fontSizelarge.setVisibility(View.VISIBLE);
		                fontSizelarge.setHeight(ViewHeightPX);
		            } else if (position == 5) {
		                fontSizehuge.setVisibility(View.VISIBLE);
		                fontSizehuge.setHeight(ViewHeightPX);
		            }
	            }
	            
      
	            // mFontSizeList is the dialog's list view, set in changeFontSize after create(),
	            // so the radio button follows the current single-choice selection.
	            if(position == mFontSizeList.getCheckedItemPosition()) {
	            	check.setChecked(true);
	            }else {
	            	check.setChecked(false);
	            }

	            }

	            return v;
	        }
    	}
    

    /// make Message View  list
    public void onSetListView() {
		// Re-reads the text size from settings, rescans the folder and refills the adapter list in
		// place. updateSelectionSet then rebuilds sSelectedSet from the fresh items.
		// updateSelectionMode keeps the action mode in step, ending it in NORMAL_MODE when nothing
		// is selected.
		setFontSize(UiUtilities.getDefaultFontSizeBySettings(mContext));
		
        	saveemailitem = getSaveEmailList(mContext);
        	if(mListNum == 0)
        	{
        		// With no files the menu is rebuilt so onPrepareOptionsMenu hides the file
        		// actions.
        		mSaveEmailList.clear();
        		invalidateOptionsMenu();
        		}else{
    			mSaveEmailList.clear();
    			
           	for(SavedEmailItem item : saveemailitem){
            		mSaveEmailList.add(item);
            	}}
    	try{
        mListAdapter.notifyDataSetChanged();
    	}catch (Exception e){
    	e.printStackTrace();
    	}
        if (mListNum == 0) {
        	setTitle(mContext.getString(R.string.mailbox_name_display_saved_email));
        } else {
        	setTitle(mContext.getString(R.string.message_view_saved_email, mListNum));
        }
        
        updateSelectionSet();
        updateSelectionMode(mSelectionMode);
		// Rewires the bottom bar so its delete-all button is disabled for an empty folder.
		if (mListNum == 0 && EmailFeature.isSplitActionBarDevice()) {
			createSplitActionBar(mActivity);
		}
	}

    /**
     * Handles three cases. NORMAL_MODE with nothing selected clears the selection and ends any
     * action mode. An active action mode is only invalidated, which refreshes its menu and count.
     * Otherwise a new SelectionModeCallback starts one; for example, checking a row in NORMAL_MODE
     * first sets SELECT_MENU_MODE, so the mode starts here.
     */
    public void updateSelectionMode(int mode) {
		int numSelected = getSelectedCount();
		try {
			if (mode == NORMAL_MODE && numSelected == 0) {
				setUnselectedAllSet();
				finishSelectionMode();
			} else if (isInSelectionMode()) {
				updateSelectionModeView();
			} else {
				if (sSelectionMode != null) {
					sSelectionMode.finish();
				}
				mLastSelectionModeCallback = new SelectionModeCallback();
				startActionMode(mLastSelectionModeCallback);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    private void updateSelectionModeView() {
    	// Invalidating makes the framework call onPrepareActionMode again with the current
    	// selection count.
    	sSelectionMode.invalidate();
    }
    
    private void onDeletePopUp() {
	 showDeleteConfirmationDialog();
    }
    
    /**
     * Renames the last name the set's iterator yields. Rename is offered only when exactly one
     * file is selected, so that is the only name. With an empty set no dialog is shown.
     */
    public void onRename() {
    	Iterator<String> i = sSelectedSet.iterator();
        String filename = null;
       
    	while (i.hasNext()) {
    		filename = i.next();
    	}
    	if(filename != null)
    		showRenameDialog(filename);
    }
    
    private void showRenameDialog(String name)
    {
        	// The original name is kept so the OK handler can find the file and so
        	// createUniqueFile accepts an unchanged name.
        	mOriginalFileName = name;
        	// Every ".eml" is removed, not only the suffix, so "a.eml.eml" becomes "a". The OK
        	// handler appends ".eml" again.
        	String nameWithoutExtension = name.replace(".eml", "");
			mRenameDialogView = LayoutInflater.from(this).inflate(
					R.layout.message_view_save_email_dialog, null);

    	mRenameEditText = (EditText) mRenameDialogView.findViewById(R.id.dialog_text_edittext);
    	mRenameEditText.setPrivateImeOptions("inputType=filename");
            // add an input filter
        mRenameEditText.setFilters(getEditTextFilter());
    	
    	AlertDialog.Builder dialog = new AlertDialog.Builder(this);
    	dialog.setView(mRenameDialogView).setTitle(R.string.rename_action);
    	dialog.setPositiveButton(R.string.okay_action, new DialogInterface.OnClickListener() {
    		@Override
			public void onClick(DialogInterface dialog, int which) {
    			
    			// Input " report " becomes "report.eml". createUniqueFile returns that name when
    			// it equals the original, or a numbered form such as "report-2.eml" when another
    			// file already has it.
    			String newName = mRenameEditText.getText().toString().trim() + ".eml";
				File file = new File(mFilePath + "/" + mOriginalFileName);
    			File renameFile = createUniqueFile(mFilePath + "/", newName, mOriginalFileName);
    			
                // A null result means no free name was found. The file is left alone, but the
                // selection and list are still reset.
                if (renameFile != null) {
	    			file.renameTo(renameFile);
                    Intent intent = new Intent("com.samsung.MEDIA_SCAN",
                            Uri.parse("file://"+ Environment.getExternalStorageDirectory().toString()
                            + "/Saved Email/"));

                    if (mContext != null)
	    			mContext.sendBroadcast(intent);
    			}
    			setUnselectedAllSet();
				finishSelectionMode();
	    		onSetListView();
    			dialog.dismiss();
			}
    	});
    	
    	dialog.setNegativeButton(R.string.cancel_action, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mRenameDialog.isShowing())
				mRenameDialog.dismiss();
			}
    	});
		
		// The dialog is created here so the focus listener and TextWatcher below can reach it
		// through mRenameDialog.
		mRenameDialog = dialog.create();
        if (nameWithoutExtension != null)
    	mRenameEditText.setText(nameWithoutExtension);
    	
    	mRenameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus forces the soft keyboard open for the dialog window, and losing
				// focus hides it.
				if (hasFocus) { 
					mRenameDialog.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    			} else {
    				InputMethodManager imm = InputMethodManager.peekInstance();
                    if (imm != null && mRenameEditText != null)
					imm.hideSoftInputFromWindow(mRenameEditText.getWindowToken(), 0);
    			}
			}
		});
		mRenameEditText.addTextChangedListener(new TextWatcher() {
    		@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override
			public void onTextChanged(CharSequence s, int start, 
	 				int before, int count) {
				// OK is disabled while the trimmed text is empty: "   " trims to "", so a name of
				// only spaces cannot become ".eml".
				String temp = s.toString().trim();
	 			Button positive_button = mRenameDialog.getButton(AlertDialog.BUTTON_POSITIVE);
	 			if (temp != null && temp.length() == 0 && positive_button != null) {
		 			positive_button.setEnabled(false);
	 			} else {
		 			if (positive_button != null)
		 			positive_button.setEnabled(true);
	 			}
			}
			@Override
			public void afterTextChanged(Editable s) {
                if (mRenameDialog == null) {
                    return;
                }
            }
        });
    	mRenameDialog.show();
    }

    /**
     * Builds three filters in order: a cap of MAX_EDITTEXT_LENGTH characters, removal of
     * INVALID_CHAR entries, then EmojiInputFilter. Returns null when mActivity is null.
     */
    private InputFilter[] getEditTextFilter() {
        if (mActivity == null) {
            Log.d("SaveEmail >>", "Activity has already destroyed. Do nothing");
            return null;
        }

        return new InputFilter[] {
            new InputFilter() {
                public CharSequence filter(CharSequence source, int start,
                        int end, Spanned dest, int dstart, int dend) {
                    // An empty source is a deletion, and returning null accepts the edit
                    // unchanged.
                    if (start == 0 && end == 0) { // Backspace
                        return null;
                    }

                    // keep is how many characters still fit once the replaced range is removed. If
                    // dest has 48 characters and nothing is replaced, keep = 50 - 48 = 2: one
                    // typed character passes and a paste of "abcde" is cut to "ab" with a toast.
                    // At 50 characters keep is 0 and input is dropped.
                    int keep = MAX_EDITTEXT_LENGTH - (dest.length() - (dend - dstart));

                    if (keep <= 0) {
                        if (mToast == null) {
                            mToast = Toast.makeText(mActivity ,
                                    getString(R.string.saveas_max_character,
                                            MAX_EDITTEXT_LENGTH), Toast.LENGTH_SHORT);
                        } else {
                            mToast.setText(getString(R.string.saveas_max_character,
                                    MAX_EDITTEXT_LENGTH));
                        }
                        mToast.show();
                        return ""; // prevent to input more single character
                    } else if (keep < (end - start)) { // SIP copy & paste
                        if (keep < (end - start)) {
                            try {
                                if (mToast == null) {
                                    mToast = Toast.makeText(mActivity,
                                            getString(R.string.saveas_max_character,
                                                    MAX_EDITTEXT_LENGTH),
                                            Toast.LENGTH_SHORT);
                                } else {
                                    mToast.setText(getString(R.string.saveas_max_character,
                                            MAX_EDITTEXT_LENGTH));
                                }
                                mToast.show();
                                // subSequence(start, start + keep) keeps the first keep
                                // characters; if it throws, the empty string below drops the whole
                                // insertion.
                                return source.subSequence(start, keep + start);
                            } catch (IndexOutOfBoundsException e) {
                            }
                        }
                        return ""; // prevent to input more double bytes
                    } else {
                        return null;
                    }
                }
            },

            // Only allow valid characters
            new InputFilter() {
                public CharSequence filter(CharSequence source, int start,
                        int end, Spanned dest, int dstart, int dend) {
                    int i = 0;

                    String fixedResultString = source.toString();
                    boolean flag_invaild = false;
                    for (i = 0; i < INVALID_CHAR.length; i++) {
                        if (fixedResultString.indexOf(INVALID_CHAR[i]) >= 0) {
                            flag_invaild = true;
                            try {
                                // Each entry goes inside a character class, so "*" becomes "[*]"
                                // and matches literally, and "a:b" becomes "ab". The backslash
                                // entry gives "[\]", which is not a valid pattern, so the catch
                                // removes backslashes with an escaped pattern instead.
                                fixedResultString = fixedResultString.replaceAll("[" + INVALID_CHAR[i] + "]", "");
                            } catch (Exception e) {
                                fixedResultString = fixedResultString.replaceAll("\\\\", "");
                            }
                        }
                    }
                    if (flag_invaild) {
                        // Tell the user that invalid characters were removed
                        if (mToast == null) {
                            mToast = Toast.makeText(mActivity,
                                    R.string.saveas_invalid_character, Toast.LENGTH_SHORT);
                        } else {
                            mToast.setText(R.string.saveas_invalid_character);
                        }
                        mToast.show();
                        // Returning the stripped text replaces the inserted text; null keeps the
                        // input as typed.
                        return fixedResultString;
                    }
                    return null;
                }
            },
            new EmojiInputFilter(mContext)
        };
    }
    
	/**
	 * Returns a File for filename in directory after replacing '/' with a space. A name equal to
	 * originalfilename is returned as is, even though it exists. Otherwise an existing name gets
	 * "-2", "-3" and so on before its last dot until a free name is found: with "a.eml" taken the
	 * result is "a-2.eml", then "a-3.eml". A name without a dot gets the suffix at the end, as in
	 * "a-2". Null comes back only if every number up to Integer.MAX_VALUE is taken.
	 */
	public static File createUniqueFile(String directory, String filename,
			String originalfilename) {
        File file = null;

        filename = filename.replace('/', ' ');

        file = new File(directory, (filename));
        if (file.exists() && !originalfilename.equals(filename)) {
            int index = filename.lastIndexOf('.');
            for (int i = 2; i < Integer.MAX_VALUE; i++) {
                String filename_temp;
                try {
                    if (index != -1) {
                        String name = filename.substring(0, index);
                        String extension = filename.substring(index);
                        filename_temp = new StringBuilder()
                                .append(name == null ? "" : name).append("-")
                                .append(String.valueOf(i))
                                .append(extension == null ? "" : extension)
                                .toString();
                    } else {
                        filename_temp = filename + "-" + String.valueOf(i);
                    }
                    file = new File(directory, (filename_temp));
                } catch (Exception e) {
                    Log.d("Email", "createUniqueFile || Exception");
                    e.printStackTrace();
                    // If building a candidate throws, "IllegalFormat-" plus the current number is
                    // tried for that round instead.
                    file = new File(directory, String.format(
                            "IllegalFormat-%d", i));
                }
                if (file != null && !file.exists()) {
                    return file;
                }
            }
            return null;
        }
        return file;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultcode, Intent data) {
    	super.onActivityResult(requestCode, resultcode, data);
    	// Only a RESULT_CANCELED return from the viewer request forces the next onResume to
    	// rebuild the list; any other result clears the flag.
    	if (requestCode == 100) {
	    	if (resultcode == RESULT_CANCELED) {
	    		mIsListRefresh = true;
	    	} else {
	    		mIsListRefresh = false;
	    	}
    	} else {
	    	mIsListRefresh = false;
    	}
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Counts the .eml files directly and compares the count with mListNum from the last scan.
        // The list is rebuilt only when the count differs or mIsListRefresh is set, so a change
        // that keeps the count is not rebuilt here without that flag.
        int mPreListCount = mListNum;
        int mListCount = 0;
        // mFilePath is null after onDestroy, and then the count stays 0.
        if (mFilePath != null) {
        	if (mListAdapter != null) {
        		setFontSize(UiUtilities.getDefaultFontSizeBySettings(mContext));
        		try{
	            mListAdapter.notifyDataSetChanged();
        		}catch (Exception e){
        		e.printStackTrace();
        		}
         	}

	        mFile = new File(mFilePath);
	        mFileArr = mFile.listFiles(new FilenameFilter() {
			    public boolean accept(File dir, String name) {
			        return name.toLowerCase().endsWith(".eml");
			    }
			});
	        if (mFileArr != null)
	        mListCount = mFileArr.length;
        }
        // The checkbox preference is reapplied only in NORMAL_MODE, so checkboxes shown for a
        // selection stay visible.
        if (mListAdapter != null && mSelectionMode == NORMAL_MODE) {
        mListAdapter.setCheckboxHideFlag(
                Preferences.getPreferences(mContext).getHideCheckboxes());
        }
    	if (mPreListCount != mListCount || mIsListRefresh) {
    		if (mListAdapter != null) {
		    	onSetListView();
    		}
    	}
		loadViewCustomView();
		
		if (EmailFeature.isSplitActionBarDevice()) {
			createSplitActionBar(mActivity);
		}
		// Starts or ends the action mode to match mSelectionMode and the current selection on
		// return.
		updateSelectionMode(mSelectionMode);
    }
    
    /**
	 * Message View Interface Change when screen rotate
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// When isSupportCocktailbar is true, the indicator bar is hidden in landscape and shown in
		// portrait.
		if (mContext != null && EmailFeature.isSupportCocktailbar(mContext)) {
			if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) {
				EmailUtility.setHideIndicatorBar(this);
			} else {
				EmailUtility.setShowIndicatorBar(this);
			}
		}
		// Both menus are rebuilt so that orientation-dependent rules, such as the portrait
		// bottom-bar case in onPrepareActionMode, apply again.
		if (sSelectionMode != null) {
			sSelectionMode.invalidate();
		}
		mActivity.invalidateOptionsMenu();

    	if (mSelectionModeManager != null) {
    		mSelectionModeManager.onConfigurationChanged(newConfig.orientation);
    	}
		
		loadViewCustomView();
		
        if (mNoSaveEmail != null && mNoBgH != null &&
                mNoBgV != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mNoSaveEmail.setBackground(mNoBgH);
            } else {
                mNoSaveEmail.setBackground(mNoBgV);
            }
        }
	}
    
	@Override
	public void onPause() {
        super.onPause();
    }
    
	@Override
	public void onDestroy() {
	    if (mRenameDialog != null)
            if(mRenameDialog.isShowing())
	        mRenameDialog.dismiss();

        // The receiver registered in onCreate must be removed before the activity goes away.
        unregisterReceiver(MediaScannerReceiver);
        if (bNoitemsEmailMargin != null) {
            bNoitemsEmailMargin.recycle();
            bNoitemsEmailMargin = null;
        }
        if (mNoBgH != null) {
            mNoBgH.recycle();
        }
        if (mNoBgV != null) {
            mNoBgV.recycle();
        }
        // Static fields such as the layouts, path, action mode and selection set outlive this
        // instance, so they are cleared here. A later instance rebuilds them in onCreate, or on
        // demand in getSelectedSet.
        mSaveEmailList = null;
	    mListAdapter = null;
	    mFileName = null;
	    mSaveEmailListLayout = null;
	    mNoSaveEmail = null;
	    mActionBar = null;
	    mContext = null;
	    mFile = null;
	    mFileArr = null;
	    mFilePath = null;
	    sSelectionMode = null;
        sSelectedSet = null;
        mLastSelectionModeCallback = null;
        mRenameDialogView = null;
        mRenameEditText = null;
        mRenameDialog = null;
        mOriginalFileName = null;
        mFontSizeList = null;
        FontSizeDialog = null;
	    super.onDestroy();
	}
    /**
	 * FontSize Change Functions
	 */
    private static class FontSizeItem {
		private String  mText;
		public FontSizeItem(String agenda) {
			this.mText = agenda;
		}
		public String getFontSizeString() {
			return mText;
		}
	}
    /**
     * Builds the text-size dialog from the entry array that matches the device's font count. The
     * first checked entry comes from the stored zoom: with five sizes, zoom 2 gives entry 0 and
     * zoom 8 gives entry 8 - 5 + 1 = 4.
     */
    public Dialog changeFontSize() {
        Preferences settingValue = Preferences.getPreferences(mContext);
        final int fontSize = settingValue.getTextZoom();

        String[] fontSizeStr;
        Log.d("Email","changeFontSize enter!!");
        if(EmailFeature.isSevenFontDevice()){
        fontSizeStr = getResources().getStringArray(R.array.general_preference_text_zoom_entries_for_H);
        } else {
            fontSizeStr = getResources().getStringArray(R.array.general_preference_text_zoom_entries);
        }
        
		ArrayList<FontSizeItem> list = new ArrayList<FontSizeItem>();
		for (int i = 0; i < fontSizeStr.length; i++) {
			FontSizeItem item = new FontSizeItem(fontSizeStr[i]);
			list.add(item);
		}
        final FontSizeAdapter itemsAdapter = new FontSizeAdapter(this, R.layout.email_fontsize_list_item, list);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.general_preference_text_zoom_dialog_title);
        builder.setAdapter(itemsAdapter, null);

        builder.setSingleChoiceItems(fontSizeStr, (fontSize < SYSTEM_FONT_NUM) ? 0 : fontSize - SYSTEM_FONT_NUM + 1,
                new DialogInterface.OnClickListener() {
                    @Override
					public void onClick(DialogInterface dialog, int which) {
						// Entry 0 follows the system: the global "font_size" setting, or
						// TEXT_ZOOM_PHONE_DEFAULT when absent, is stored as the zoom. Any other
						// entry stores SYSTEM_FONT_NUM + which - 1, the inverse of the mapping
						// above, so with five sizes entry 3 stores 7.
						if (which == 0) {
                            int zoom = Settings.Global.getInt(
                                    getContentResolver(),
                                    "font_size",
                                    Preferences.TEXT_ZOOM_PHONE_DEFAULT);
							settingValue.setTextZoom(zoom);
                            setFontSize(zoom);
						} else {
							settingValue.setTextZoom(SYSTEM_FONT_NUM + which - 1);
							setFontSize(SYSTEM_FONT_NUM + which - 1);
						}
                    try{
    				mListAdapter.notifyDataSetChanged();
		    		}catch(Exception e){
		    			e.printStackTrace();
		    		}

                	dialog.cancel();
                    } 
                });

        builder.setNegativeButton(R.string.cancel_action, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
            }});
        // mFontSizeList is taken from the created dialog so FontSizeAdapter can read the checked
        // position.
        FontSizeDialog = builder.create();
        mFontSizeList = FontSizeDialog.getListView();
        return FontSizeDialog;
    }
    /**
     * Maps a zoom value to a pixel size. System-range values and the app's own values pick from
     * the same sizes: on five-font devices 0 and 5 give tiny, 2 and 7 give normal, and 4 and 9
     * give huge. On seven-font devices 0 to 6 and 7 to 13 pair up the same way. Any other value
     * leaves mFontSize unchanged.
     */
    public void setFontSize(int zoom) {
        if(EmailFeature.isSevenFontDevice()){
        switch (zoom) {
            case 0:
            case 7:
                mFontSize = sTextSizeMainTextTiny_DP_H;
                break;
            case 1:
            case 8:
                mFontSize = sTextSizeMainTextTiny2_DP_H;
                break;
            case 2:
            case 9:
                mFontSize = sTextSizeMainTextSmall_DP_H;
                break;
            case 3:
            case 10:
            	mFontSize = sTextSizeMainTextSmall2_DP_H;
            	break;
            case 4:
            case 11:
                mFontSize = sTextSizeMainTextNormal_DP_H;
                break;
            case 5:
            case 12:
                mFontSize = sTextSizeMainTextLarge_DP_H;
                break;
            case 6:
            case 13:
                mFontSize = sTextSizeMainTextHuge_DP_H;
                break;
        }
        } else {
            switch (zoom) {
                case 0:
                case 5:
                    mFontSize = sTextSizeMainTextTiny_DP;
                    break;
                case 1:
                case 6:
                    mFontSize = sTextSizeMainTextSmall_DP;
                    break;
                case 2:
                case 7:
                    mFontSize = sTextSizeMainTextNormal_DP;
                    break;
                case 3:
                case 8:
                    mFontSize = sTextSizeMainTextLarge_DP;
                    break;
                case 4:
                case 9:
                    mFontSize = sTextSizeMainTextHuge_DP;
                    break;
            }
        }
      
	}
	
	/**
	 * Acts only on split action bar devices. In portrait the bottom bar shows the basic buttons
	 * outside selection mode and the selection buttons inside it, where rename appears only for
	 * exactly one selected file outside DELETE_MENU_MODE. In landscape the bar is hidden, and on
	 * other devices nothing changes.
	 */
	public void loadViewCustomView() {
		
		mOrientation = getResources().getConfiguration().orientation;				
		final LinearLayout mLinearLayoutSplitActionbar =
				(LinearLayout) findViewById(R.id.message_view_saved_email_splitactionbar_layout);
		LinearLayout splitbasicmode = null;
		LinearLayout splitselectmode = null;
		mIsEasyMode = EmailFeature.isEasyHomeMode(mContext);
		if (mLinearLayoutSplitActionbar != null) {

			splitbasicmode =
					(LinearLayout)mLinearLayoutSplitActionbar.findViewById(R.id.splitactionbar_layout_basicmode);
			
			splitselectmode =
					(LinearLayout)mLinearLayoutSplitActionbar.findViewById(R.id.splitactionbar_layout_selectmode);
		}
	
		if (EmailFeature.isSplitActionBarDevice()) {
	
				if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
					
					if (mLinearLayoutSplitActionbar != null) {
						
						mLinearLayoutSplitActionbar.setVisibility(View.VISIBLE);
						
						if (sSelectionMode == null) {
							if (splitbasicmode != null && splitselectmode != null) {
								splitbasicmode.setVisibility(View.VISIBLE);
								splitselectmode.setVisibility(View.GONE);
							}
						} else {
							
							if (splitbasicmode != null && splitselectmode != null) {
								splitbasicmode.setVisibility(View.GONE);
								splitselectmode.setVisibility(View.VISIBLE);
							}
							final View ivRename = mLinearLayoutSplitActionbar.findViewById(R.id.rename_split);
							int num = getSelectedCount();

								if (ivRename != null) {
									if (num == 1 && mSelectionMode != DELETE_MENU_MODE) {
										ivRename.setVisibility(View.VISIBLE);
									} else {
										ivRename.setVisibility(View.GONE);
									}
								}
						}
					}

				} else {
					if (mLinearLayoutSplitActionbar != null) {
						mLinearLayoutSplitActionbar.setVisibility(View.GONE);
					}
				}
		}
	}
    
	/**
	 * Enables the bottom-bar delete button only when something is selected; onPrepareActionMode
	 * calls this in portrait.
	 */
	private void PrepareSplitActionBar(Activity activity) {
		LinearLayout mLinearLayoutSplitActionbar =
				(LinearLayout) activity.findViewById(R.id.message_view_saved_email_splitactionbar_layout);
		View ivFileDelete =
				mLinearLayoutSplitActionbar.findViewById(R.id.file_delete_split);
		if (getSelectedCount() == 0) {
			ivFileDelete.setEnabled(false);
		} else {
			ivFileDelete.setEnabled(true);
		}
	}

	/**
	 * Attaches the shared click listener, a long-press toast and a tooltip to each bottom-bar
	 * button, and enables delete-all only when the folder has files. If any button is missing, the
	 * NullPointerException is printed and the buttons after it stay unwired.
	 */
	private void createSplitActionBar(Activity activity) {
		try {
			LinearLayout mLinearLayoutSplitActionbar =
					(LinearLayout) activity.findViewById(R.id.message_view_saved_email_splitactionbar_layout);
			View ivComposer =
					mLinearLayoutSplitActionbar.findViewById(R.id.composer_split);
			View ivFontSize =
					mLinearLayoutSplitActionbar.findViewById(R.id.font_size_split);
			View ivDeleteAll =
					mLinearLayoutSplitActionbar.findViewById(R.id.delete_all_split);
			View ivSetting =
					mLinearLayoutSplitActionbar.findViewById(R.id.settings_split);
			View ivFileDelete =
					mLinearLayoutSplitActionbar.findViewById(R.id.file_delete_split);
			View ivRename =
					mLinearLayoutSplitActionbar.findViewById(R.id.rename_split);

			ivComposer.setOnClickListener(mSplitViewClickListener);
			ivComposer.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
                    Toast.makeText(mActivity,
                            R.string.compose_action, Toast.LENGTH_LONG).show();
                    return true;
				}
			});
	 
			ivComposer.setTooltipText(ivComposer.getContentDescription()); // Samsung hover pop-up type 1: the description as tooltip

			ivFontSize.setOnClickListener(mSplitViewClickListener);
			ivFontSize.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
                    Toast.makeText(mActivity,
                            R.string.font_size_action, Toast.LENGTH_LONG).show();
                    return true;
				}
			});
	 
			ivFontSize.setTooltipText(ivFontSize.getContentDescription()); // Samsung hover pop-up type 1: the description as tooltip

			if (mListNum == 0) {
				ivDeleteAll.setEnabled(false);
			} else {
				ivDeleteAll.setEnabled(true);
			}
			ivDeleteAll.setOnClickListener(mSplitViewClickListener);
			ivDeleteAll.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
                    Toast.makeText(mActivity,
                            R.string.composer_delete_all, Toast.LENGTH_LONG).show();
                    return true;
				}
			});
	 
			ivDeleteAll.setTooltipText(ivDeleteAll.getContentDescription()); // Samsung hover pop-up type 1: the description as tooltip

			ivSetting.setOnClickListener(mSplitViewClickListener);
			ivSetting.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
                    Toast.makeText(mActivity,
                            R.string.account_settings_action, Toast.LENGTH_LONG).show();
                    return true;
				}
			});
	 
			ivSetting.setTooltipText(ivSetting.getContentDescription()); // Samsung hover pop-up type 1: the description as tooltip

			ivFileDelete.setOnClickListener(mSplitViewClickListener);
			ivFileDelete.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showToastForBottomActionbar(R.string.delete_action, Toast.LENGTH_SHORT, v);
					return true;
				}
			});

			ivFileDelete.setTooltipText(ivFileDelete.getContentDescription()); // Samsung hover pop-up type 1: the description as tooltip

			ivRename.setOnClickListener(mSplitViewClickListener);
			ivRename.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showToastForBottomActionbar(R.string.rename_action, Toast.LENGTH_SHORT, v);
					return true;
    			}
			});

			ivRename.setTooltipText(ivRename.getContentDescription()); // Samsung hover pop-up type 1: the description as tooltip
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
	}

	/**
	 * Places a toast near the pressed button, offset from the right edge to line up with the
	 * button's centre. With a 1080 px screen and a 120 px button at x = 900, the offset is 1080 -
	 * 900 - 60 = 120 px. Vertically it sits one button height above the bottom, or in multi-window
	 * mode at screen height minus the button's top.
	 */
	private void showToastForBottomActionbar(final int resID, final int duration, final View item) {
		final int screenHeight = getApplicationContext().getResources()
				.getDisplayMetrics().heightPixels;
		final int screenWidth = getApplicationContext().getResources()
				.getDisplayMetrics().widthPixels;
		int[] xy = {0, 0};
		item.getLocationOnScreen(xy);
		final int marginOfX = screenWidth - xy[0] - item.getWidth() / 2;
		final int marginOfY;
		if (isMultiWindows()) {
			marginOfY = screenHeight - xy[1];
		} else {
			marginOfY = item.getHeight();
		}
        mActivity.runOnUiThread(new Runnable () {
            public void run() {
                if (mActivity == null) return;
                final Toast toast = Toast.makeText(mActivity, resID, duration);
                toast.setGravity(Gravity.BOTTOM | Gravity.RIGHT, marginOfX, marginOfY);
                LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                View v = inflater.inflate(R.layout.tw_transient_notification, null);
                toast.setView(v);
                TextView myToastText = (TextView) v.findViewById(R.id.msg_toast);
                myToastText.setText(resID);
                toast.show();
            }
        });
	}
	
	private boolean isMultiWindows() {
		// Only the property value "1" counts as multi-window running; a missing or other value
		// counts as not running.
		return ("1".equals(SystemProperties.get("sys.multiwindow.running")));
	}
	
	/**
	 * Routes bottom-bar buttons to the same actions as the options and action-mode menus: compose,
	 * text size, delete all, settings, delete selected and rename.
	 */
	View.OnClickListener mSplitViewClickListener = new View.OnClickListener() {

		@Override
        public void onClick(View view) {
            switch(view.getId()) {
                case R.id.composer_split:
                    UiUtilities.actionCompose(mActivity, Account.getDefaultAccountId(mActivity));
                    break;
                case R.id.font_size_split:
                    changeFontSize().show();
                    break;
                case R.id.delete_all_split:
                    onDeleteAllPopup();
                    break;
                case R.id.settings_split:
                    AccountSettingsXL.actionSettings(mActivity,
                            Account.getDefaultAccountId(mContext));
                    break;
                case R.id.file_delete_split:
                    onDeletePopUp();
                    break;
                case R.id.rename_split:
                    onRename();
                    break;
            }
        }
    };
    
	/**
	 * Called when a multiple selection session starts.
	 */
	public void OnTwMultiSelectStart(int startIndex, int endIndex) {
		// Clearing here makes a new drag toggle only the rows it passes over.
		mMultiSelectItemPositions.clear();
	}

	/**
	 * Called when a multiple selection session stops; toggles every item
	 * collected during the session.
	 */
	public void OnTwMultiSelectStop(int startIndex, int endIndex) {
		// The drag enters SELECT_MENU_MODE but does not call updateSelectionMode; an action mode
		// already running is only invalidated below. Dragging over rows A and B, where A was
		// checked, leaves A unchecked and B checked.
		if (mSelectionMode == NORMAL_MODE)
		mSelectionMode = SELECT_MENU_MODE;
		for (int i = 0; i < mMultiSelectItemPositions.size(); i++) {
			SavedEmailItem saveEmailItem = mMultiSelectItemPositions.get(i);
			if ((saveEmailItem).subtitleListIsChecked) {
				sSelectedSet.remove((saveEmailItem).getFileName());
				(saveEmailItem).subtitleListIsChecked = false;
			} else {
				sSelectedSet.add((saveEmailItem).getFileName());
				(saveEmailItem).subtitleListIsChecked = true;
			}
		}
		if (mSelectionModeManager != null) {
			mSelectionModeManager.updateSelectedCount(
					getSelectedCount(),
					mSaveEmailList.size());
		}
		mListAdapter.setCheckboxHideFlag(false);
		// Redraws the rows, and getView rebinds each checkbox to sSelectedSet, which now holds the
		// toggled names.
		mListAdapter.notifyDataSetInvalidated();
		if (sSelectionMode != null) {
			sSelectionMode.invalidate();
		}
		// Cleared last, so clicks after the drag are handled normally again.
		mIsMultiSelectEvent = false;
	}

	/**
	 * Called for each item passed over during a multiple selection; a second
	 * pass over the same item removes it again.
	 */
	public void onTwMultiSelected(AdapterView<?> parent, View v,
			int position, long id,
			boolean isShiftPress, boolean isCtrlPress, boolean isPentPress) {
		mIsMultiSelectEvent = true;
		SavedEmailItem mSaveEmailItem = mListAdapter.getItem(position);
		if (mMultiSelectItemPositions.contains(mSaveEmailItem)) {
			mMultiSelectItemPositions.remove(mSaveEmailItem);
		} else {
			mMultiSelectItemPositions.add(mSaveEmailItem);
		}
	}
}
