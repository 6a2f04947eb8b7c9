/*
 * Builds one configurable dialog whose body is picked by a type code: text, one or two edit
 * fields, string or view or menu lists with plain, checkbox or radio rows, date or time pickers,
 * progress bars, an image grid, or a thumbnail menu. Callers first store titles, messages,
 * buttons, items and listeners through the setters, then call show. Dialog.onCreate then inflates
 * common_dialog and reads those fields once to reveal and fill the matching section. After the
 * dialog is showing, only setMessage and the progress overload reach live views. The inner
 * MenuBuilder turns a menu XML resource into DialogMenuItem rows for the menu lists.
 */
package com.android.email.activity.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.email.Email;
import com.android.email.EmailSky;
import com.android.email.R;
import com.android.email.ui.MailActivity;
import com.android.email.activity.UiUtilities;
import com.android.emailcommon.utility.Utility;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EmailCommonDialog extends Dialog implements DialogInterface {
	
	private final float mDensity = 2.0f;

	private RelativeLayout mprogressContainterLayout = null;
	private DatePicker mDatePicker = null;
	private TimePicker mTimePicker = null;
	private Button mButton1 = null;
	private Button mButton2 = null;
	private ScrollView mMsgScrollView = null;
	private TextView mMsgView = null;
	private TextView mEditMsgView = null;
	private EditText mEditView = null;
	private ScrollView mListScroll = null;
	private LinearLayout mListView = null;
	private TextView m2ndEditMsgView = null;
	private EditText m2ndEditView = null;
	private TextView mDoubleEditMsg1 = null;
	private EditText mDoubleEditInput1 = null; 
	private TextView mDoubleEditMsg2 = null;
	private EditText mDoubleEditInput2 = null;
	private TextView mProgressMsgView = null;
	private ProgressBar mProgressBar = null;
	private TextView progMsgLeft = null;
	private TextView progMsgRight = null;
	private View mButtomButton = null;
	private Context mContext = null;
	
	/**
	 * Set by setPositiveButton or setNegativeButton. When both flags are still false at onCreate,
	 * the bottom button area is hidden and doublebuttonBar_layout is shown instead.
	 */
	private boolean mIsButton1 = false;
	private boolean mIsButton2 = false;
	
	/**
	 * Chooses the body in onCreate: 0 text, 1 edit, 2 to 4 lists (3 checkbox, 4 radio), 5 date, 6
	 * time, 7 indeterminate progress, 8 image grid, 9 determinate progress, 10 two edits, 11
	 * double-edit layout, 12 thumbnail menu.
	 */
	private int mListItemType = 0;
	/**
	 * Menu XML resource id; 0 means no menu. For types 2 to 4 a nonzero menu takes precedence over
	 * added views and string items.
	 */
	private int mMenu = 0;
	
	private String mMessage = null;
	private String m2ndMessage = null;
	private String m2ndEditMessage = null;
	private String mEditTextInitialString = null;
	private DialogInterface.OnClickListener mBtn1Listener = null;
	private DialogInterface.OnClickListener mBtn2Listener = null;
	private DialogInterface.OnClickListener mListClickListener = null;
	private DialogInterface.OnMultiChoiceClickListener mMultiChoiceListener = null;
	private DialogInterface.OnClickListener mRadioButtonListener = null;
	/**
	 * Each items setter appends to this list, so calling two setters joins both arrays. dismiss
	 * clears it.
	 */
	private ArrayList<String> mListItems = new ArrayList<String>();
	private ArrayList<Integer> mResourcesItems = new ArrayList<Integer>();
	/**
	 * Read by row index for type 3, so it needs at least as many entries as mListItems.
	 */
	private boolean[] mCheckedItems = null;
	/**
	 * Caller views from addView, shown for types 2 to 4 when no menu is set. dismiss clears it.
	 */
	private ArrayList<View> mViewList = new ArrayList<View>();

	private int mIconId = -1;
	/**
	 * -1 means no length filter on the first edit field. Types 1, 10 and 11 apply it only when
	 * initial text was given.
	 */
	private int mEditMaxLength = -1;
	/**
	 * Length limit for the second field of type 10; -1 leaves it unfiltered.
	 */
	private int mEditEmailAddressMaxLength = -1;
	private boolean mEditSingeLine = false;
	private InputFilter mEditFilter = null;
	/**
	 * -1 keeps the field's default IME options. Only types 10 and 11 apply it.
	 */
	private int mEditImeOption = -1;
	/**
	 * Starts as the preselected row for radio lists and is overwritten with the index of the last
	 * clicked row.
	 */
	private int mListSelectedIndex = 0;
	/**
	 * Stays -1 until a menu row is clicked, then holds that row's view id, which is set to the
	 * menu item's id.
	 */
	private int mListSelectedMenuId = -1;
	
	private TextWatcher mWatcher;
	private TextWatcher mWatcher2;
	/**
	 * Row indices whose radio and row are disabled; only the type 4 string list reads them.
	 */
	private ArrayList<Integer> mDisableRaidoItemIndexs = new ArrayList<Integer>();
	
	/**
	 * Date and time fields seed the pickers in onCreate. The pickers' change listeners and
	 * getPickerValue keep them current.
	 */
	private int mYear = 0;
	private int mMonth = 0;
	private int mDay = 0;
	private int mHours = 0;
	private int mMinutes = 0;
	/**
	 * Denominator for type 9 progress. It is the bar maximum and the right-hand count.
	 */
	private int mMax = 0;
	private String mTitle;
    private String mButton1Txt;
    private String mButton2Txt;
	protected LayoutInflater mInflater;
	/**
	 * Set when instance state is saved while showing. It is consumed by the next window focus gain
	 * to bring the keyboard back.
	 */
	private boolean mImeShow = false;

	/**
	 * Created lazily by playSoundEffectOnShow and dropped again by stopOpeningSound.
	 */
	private SkyPopupOpeningSound mPopupOpeningSound = null;
	private boolean mPlaySoundEffectOnShow = true;
	
	/**
	 * Defaults to type 0, the text-only dialog.
	 */
	public EmailCommonDialog(Context context) {
		this(context, 0);
	}

	public EmailCommonDialog(Context context, int listType) {
		super(context);

		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mListItemType = listType;

		init();
	}
	
	/**
	 * max is only used by the type 9 progress body and by the progress overload of setMessage.
	 */
	public EmailCommonDialog(Context context, int listType, int max) {
		super(context);
		
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mListItemType = listType;
		mMax = max;
		
		init();
	}
	
	/**
	 * Runs from every constructor, so the no-title feature is requested before onCreate sets
	 * content. The platform rejects that request once content has been added. The transparent
	 * window background leaves only the layout's own drawables visible.
	 */
	public void init() {
		Window window = getWindow();

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * Stored only. onCreate reads it once, so it must be set before the first show.
	 */
	public void setTitle(String title) {
		mTitle = title;	
	}
	
	@Override
	public void setTitle(int titleId) {
		mTitle = mContext.getString(titleId);
	}
	
	/**
	 * Pushes text to a live view only while showing, and only for type 0 and progress types 7 and
	 * 9. Other types just keep the stored message for onCreate.
	 */
	private void setMessageForView(String message){
		if (isShowing()) {
			switch (mListItemType) {
				case 0:
					// Text-Only dialog
					if(mMsgView != null){
						mMsgView.setText(message);
					}
					break;
				case 7:
				case 9:
					// Indeterminate-mode dialog and determinate-mode dialog
					if(mProgressMsgView != null){
						mProgressMsgView.setText(message);
					}
					break;
				default:
					break;
			}
		}
	}
	

	public void setMessage(String mesagge) {
		mMessage = mesagge;
		setMessageForView(mMessage);
	}

	public void setMessage(int messageId) {
		mMessage = mContext.getString(messageId);
		setMessageForView(mMessage);
	}

	/**
	 * Negative counts are clamped to 0, and the percentage uses integer division. Example: mMax 20
	 * and count 7 give 700 / 20 = 35, shown as "35%" and "7/20".
	 */
	public void setMessage(String mesagge, int progressCount) {
		mMessage = mesagge;
		setMessageForView(mMessage);
		if (progressCount < 0) {
			progressCount = 0;
		}
		int nPercentage = (progressCount * 100) / mMax;
		
		if(mProgressBar != null){
			mProgressBar.setProgress(progressCount);
		}
		
		if(progMsgLeft != null){
			String progValueLeft = nPercentage + "%";
			progMsgLeft.setText(progValueLeft);
		}
		
		if (progMsgRight != null) {
			String progValueRight = progressCount + "/" + mMax;
			progMsgRight.setText(progValueRight);
		}
	}
	
	/**
	 * Both values are read in onCreate. The message labels the first field, and editText becomes
	 * its initial content for types 1, 10 and 11.
	 */
	public void setEditText(String mesagge, String editText) {
		mMessage = mesagge;
		mEditTextInitialString = editText;
	}
	
	/**
	 * The message labels the second field in types 10 and 11. editText is used as initial
	 * second-field text only by type 11.
	 */
	public void set2ndEditText(String message, String editText) {
		m2ndMessage = message;
		m2ndEditMessage = editText;
		
	}
	
	/**
	 * mEditView is looked up in onCreate, so this is only usable after the dialog has been shown.
	 */
	public String getEditText() {
		return mEditView.getText().toString();
	}
	
	public String get2ndEditText() {
		return m2ndEditView.getText().toString();
	}

	public String getEditTextInitialString() {
		return mEditTextInitialString;
	}

	public EditText getEditTextView() {
		return mEditView;
	}
	
	/**
	 * A maxLength of -1 means no limit. singleline is applied only together with initial text.
	 */
	public void setEditCtrl(int maxLength, boolean singleline) {
		mEditMaxLength = maxLength;
		mEditSingeLine = singleline;
	}
	
	/**
	 * maxLength2 limits the second field of type 10.
	 */
	public void setEditCtrl(int maxLength, int maxLength2, boolean singleline) {
		setEditCtrl(maxLength, singleline);
		mEditEmailAddressMaxLength = maxLength2;
	}
	
	public void setEditCtrlImeOption(int ImeOption) {
		mEditImeOption = ImeOption;
	}
	
	/**
	 * Both button setters store text and listener for onCreate. With a null listener the button
	 * simply dismisses. With a listener, that listener decides whether to dismiss.
	 */
	public void setPositiveButton(String button, DialogInterface.OnClickListener listener) {
		mIsButton1 = true;
		mButton1Txt = button;
		mBtn1Listener = listener;
	}

	public void setNegativeButton(String button, DialogInterface.OnClickListener listener) {
		mIsButton2 = true;
		mButton2Txt = button;
		mBtn2Listener = listener;
	}

	public void setPositiveButton(int buttonId, DialogInterface.OnClickListener listener) {
		mIsButton1 = true;
		mButton1Txt = mContext.getString(buttonId);
		mBtn1Listener = listener;
	}

	public void setNegativeButton(int buttonId, DialogInterface.OnClickListener listener) {
		mIsButton2 = true;
		mButton2Txt = mContext.getString(buttonId);
		mBtn2Listener = listener;
	}
	
	/**
	 * Type 0 gives the positive button and 1 the negative one; any other value gives null. Both
	 * are null until onCreate has run.
	 */
	public Button getButton(int type) {
		switch(type) {
			case 0 :
				return mButton1;
			case 1 :
				return mButton2;
		}
		return null;
	}

	public void addView(View view) {
		mViewList.add(view);
	}

	/**
	 * The listener is called directly on row click with no null check, so menu dialogs need one.
	 */
	public void setMenu(int menu, DialogInterface.OnClickListener listener) {
		mMenu = menu;
		mListClickListener = listener; 
	}
	
	public int getSelectedMenuId(){
		return mListSelectedMenuId;
	}
	
	public void setListItems(int array, DialogInterface.OnClickListener listener) {
		String[] items = mContext.getResources().getStringArray(array);
		for (int i = 0; i < items.length ; i++) {
			mListItems.add(items[i]);
		}
		mListClickListener = listener;
	}

	/**
	 * checkedItems gives the initial state of each row in order and must cover every appended
	 * item.
	 */
	public void setMultiChoicesItems(int array, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
		String[] items = mContext.getResources().getStringArray(array);
		for (int i = 0; i < items.length ; i++) {
			mListItems.add(items[i]);
		}
		mCheckedItems = checkedItems;
		mMultiChoiceListener = listener;
	}

	/**
	 * checkedItem is the row shown checked in a type 4 list. It is also the row selected first in
	 * a view list.
	 */
	public void setSingleChoiceItems(int array, int checkedItem, DialogInterface.OnClickListener listener) {
		String[] items = mContext.getResources().getStringArray(array);
		for (int i = 0; i < items.length ; i++) {
			mListItems.add(items[i]);
		}
		mListSelectedIndex = checkedItem;
		mListClickListener = listener;
	}
	
	public void setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
		for (int i = 0; i < items.length ; i++) {
			mListItems.add(items[i].toString());
		}
		mListSelectedIndex = checkedItem;
		mListClickListener = listener;
	}

	/**
	 * Drawable ids for the type 8 grid. The listener receives the position in this array.
	 */
	public void setSingleChoiceImages(int[] resources, DialogInterface.OnClickListener listener) {
		for (int i = 0; i < resources.length ; i++) {
			mResourcesItems.add(resources[i]);
		}
		mListClickListener = listener;
	}
	
	/**
	 * Only seeds the date picker when onCreate runs. monthOfYear follows DatePicker's zero-based
	 * months.
	 */
	public void updateDate(int year, int monthOfYear, int dayOfMonth) {
		mYear = year;
		mMonth = monthOfYear;
		mDay = dayOfMonth;
	}
	
	public void updateTime(int hourOfDay, int minute) {
		mHours = hourOfDay;
		mMinutes = minute;
	}
	
	/**
	 * which selects 1 year, 2 month, 3 day, 4 hour, 5 minute; any other value returns 0. Focus is
	 * cleared first so an entry still being edited in the picker is taken up before reading. It
	 * needs the picker of type 5 or 6 to exist.
	 */
	public int getPickerValue(int which) {
		int value = 0;
		
		if(which == 1) { // year
			mDatePicker.clearFocus();
			mYear = mDatePicker.getYear();
			value = mYear;
		}else if(which == 2) { // month
			mDatePicker.clearFocus();
			mMonth = mDatePicker.getMonth();
			value = mMonth;
		}else if( which == 3){ // day of month
			mDatePicker.clearFocus();
			mDay = mDatePicker.getDayOfMonth();
			value = mDay;
		}else if( which == 4){ // hour
			mTimePicker.clearFocus();
			mHours = mTimePicker.getCurrentHour();
			value = mHours;
		}else if( which == 5){ // minute
			mTimePicker.clearFocus();
			mMinutes = mTimePicker.getCurrentMinute();
			value = mMinutes;
		}
		return value;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView, so the inflated views are
        // styled with it.
        mContext.setTheme(EmailSky.getSKYTheme());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_dialog);

		// Under this Email flag the title header gets its own background and density-scaled
		// padding.
		if (Email.VEGA_GUI_FOR_EF52SKL) {
			View title = findViewById(R.id.title_template);
			title.setBackgroundResource(R.drawable.vega_dlg_header_top_ef52s);
			// Density is multiplied before the cast to int. Example: density 1.5 gives 1.5 * 18 =
			// 27 px.
			int paddingTB = (int) (mContext.getResources().getDisplayMetrics().density * 18);
			// Used only for the right padding. Example: density 2.0 gives 52 px there and 36 px on
			// the other sides.
			int paddingLR2 = (int) (mContext.getResources().getDisplayMetrics().density * 26);
			title.setPadding(paddingTB, paddingTB, paddingLR2, paddingTB);
			
			View divider = findViewById(R.id.titleDivider);
			divider.setBackgroundResource(R.drawable.dlg_header_line);
		}
		
		if ( mIconId != -1 ) {
			((ImageView) findViewById(R.id.icon)).setImageResource(mIconId);
			findViewById(R.id.icon).setVisibility(View.VISIBLE);
		}
		// A null title hides the title view entirely rather than showing empty text.
		if (mTitle == null) {
			((TextView) findViewById(R.id.title)).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.title)).setText(mTitle);
		}
		
		mButtomButton = findViewById(R.id.buttomButton);
		mButton1 = (Button) findViewById(R.id.sky_btn1);
		mButton2 = (Button) findViewById(R.id.sky_btn2);
		// With no button configured, the double-button bar is shown and the bottom button area is
		// hidden.
		if (mIsButton1 == false && mIsButton2 == false) {
			findViewById(R.id.doublebuttonBar_layout).setVisibility(View.VISIBLE);
			mButtomButton.setVisibility(View.GONE);
		} else {
			mButtomButton.setVisibility(View.VISIBLE);
		
			if (mIsButton1) {
				mButton1.setVisibility(View.VISIBLE);
				mButton1.setText(mButton1Txt);
				// The positive listener receives BUTTON_POSITIVE. Without a listener the click
				// dismisses.
				mButton1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (mBtn1Listener != null) {
							mBtn1Listener.onClick(EmailCommonDialog.this, DialogInterface.BUTTON_POSITIVE);
						} else {
							dismiss();
						}
					}
				});
			} else {
				mButton1.setVisibility(View.GONE);
			}
	
			if (mIsButton2) {
				mButton2.setVisibility(View.VISIBLE);
				mButton2.setText(mButton2Txt);
				mButton2.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (mBtn2Listener != null) {
							mBtn2Listener.onClick(EmailCommonDialog.this, DialogInterface.BUTTON_NEGATIVE);
						} else {
							dismiss();
						}
					}
				});
			} else {
				mButton2.setVisibility(View.GONE);
			}
		}
		
		// Every section's views are looked up whatever the type, so the later setters and getters
		// can reach them. The switch below reveals only the section for mListItemType.
		mMsgScrollView = (ScrollView) findViewById(R.id.messageScrollContainer);
		mMsgScrollView.setFocusable(false);
		mMsgView = (TextView) findViewById(R.id.message);

		ScrollView mEditScroll = (ScrollView) findViewById(R.id.editMsgScrollContainer);
		mEditScroll.setFocusable(false);
		mEditMsgView = (TextView) findViewById(R.id.editMessage);
		mEditView = (EditText) findViewById(R.id.edittext);
		mEditView.getContext().setTheme(16974596);		
		
		mListScroll = (ScrollView) findViewById(R.id.scrollContainer);
		mListScroll.setFocusable(false);
		mListView = (LinearLayout) findViewById(R.id.listContainer);
		
		mProgressMsgView = (TextView) findViewById(R.id.progressMessage);
		mprogressContainterLayout = (RelativeLayout) findViewById(R.id.progressContainerLayout);
		
		m2ndEditMsgView = (TextView) findViewById(R.id.editMessage_sub);
		m2ndEditView = (EditText) findViewById(R.id.edittext_sub);

		mDoubleEditMsg1 = (TextView) findViewById(R.id.doublemsgEdit);
		mDoubleEditInput1 = (EditText) findViewById(R.id.doubleInputAddress);
		mDoubleEditMsg2 = (TextView) findViewById(R.id.doublemsgEdit2);
		mDoubleEditInput2 = (EditText) findViewById(R.id.doubleInputAddress2);
		
		switch (mListItemType) {
			case 0: // Text-Only dialog
				// An empty or null message hides the whole scroll layout, leaving a
				// title-and-buttons dialog.
				if (TextUtils.isEmpty(mMessage)) {
					findViewById(R.id.scrollLayout).setVisibility(View.GONE);
				} else {
					mMsgScrollView.setVisibility(View.VISIBLE);
					mMsgView.setVisibility(View.VISIBLE);
					mMsgView.setText(mMessage);
				}
				break;
			case 1 :
				{ // "Edit Text" dialog
					int bcStartMaxLinesForDi = 3;
					findViewById(R.id.editScrollLayout).setVisibility(View.VISIBLE);
					if (mMessage != null) {
						mEditMsgView.setVisibility(View.VISIBLE);
						mEditMsgView.setText(mMessage);
					}
					// Filters, padding and line settings are only applied when initial text
					// exists. In that case the positive button starts disabled, and
					// setPosivieEnable turns it back on.
					if (mEditTextInitialString != null) {
						mEditView.setText(mEditTextInitialString);
						mEditView.setSingleLine(mEditSingeLine);
						mEditView.setPadding(15, 3, 15, 3);
						
						mEditView.setMaxLines(bcStartMaxLinesForDi);
						
						if (mEditMaxLength != -1) {
							if (mEditFilter != null) {
								mEditView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(mEditMaxLength), mEditFilter });
							} else {
								mEditView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(mEditMaxLength) });
							}
							
							UiUtilities.setImeNoEmojiIcon(mEditView, mContext, mEditMaxLength);
						}

						// Places the cursor after the initial text.
						mEditView.setSelection(mEditTextInitialString.length());
						if (mIsButton1) {
							mButton1.setEnabled(false);
						}
					}
					mEditView.requestFocus();
					mEditView.setFocusable(true);
					mEditView.setFocusableInTouchMode(true);
					if (mWatcher != null) {
						mEditView.addTextChangedListener(mWatcher);
					}
					Utility.showInputMethodWithDelayTime(getContext(), mEditView);					
				}
				break;
			case 2 : // list dialogs
			case 3 :
			case 4 :
				mListView.setVisibility(View.VISIBLE);			
				// Precedence is menu, then added views, then string items. If all are empty, the
				// list stays blank.
				if ( mMenu != 0 ) {
					setListView(mMenu);
				} else if ( mViewList.size() != 0 ) {
					setListView(mViewList);
				} else { 
					if(mListItems.size() != 0 ){
						setListView();
					}
				}
				break;
			case 5://Date picker
				findViewById(R.id.dateTimeLayout).setVisibility(View.VISIBLE);
				mDatePicker = (DatePicker)findViewById(R.id.datepicker);
				// The listener keeps the date fields in step with user changes.
				mDatePicker.init(mYear, mMonth, mDay, new DatePicker.OnDateChangedListener() {
					public void onDateChanged(DatePicker dp, int year, int monthOfYear, int dayOfMonth) {
						mYear = year;
						mMonth = monthOfYear;
						mDay = dayOfMonth;
					}
				});
				break;
			case 6://Time picker
				findViewById(R.id.timeLayout).setVisibility(View.VISIBLE);
				// Restores the time from the keys written by onSaveInstanceState, falling back to
				// 0.
				if (savedInstanceState != null) {
					mHours = savedInstanceState.getInt("com.android.email.activity.dialog.EmailCommonDialog.setHours", 0);
					mMinutes = savedInstanceState.getInt("com.android.email.activity.dialog.EmailCommonDialog.setMinutes", 0);
				}
				// The time picker is created in code and added to timeLayout, not taken from the
				// layout file.
				mTimePicker = new TimePicker(mContext);
				mTimePicker.setCurrentHour(mHours);
				mTimePicker.setCurrentMinute(mMinutes);
				mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
					@Override
					public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
						mHours = hourOfDay;
						mMinutes = minute;
					}
				});
				mTimePicker.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				((ViewGroup)findViewById(R.id.timeLayout)).addView(mTimePicker);
				break;
			case 7 : // indeterminate progress
				mProgressBar = (ProgressBar) findViewById(R.id.simple_progressBar);
				mProgressBar.setVisibility(View.VISIBLE);
				mprogressContainterLayout.setVisibility(View.VISIBLE);
				if (mMessage != null) {
					mProgressMsgView.setVisibility(View.VISIBLE);
					mProgressMsgView.setText(mMessage);
				}
				break;
				
			case 8 : // image list
				mListView.setVisibility(View.VISIBLE);			
				if ( mResourcesItems.size() != 0 ) {
					setImageViews();
				}
				break;			
			case 9 : // determinate progress
				{
					// The bar starts at 1 of mMax. Example: mMax 4 shows 100 / 4 = "25%" on the
					// left and "1/4" on the right.
					int bcInitialProgress = 1;
					mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
					mProgressBar.setVisibility(View.VISIBLE);
					mProgressBar.setMax(mMax);
					mProgressBar.setProgress(bcInitialProgress);

					progMsgLeft = (TextView) findViewById(R.id.progressMessage_left);
					progMsgLeft.setVisibility(View.VISIBLE);
					String progValueLeft = 100 / mMax + "%";
					progMsgLeft.setText(progValueLeft);

					progMsgRight = (TextView) findViewById(R.id.progressMessage_right);
					progMsgRight.setVisibility(View.VISIBLE);
					String progValueRight = bcInitialProgress + "/" +  mMax;
					progMsgRight.setText(progValueRight);
					
					mprogressContainterLayout.setVisibility(View.VISIBLE);
					if (mMessage != null) {
						mProgressMsgView.setVisibility(View.VISIBLE);
						mProgressMsgView.setText(mMessage);
					}
				}
				break;
			case 10:
				{ // "Edit Text" dialog with a second edit field
					int bcStartMaxLinesForDi = 3;
					findViewById(R.id.editScrollLayout).setVisibility(View.VISIBLE);
					findViewById(R.id.editScroll_sub).setVisibility(View.VISIBLE);
					setText(mEditMsgView, mMessage);
					setText(m2ndEditMsgView, m2ndMessage);
					// Both fields are cleared before the optional initial text is set, so the
					// second field always starts empty in this type.
					mEditView.setText(null);
					m2ndEditView.setText(null);
					if (mEditTextInitialString != null) {
						mEditView.setText(mEditTextInitialString);
						mEditView.setSingleLine(mEditSingeLine);
						mEditView.setPadding(15, 3, 15, 3);
						mEditView.setMaxLines(bcStartMaxLinesForDi);
						if (mEditMaxLength != -1) {
							if (mEditFilter != null) {
								mEditView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(mEditMaxLength), mEditFilter });
							} else {
								mEditView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(mEditMaxLength) });
							}
						}
						if (mEditImeOption != -1) {
							mEditView.setImeOptions(mEditImeOption);
						}
						mEditView.setSelection(mEditTextInitialString.length());
					}
					mEditView.requestFocus();
					mEditView.setFocusable(true);
					mEditView.setFocusableInTouchMode(true);
					if (mWatcher != null) {
						mEditView.addTextChangedListener(mWatcher);
					}
					m2ndEditView.setPadding(15, 3, 15, 3);
					m2ndEditView.setVisibility(View.VISIBLE);
					if (mEditEmailAddressMaxLength != -1) {
						if (mEditFilter != null) {
							m2ndEditView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(mEditEmailAddressMaxLength), mEditFilter });
						} else {
							m2ndEditView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(mEditEmailAddressMaxLength) });
						}
						UiUtilities.setImeNoEmojiIcon(m2ndEditView, mContext, mEditEmailAddressMaxLength);
					}
					if (mWatcher2 != null) {
						m2ndEditView.addTextChangedListener(mWatcher2);
					}
					// Unlike type 1, the positive button is disabled here even without initial
					// text.
					mButton1.setEnabled(false);
					Utility.showInputMethodWithDelayTime(getContext(), mEditView);					
				}
				break;
			case 11:
				{
					findViewById(R.id.doubleEditLayout).setVisibility(View.VISIBLE);
					findViewById(R.id.editScroll_double).setVisibility(View.VISIBLE);
					
					setText(mDoubleEditMsg1, mMessage);
					setText(mDoubleEditMsg2, m2ndMessage);
					mDoubleEditInput1.setText(null);
					mDoubleEditInput2.setText(null); 
					mDoubleEditInput1.setVisibility(View.VISIBLE);
					mDoubleEditInput2.setVisibility(View.VISIBLE); 
					if (mEditTextInitialString != null) {
						mDoubleEditInput1.setText(mEditTextInitialString);
						mDoubleEditInput1.setSingleLine(mEditSingeLine);
						mDoubleEditInput1.setPadding(15, 3, 15, 3);
						mDoubleEditInput1.setMaxLines(3);
						if (mEditMaxLength != -1) {
							if (mEditFilter != null) {
								mDoubleEditInput1.setFilters(new InputFilter[] { new InputFilter.LengthFilter(mEditMaxLength), mEditFilter });
							} else {
								mDoubleEditInput1.setFilters(new InputFilter[] { new InputFilter.LengthFilter(mEditMaxLength) });
							}
						}
						if (mEditImeOption != -1) {
							mDoubleEditInput1.setImeOptions(mEditImeOption);
						}
						mDoubleEditInput1.setSelection(mEditTextInitialString.length());
					}
					mDoubleEditInput1.requestFocus();
					mDoubleEditInput1.setFocusable(true);
					mDoubleEditInput1.setFocusableInTouchMode(true);
					if (mWatcher != null) {
						mDoubleEditInput1.addTextChangedListener(mWatcher);
					}

					
					// The second input gets text only when set2ndEditText supplied it; no length
					// filter is applied to it here.
					if (m2ndEditMessage != null) {
						mDoubleEditInput2.setText(m2ndEditMessage);
						mDoubleEditInput2.setPadding(15, 3, 15, 3);
						
					}
					
					Utility.showInputMethodWithDelayTime(getContext(), mDoubleEditInput1);
				}
				break;
			case 12 : // thumbnail menu list
				mListView.setVisibility(View.VISIBLE);
				// It is built from mMenu alone, with no check against added views or string items.
				setThumbNailListView(mMenu);
				break;

		}
	}

	
	/**
	 * After the state has been saved while showing, the first focus gain re-shows the keyboard for
	 * the focused field of type 1 or 10. mImeShow is then cleared so it happens once.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus && isShowing() && mImeShow) {
			if (mListItemType == 1 && mEditView != null) {
				if (mEditView.isFocused()) {
					Utility.showInputMethodWithDelayTime(getContext(), mEditView);
				}
			} else if (mListItemType == 10 && mEditView != null && m2ndEditView != null) {
				if (mEditView.isFocused()) {
					Utility.showInputMethodWithDelayTime(getContext(), mEditView);
				} else if (m2ndEditView.isFocused()) {
					Utility.showInputMethodWithDelayTime(getContext(), m2ndEditView);
				}
			}
			mImeShow = false;
		}
		super.onWindowFocusChanged(hasFocus);
	}
	
	/**
	 * Reveals and fills the view only when both are non-null. A null text leaves the view as it
	 * was.
	 */
	private void setText(TextView textView, String text) {
		if (textView != null && text != null) {
			textView.setVisibility(View.VISIBLE);
			textView.setText(text);
		}
	}
	
	/**
	 * Adds each caller view with a divider between neighbours but none after the last. Types 3 and
	 * 4 mark only the clicked view selected. Type 4 also records the index and notifies, otherwise
	 * dismisses. Other types call the list listener or dismiss.
	 */
	private void setListView(ArrayList<View> viewList) {
		// add list items
		for (int i = 0; i < viewList.size() ; i++) {
			viewList.get(i).setFocusable(true);
			mListView.addView(viewList.get(i));
			final int index = i;
			
			viewList.get(i).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					switch (mListItemType) {
						case 3 : // multi choice
						{
							// The clicked view is selected and every other view in mViewList is
							// unselected. Clearing pressed and invalidating makes the change
							// redraw at once.
							for(int j = 0; j < mViewList.size(); ++j) {
								if(j == index) {
									mViewList.get(j).setSelected(true);
								} else {
									mViewList.get(j).setSelected(false);
								}
							}
							mViewList.get(index).setPressed(false);
							mViewList.get(index).invalidate();

						}
							break;
						case 4 : // radio
						{
							for(int j = 0; j < mViewList.size(); ++j) {
								if(j == index) {
									mViewList.get(j).setSelected(true);
								} else {
									mViewList.get(j).setSelected(false);
								}
							}
							mViewList.get(index).setPressed(false);
							mViewList.get(index).invalidate();

						}
							// With no radio listener stored, a radio click dismisses the dialog.
							mListSelectedIndex = index;
							if ( mRadioButtonListener != null)
								mRadioButtonListener.onClick(EmailCommonDialog.this,index);
							else
								dismiss();
							break;
						default:
							if (mListClickListener != null) {
								mListClickListener.onClick(EmailCommonDialog.this, index);
							} else {
								dismiss();
							}
							break;
					}
				}
			});
			
			if ( i+1 < viewList.size() )
			    mListView.addView(mInflater.inflate(R.layout.common_dialog_divider_list_item, null));
		}
		
		switch (mListItemType) {
		case 3 :
			 break;
		case 4 :
			 // Preselects the stored row only if it lies within the list.
			 if (mListSelectedIndex < viewList.size()) {
				 viewList.get(mListSelectedIndex).setSelected(true);
			 }
			 break;
		default:
			// do nothing
			 break;
		}
	}

	/**
	 * Parses the menu resource into items and adds one row per item. For the tablet add-content
	 * menu, items whose application is disabled are skipped. index counts parsed items, including
	 * skipped ones.
	 */
	private void setListView(int menu) {
		ArrayList<DialogMenuItem> items = new ArrayList<DialogMenuItem>();
		MenuBuilder menuBuilder = new MenuBuilder(mContext);
		
		menuBuilder.inflate(menu, items);
		// add list items
		
		for (int i = 0; i < items.size(); i++) {
			final DialogMenuItem item = items.get(i);
			final int index = i;
			if((menu == R.menu.common_dialog_add_content_menu_for_tablet_ux) && isApplicationDisabled(item.getId()))
				continue;
			
			// When the quick-note flag in Email is set, the notes entry takes the quick_note
			// string as its title.
			if ((item.getId() == R.id.notes) && Email.VEGA_QUICK_NOTE)
			{
				String strQuicNote = mContext.getString(R.string.quick_note);
				item.setTitle(strQuicNote);		
			}
			
			View listItem = mInflater.inflate(R.layout.common_dialog_list_item, null);
			((TextView) listItem.findViewById(R.id.listText)).setText(item.getTitle());
			// The row id is the menu item id, which is what getSelectedMenuId later reports.
			listItem.setId(item.getId());
			listItem.setFocusable(true); 
			
			mListView.addView(listItem);
			
			listItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListSelectedMenuId = v.getId();
					mListSelectedIndex = index;
					mListClickListener.onClick(EmailCommonDialog.this, index);	
				}
			});
			if (i+1 < items.size()) {
			    mListView.addView(mInflater.inflate(R.layout.common_dialog_divider_list_item, null));
			}
		}
	}

	/**
	 * Same flow as the menu list, but uses the thumbnail row layout. Each item's resID is drawn as
	 * the row's thumbnail background.
	 */
	private void setThumbNailListView(int menu) {
		ArrayList<DialogMenuItem> items = new ArrayList<DialogMenuItem>();
		MenuBuilder menuBuilder = new MenuBuilder(mContext);
		
		menuBuilder.inflate(menu, items);
		// add list items
		for (int i = 0; i < items.size(); i++) {
			final DialogMenuItem item = items.get(i);
			if((menu == R.menu.common_dialog_add_content_menu_thumbnail) && isApplicationDisabled(item.getId()))
				continue;

			if ((item.getId() == R.id.select_from_note) && Email.VEGA_QUICK_NOTE)
			{
				String strQuicNote = mContext.getString(R.string.quick_note);
				item.setTitle(strQuicNote);		
			}

			View listItem = mInflater.inflate(R.layout.common_dialog_list_thumbnail_item, null);
			((TextView) listItem.findViewById(R.id.listText)).setText(item.getTitle());
			((ImageView) listItem.findViewById(R.id.listThumbnail)).setBackgroundResource(item.getResID());
			listItem.setId(item.getId());
			listItem.setFocusable(true);
			mListView.addView(listItem);

			final int index = i;
			listItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListSelectedMenuId = v.getId();
					mListSelectedIndex = index;
					mListClickListener.onClick(EmailCommonDialog.this, index);
				}
			});
			if (i+1 < items.size()) {
			    mListView.addView(mInflater.inflate(R.layout.common_dialog_divider_list_item, null));
			}
		}
	}
	
	
	// An application that is not installed counts as disabled.
	private boolean isApplicationDisabled(int Id)
	{
		PackageManager pm = mContext.getPackageManager();
		ApplicationInfo applicationinfo = null;
		
		try
		{
			switch(Id)
			{
			case R.id.email_common_dialog_02c1:
			case R.id.email_common_dialog_02c2:
				applicationinfo = pm.getApplicationInfo("com.pantech.app.vegacamera",PackageManager.GET_META_DATA);
				if(applicationinfo.enabled == false) 
					return true;
				break;
			case R.id.mydocument:				
				applicationinfo = pm.getApplicationInfo("com.pantech.filemanager",PackageManager.GET_META_DATA);
				if(applicationinfo.enabled == false) 
					return true;
				break;
			case R.id.notes:				
			case R.id.select_from_note:
				applicationinfo =  Email.VEGA_QUICK_NOTE ? 
						pm.getApplicationInfo("com.pantech.app.skyquicknote",PackageManager.GET_META_DATA) : 
						pm.getApplicationInfo("com.pantech.app.skypen",PackageManager.GET_META_DATA);
				if(applicationinfo.enabled == false) 
					return true;
				break;
			case R.id.select_from_polaris:
				applicationinfo = pm.getApplicationInfo("com.tf.thinkdroid.pantech",PackageManager.GET_META_DATA);
				if(applicationinfo.enabled == false) 
					return true;
				break;
			default:
				break;
			}	 
		}catch(PackageManager.NameNotFoundException e)
		{			
			return true;
		}
		return false;
	}
	
	/**
	 * A resourceID of -1 treats the view as text and skips the image. The view id becomes the item
	 * index, which the click handler reports. Without a list listener a click does nothing.
	 */
	private void fillUpImageView(Object view, int i, int resourceID)
	{
		View myview = null;
		
		if (resourceID == -1) {
			myview = (TextView) view;
		} else {
			((ImageView) view).setImageResource(resourceID);
			myview = (ImageView) view;
		}
		
		myview.setId(i);
		myview.setFocusable(true);
		
		myview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.invalidate();
				
				final int j = v.getId();
				
				if (mListClickListener != null)
					mListClickListener.onClick(EmailCommonDialog.this, j);
			}
		});
	}
	
	/**
	 * Two images per inflated row. Example: five resources give rows at i = 0, 2, 4, and the last
	 * row fills only its first slot.
	 */
	private void setImageViews() {
		int count = mResourcesItems.size();
		for (int i = 0; i< count; i+=2) {
			View listItem = mInflater.inflate(R.layout.common_dialog_list_image_item, null);
			ImageView image1 = (ImageView) listItem.findViewById(R.id.col1_IV);
      ImageView image2 = (ImageView) listItem.findViewById(R.id.col1_IV2);
			mListView.addView(listItem);
			fillUpImageView(image1, i, mResourcesItems.get(i));
			if(i+1 < count)
			fillUpImageView(image2, i+1, mResourcesItems.get(i+1));
		}
		
	}

	/**
	 * Builds a row for each string. Type 3 adds a checkbox and type 4 adds a radio at the right.
	 * The control gets id i + 1000 so the text can sit LEFT_OF it, and the row gets id i to index
	 * radioList and checkList. Example: row 2 has control id 1002.
	 */
	private void setListView() {
		// add list items
		final ArrayList<RadioButton> radioList = new ArrayList<RadioButton>();
		final ArrayList<CheckBox> checkList = new ArrayList<CheckBox>();
		for (int i = 0; i < mListItems.size(); i++) {
			
			View listItem = mInflater.inflate(R.layout.common_dialog_list_item, null);
			((TextView) listItem.findViewById(R.id.listText)).setText(mListItems.get(i));

			if (3 == mListItemType) {
				CheckBox check = new CheckBox(mContext);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				
				check.setLayoutParams(params);
				checkList.add(check);
				check.setId(i+1000);
				// The checkbox is neither focusable nor clickable, so only the row click toggles
				// it.
				check.setFocusable(false);
				check.setClickable(false);
				((RelativeLayout) listItem.findViewById(R.id.rootLayout)).addView(check);
				
				TextView tv = (TextView) listItem.findViewById(R.id.listText);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
				lp.addRule(RelativeLayout.LEFT_OF, i+1000);
				tv.setLayoutParams(lp);
				checkList.get(i).setChecked(mCheckedItems[i]);
				
				// no listener on checkbox
				if ( mMultiChoiceListener == null )
					checkList.get(i).setClickable(false);
				
			} else if (4 == mListItemType) {
				RadioButton radio = new RadioButton(mContext);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				
				radio.setLayoutParams(params);
				radioList.add(radio);
				radio.setId(i+1000);
				radio.setFocusable(false);
				((RelativeLayout) listItem.findViewById(R.id.rootLayout)).addView(radio);
				
				TextView tv = (TextView) listItem.findViewById(R.id.listText);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
				lp.addRule(RelativeLayout.LEFT_OF, i+1000);
				tv.setLayoutParams(lp);
				if (mListSelectedIndex == i) {
					radioList.get(i).setChecked(true);
				}
				
				// no listener on radio
				if ( mRadioButtonListener == null )
					radioList.get(i).setClickable(false);
				
				// A disabled row also has its radio disabled; both still accept their click
				// listener.
				if (mDisableRaidoItemIndexs.contains(i)) {
					radioList.get(i).setEnabled(false);
					listItem.setEnabled(false);
				}
			}
			
			listItem.setId(i);
			listItem.setFocusable(true);
			
			mListView.addView(listItem);
			
			listItem.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					v.invalidate();
					
					final int j = v.getId();
					
					// Multi choice flips the row's checkbox and reports the new state. Without a
					// listener, a click dismisses instead.
					if (3 == mListItemType) {
						checkList.get(j).setChecked(!checkList.get(j).isChecked());
						if (mMultiChoiceListener != null) {
							mMultiChoiceListener.onClick(EmailCommonDialog.this, j, checkList.get(j).isChecked());
						} else {
							dismiss();
						}
					} else {
						if (4 == mListItemType) {
							// Selecting an unchecked radio checks only that row and unchecks the
							// rest. Clicking the checked row leaves the radios unchanged.
							if (!radioList.get(j).isChecked()) {
								for (int i = 0 ; i < radioList.size() ; i++) {
									if (i == j) {
										radioList.get(i).setChecked(true);
									} else {
										radioList.get(i).setChecked(false);
									}
								}
							}
						}
						// The selection is recorded before the listener runs. Plain and radio
						// lists dismiss when no listener is set.
						mListSelectedIndex = j;
						if (mListClickListener != null) {
							mListClickListener.onClick(EmailCommonDialog.this, j);
						} else {
							dismiss();
						}
					}
				}
			});
			if (i + 1 < mListItems.size()) {
			    mListView.addView(mInflater.inflate(R.layout.common_dialog_divider_list_item, null));
			}
		}
	}

	@Override
	public boolean onSearchRequested() {

		// The search is passed to the host activity, and if it handled it the dialog closes.
		// Otherwise the Dialog default runs.
		boolean handled = false;

		// The class name must match exactly, so subclasses of the message list screen fall
		// through to the default search.
		if ((mContext instanceof Activity) && (mContext.getClass().getName().equals(MailActivity.class.getName()))
				&& ((Activity) mContext).onSearchRequested()) {
			handled = true;
			dismiss();
		} else {
			handled = super.onSearchRequested();
		}
		return handled;
	}

	@Override
	public void show() {
		// The sound starts only when the dialog is not already visible, so calling show again on a
		// showing dialog does not replay it.
		if (!isShowing()) {
			playSoundEffectOnShow();
		}
		super.show();
	}

	@Override
	public void dismiss() {
		// The sound is stopped and the stored string items and views are dropped. Rows already
		// built in the layout stay.
		stopOpeningSound();
		if(mListItems != null)
			mListItems.clear();
		if(mViewList != null)
			mViewList.clear();
		super.dismiss();
	}

	/**
	 * Reads a menu XML resource into DialogMenuItem objects. Groups and nested menus are only
	 * stepped over.
	 */
	public class MenuBuilder
	{
		private Context mContext;

		public MenuBuilder(Context context) {
			mContext = context;
		}

		/**
		 * The parser is closed in finally. XML and IO errors are rethrown as InflateException.
		 */
		public void inflate(int menuRes, ArrayList<DialogMenuItem> items) {

			XmlResourceParser parser = null;
			try {
				parser = mContext.getResources().getLayout(menuRes);
				AttributeSet attrs = Xml.asAttributeSet(parser);

				parseMenu(parser, attrs, items);

			} catch (XmlPullParserException e) {
				throw new InflateException("Error inflating menu XML", e);
			} catch (IOException e) {
				throw new InflateException("Error inflating menu XML", e);
			} finally {
				if (parser != null)
					parser.close();
			}
		}

		/**
		 * Called internally to fill the given list with the items of the menu.
		 * Groups and sub menus are not read.
		 */
		private void parseMenu(XmlPullParser parser, AttributeSet attrs, ArrayList<DialogMenuItem> items) throws XmlPullParserException, IOException 
		{
			int eventType = parser.getEventType();
			String tagName;
			boolean lookingForEndOfUnknownTag = false;
			String unknownTagName = null;

			// This loop will skip to the menu start tag
			do {
				if (eventType == XmlPullParser.START_TAG) {
					tagName = parser.getName();
					if (tagName.equals("menu")) {
						// Go to next tag
						eventType = parser.next();
						break;
					}

					throw new RuntimeException("Expecting menu, got " + tagName);
				}
				eventType = parser.next();
			} while (eventType != XmlPullParser.END_DOCUMENT);

			boolean reachedEndOfMenu = false;
			while (!reachedEndOfMenu) {
				switch (eventType) {
					case XmlPullParser.START_TAG:
						// While inside an unknown tag, start tags are ignored, including any items
						// nested in it.
						if (lookingForEndOfUnknownTag) {
							break;
						}

						tagName = parser.getName();
						if (tagName.equals("group")) {
						} else if (tagName.equals("item")) {
							readItem(attrs, items);
						} else if (tagName.equals("menu")) {                            
						} else {
							lookingForEndOfUnknownTag = true;
							unknownTagName = tagName;
						}
						break;

					case XmlPullParser.END_TAG:
						tagName = parser.getName();
						if (lookingForEndOfUnknownTag && tagName.equals(unknownTagName)) {
							lookingForEndOfUnknownTag = false;
							unknownTagName = null;
						} else if (tagName.equals("group")) {
						} else if (tagName.equals("item")) {
						} else if (tagName.equals("menu")) {
							// Parsing stops at the first menu end tag met.
							reachedEndOfMenu = true;
						}
						break;

					// A document that ends before the menu end tag throws instead of looping.
					case XmlPullParser.END_DOCUMENT:
						throw new RuntimeException("Unexpected end of document");
				}

				eventType = parser.next();
			}
		}

		public void readItem(AttributeSet attrs, ArrayList<DialogMenuItem> items) {
			// Handle the <item> tag, ex)<item resID="@drawable/thumbnail_gallery" id="@+id/gallery" title="@string/gallery"/>

			int nAs = attrs.getAttributeCount();

			DialogMenuItem item = null;
			String res = null;
			if ( nAs == 2) {
				String ids = attrs.getAttributeValue(0).replace("@", "");

				String title = attrs.getAttributeValue(1).replace("@", "");

				item = new DialogMenuItem(Integer.valueOf(ids).intValue(),
						mContext.getString(Integer.valueOf(title).intValue()));

				items.add(item);

			} else {
				res = attrs.getAttributeValue(0).replace("@", "");

				String ids = attrs.getAttributeValue(1).replace("@", "");

				String title = attrs.getAttributeValue(2).replace("@", "");

				item = new DialogMenuItem(Integer.valueOf(ids).intValue(),
						mContext.getString(Integer.valueOf(title).intValue()),
						Integer.valueOf(res).intValue());

				items.add(item);
			}
		}
	}
	
	public class SkyPopupOpeningSound{
		private Context mContext;
		public SkyPopupOpeningSound(Context context){
			mContext = context;
		}
		
		public void play(){
		}
		
		public void stop(){
		}
	}

	/**
	 * Turning this off skips creating and playing the sound on later shows.
	 */
	public void setSoundEffectOnShowEnabled(boolean enable){
		mPlaySoundEffectOnShow = enable;
	}
	
	/**
	 * The sound object is created once and reused until stopOpeningSound releases it.
	 */
	private void playSoundEffectOnShow(){
		if (mPlaySoundEffectOnShow) {
			if (mPopupOpeningSound == null) {
				mPopupOpeningSound = new SkyPopupOpeningSound(mContext);
			}
			mPopupOpeningSound.play();
		}
	}
	
	private void stopOpeningSound(){
		if(mPopupOpeningSound != null){
			mPopupOpeningSound.stop();
			mPopupOpeningSound = null;
		}
	}

	/**
	 * Stored only and attached in onCreate, to the first field for types 1 and 10 and to the first
	 * double-edit input for type 11. A later call replaces the watcher and does not add a second.
	 */
	public void addTextChangedListener(TextWatcher watcher) {
		mWatcher = watcher;
	}

	/**
	 * The second watcher is attached only to the second field of type 10.
	 */
	public void addTextChangedListener(TextWatcher textWatcher, TextWatcher textWatcher2) {
		mWatcher = textWatcher;
		mWatcher2 = textWatcher2;
	}

	
	@Override
	public Bundle onSaveInstanceState() {
		if (isShowing() == false) {
			dismiss();
			return null;
		} else {
			mImeShow = true;
			Bundle bundle = super.onSaveInstanceState();
	
		    if(mListItemType == 6){
		    	bundle.putInt("com.android.email.activity.dialog.EmailCommonDialog.setHours",  mHours);
		    	bundle.putInt("com.android.email.activity.dialog.EmailCommonDialog.setMinutes", mMinutes);
		    }
		    return bundle;
		}
	}
	
	/**
	 * Has no effect before onCreate, when mButton1 is still null.
	 */
	public void setPosivieEnable(boolean enable) {
		if (mButton1 != null) {
			mButton1.setEnabled(enable);
		}
	}
	
	/**
	 * Replaces the listener used by the plain list, menu and image rows.
	 */
	public void setOnClickListener(DialogInterface.OnClickListener listener) {
		mListClickListener = listener;
	}
	
	/**
	 * Collects indices read by the type 4 string list in onCreate. A repeated index has the same
	 * effect as adding it once.
	 */
	public void setDisableRadioItems(int index) {
		mDisableRaidoItemIndexs.add(index);
	}
}
