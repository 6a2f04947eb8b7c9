/*
 * Shows a checkable list of e-mail addresses and returns the checked ones to the calling activity.
 * Search mode 112 loads addresses from the address cache through loader 101, and search mode 111
 * queries the Exchange directory filter provider through loader 102. Loader results are parsed in
 * a queued EmailAsyncTask job into emailList (the rows shown) and, for the directory,
 * backUpEmailList (every row). The job then messages mHandler, which refreshes the adapter and
 * buttons on the UI thread. Each row's check state is held in three places that every toggle path
 * keeps in step: the row's select flag, mListCheckArray and mSelectCount. The list, checks and
 * paging survive activity recreation through the saved instance state.
 */
package com.android.email.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.LoaderManager;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.provider.SearchRecentSuggestions;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.email.Email;
import com.android.email.EmailSky;
import com.android.email.R;
import com.android.email.activity.dialog.EmailCommonDialog;
import com.android.email.activity.dialog.GalDetailInfoDialog;
import com.android.email.data.ThrottlingCursorLoader;
import com.android.emailcommon.logger.LL;
import com.android.emailcommon.mail.PackedString;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.baseutils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

public class EmailListSelectActivity extends ListActivity implements
        View.OnClickListener, AdapterView.OnItemLongClickListener {
    private Button mOkayButton, mCancelButton, mMoreButton;
    /**
     * Rows currently displayed. The adapter wraps this same list object, so clearing or adding
     * here changes what the ListView shows once notifyDataSetChanged runs. For directory results
     * it holds only the pages revealed so far.
     */
    private ArrayList<EmailListAndSelect> emailList = new ArrayList<EmailListAndSelect>();
    /**
     * Every parsed directory row, including the rows not yet shown. The More button copies slices
     * of this list into emailList, and handler message 3 compares its size with the page size to
     * enable More.
     */
    private ArrayList<EmailListAndSelect> backUpEmailList = new ArrayList<EmailListAndSelect>();
    /**
     * Last submitted query text. Loader 102 appends it as the final path segment of the filter
     * URI, and onSearchSubmit compares a new query against it to decide whether to drop earlier
     * results.
     */
    private String searchKeyword;
    private AddressAdapter mAdressAdapter;
    private ActionBar mActionBar = null;
    /**
     * Starting row layout, chosen by a build flag. getView, onResume and onRestoreInstanceState
     * replace it with a mode-111 layout when that mode is active.
     */
    private int selectListLayoutId = Email.VEGA_MULTI_CHECK_OVERLAP ? R.layout.select_list_items
            : R.layout.select_list_small_items_aa;
    private Account mAccount;
    private SearchView mSearchView;
    /**
     * Read from the "SEARCHMODE" extra in onResume, defaulting to -1. Only 111 and 112 start a
     * loader; any other value shows an empty list.
     */
    private int mSearchMode;
    // check state of each list item, to support multi check
    private boolean[] mListCheckArray = null;
    /**
     * Number of rows whose select flag is true. It is not saved, so onResume recounts it from the
     * flags, and each toggle path adds or subtracts one only when a flag actually changes.
     */
    private int mSelectCount = 0;
    MultiCheckListener mListener;
    /**
     * Page size for directory results, taken from the account's GAL search range. It is 0 until a
     * directory load is started and also caps how many parsed rows go straight into emailList.
     */
    private int mRetryCount = 0;
    /**
     * Start offset in backUpEmailList of the page most recently added by the More button. Together
     * with mEndRetryCount it is reset to 0 when loader 102 is created and when the last page is
     * reached.
     */
    private int mBeginRetryCount = 0;
    private int mEndRetryCount = 0;

    private LoaderManager mLoaderManager;
    private EmailCommonDialog mDialog = null;
    private EmailCommonDialog mProgressDialog;

    /**
     * Set to true by the handler after it processes any message. It is saved so that a restore
     * taken before the first result arrived throws away the partial list and loads again.
     */
    private boolean mLoadingDone = false;

    /**
     * Managed dialog ids passed to showDialog and removeDialog and matched in onCreateDialog.
     */
    private final int DEF_DIALOG_INDEX_PROGRESS = 200;
    private final int DEF_DIALOG_INDEX_CONTEXT = 201;
    private final int DEF_DIALOG_INDEX_DETAIL = 202;

    /**
     * Base URI for the directory query. onCreateLoader adds the account name, a row limit and the
     * keyword before loader 102 uses it.
     */
    public static final Uri GAL_FILTER_URI = Uri
            .parse("content://com.android.exchange.directory.provider/contacts/filter/");
    /**
     * The directory query reads one column per row: a URI-encoded packed string that
     * onLoadFinished splits into named fields.
     */
    public static final String[] GAL_PROJECTION = {
        "lookup"
    };
    static final String[] SENT_MESSAGE_PROJECTION = {
        "toList"
    };
    /**
     * The single column loader 101 reads from the address cache; onLoadFinished parses column 0 of
     * each row.
     */
    final static String[] RECENT_ADDRESS_PROJECTION = {
        "accountAddress"
    };

    /**
     * Reassigned on every getView call, so it refers to the picture view of the row bound most
     * recently.
     */
    private ImageView mGalPicture;

    /**
     * Created with the activity on the main thread, so its messages and posted runnables run on
     * the UI thread. The background parsing jobs use it to hand results back to the views.
     */
    private EmailListSelectHandler mHandler = new EmailListSelectHandler();
    private boolean mEnterKeyLongPressed = false;

    /**
     * Loader used for id 101. It queries the address cache for the single address column, newest
     * entries first.
     */
    private static class RecentAddressCursorLoader extends ThrottlingCursorLoader {
        public RecentAddressCursorLoader(final Context context) {
            super(context, EmailContent.EmailAddressCache.CONTENT_URI, RECENT_ADDRESS_PROJECTION, null,
                    null, null);
        }

        @Override
        public Cursor loadInBackground() {
            // Waits one second before querying; an interrupt only ends the wait early and is
            // otherwise ignored.
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }
            // The sort order is set here, just before the superclass runs the query, so each load
            // uses it.
            setSortOrder("TimeStamp DESC");
            return super.loadInBackground();
        }
    }

    private static class SentMessageCursorLoader extends ThrottlingCursorLoader {
        public SentMessageCursorLoader(final Context context) {
            super(context, EmailContent.Message.CONTENT_URI, SENT_MESSAGE_PROJECTION, null, null,
                    null);
        }

        @Override
        public Cursor loadInBackground() {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }
            // mailbox type 5 is the sent folder
            setSelection("mailboxKey IN (SELECT _id FROM Mailbox WHERE type = 5)");
            setSortOrder("timeStamp DESC");
            return super.loadInBackground();
        }
    }

    /**
     * Loader used for id 102. The URI passed in already carries the account, limit and keyword, so
     * this class only delays and then queries.
     */
    private static class GalFilterCursorLoader extends ThrottlingCursorLoader {
        public GalFilterCursorLoader(final Context context, final Uri galFilterUri) {
            super(context, galFilterUri, GAL_PROJECTION, null, null, null);
        }

        @Override
        public Cursor loadInBackground() {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }
            return super.loadInBackground();
        }
    }

    /**
     * One row of the list. It is Parcelable so that emailList and backUpEmailList can be written
     * into the saved instance state and read back.
     */
    static class EmailListAndSelect implements Parcelable {
        public String address;
        public boolean select;
        public String name;
        public String phonNumeber;
        public String company;
        public String mobileNumeberString;
        public String office;
        public String title;
        public String officePhone;
        public String picture;

        public int describeContents() {
            return 0;
        }

        /**
         * The write order here is the read order in createFromParcel, field for field; adding a
         * field means adding it at the same place in both. The select flag is written last as 1 or
         * 0.
         */
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(address);
            dest.writeString(name);
            dest.writeString(phonNumeber);
            dest.writeString(company);
            dest.writeString(mobileNumeberString);
            dest.writeString(office);
            dest.writeString(title);
            dest.writeString(officePhone);
            dest.writeString(picture);
            dest.writeInt(select ? 1 : 0);
        }

        /**
         * Rebuilds a row by reading the strings in the exact order writeToParcel wrote them, then
         * turns the trailing int back into the select flag (1 means checked).
         */
        public static final Parcelable.Creator<EmailListAndSelect> CREATOR =
                new Parcelable.Creator<EmailListAndSelect>() {
            public EmailListAndSelect createFromParcel(Parcel in) {
                EmailListAndSelect item = new EmailListAndSelect();
                item.address = in.readString();
                item.name = in.readString();
                item.phonNumeber = in.readString();
                item.company = in.readString();
                item.mobileNumeberString = in.readString();
                item.office = in.readString();
                item.title = in.readString();
                item.officePhone = in.readString();
                item.picture = in.readString();
                item.select = in.readInt() == 1;
                return item;
            }

            public EmailListAndSelect[] newArray(int size) {
                return new EmailListAndSelect[size];
            }
        };
    }

    /**
     * Adapter over emailList. It also implements MultiCheckBehavior so that MultiCheckListener can
     * read and set check state by position through the same counters that taps use.
     */
    private class AddressAdapter extends ArrayAdapter<EmailListAndSelect> implements
            MultiCheckBehavior {
        Context mContext;
        LayoutInflater Inflater;
        ArrayList<EmailListAndSelect> addresses;

        public AddressAdapter(Context context, int textViewResourceId,
                ArrayList<EmailListAndSelect> addressList) {
            super(context, textViewResourceId, addressList);

            this.mContext = context;
            this.addresses = addressList;
            this.Inflater = (LayoutInflater) this.mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        /**
         * Binds one row. Listeners are attached again on every call because a recycled view may
         * still carry listeners bound to an earlier position. The check state is finally taken
         * from the row's select flag.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view = convertView;

            // The layout is chosen only when a new view is inflated; a recycled convertView keeps
            // the layout it was first inflated with.
            if (view == null) {
                if (Email.VEGA_GUI_FOR_EF56SKL && mSearchMode == 111) {
                    if (Email.VEGA_CIRCLE_BITMAP) {
                        selectListLayoutId = R.layout.select_list_items_ten;
                    } else {
                        selectListLayoutId = R.layout.select_list_items_ee_56;
                    }
                }
                view = this.Inflater.inflate(selectListLayoutId, null);
            }

            mGalPicture = (ImageView) view.findViewById(R.id.list_picture);
            if (mGalPicture != null && Email.VEGA_GUI_FOR_EF56SKL) {
                mGalPicture.setVisibility(View.VISIBLE);
                mGalPicture.setFocusable(true);
                // The picture field is used as a URI string. Under the circle-bitmap flag it is
                // loaded and cropped; otherwise the ImageView loads the URI itself.
                String strUri = addresses.get(position).picture;

                if (strUri != null) {
                    if (Email.VEGA_CIRCLE_BITMAP) {
                        mGalPicture.setImageBitmap(UiUtilities.getCircleBitmap(UiUtilities
                                .getImageBitmap(strUri)));
                    } else {
                        mGalPicture.setImageURI(Uri.parse(strUri));
                    }
                }

                // Tapping the picture opens the quick contact card for this row in mode 111, using
                // the ListView's bounds as the anchor; in other modes the tap does nothing.
                mGalPicture.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (mSearchMode == 111) {
                            showQuickContact(mContext, findViewById(android.R.id.list), position);
                        }
                    }
                });

                if (Email.VEGA_CIRCLE_BITMAP) {
                    // While the picture is pressed, its colour saturation is raised to 1.9; on
                    // release the filter is replaced with a transparent one. Returning false keeps
                    // the click listener above working.
                    mGalPicture.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            ImageView view = (ImageView) v;

                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                ColorMatrix cm = new ColorMatrix();
                                cm.setSaturation(1.9f);
                                ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);
                                view.setColorFilter(cf);
                            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                view.setColorFilter(0, PorterDuff.Mode.SRC_OVER);
                            }
                            return false;
                        }
                    });
                }
            }

            final EmailListAndSelect entry = addresses.get(position);
            if (entry != null) {
                TextView emailName = (TextView) view.findViewById(R.id.email_name);
                TextView emailAddress = (TextView) view.findViewById(R.id.email_address);
                final CheckBox sentBox = (CheckBox) view
                        .findViewById(R.id.email_send_checkbox);

                // Without a display name the row shows the text before the first "@" of the
                // address as its name, with the full address underneath.
                if (addresses.get(position).name != null) {
                    emailName.setText(addresses.get(position).name);
                    emailAddress.setText(addresses.get(position).address);
                } else {
                    emailName.setText(addresses.get(position).address.split("@")[0]);
                    emailAddress.setText(addresses.get(position).address);
                }

                final int pos = position;

                sentBox.setButtonDrawable(R.drawable.select_send_box);
                // Initial check from the ListView's own state; it is overwritten a few lines below
                // by the row's select flag.
                sentBox.setChecked(((ListView) parent).isItemChecked(position));

                // Two interaction models. With multi-check the checkbox ignores taps but can take
                // focus, and Enter toggles it through setChecked. Otherwise a checkbox tap toggles
                // through setArrageSeletedItems, and a touch filter decides which row touches
                // reach the ListView.
                if (Email.VEGA_FUNCTION_MULTI_CHECK) {
                    sentBox.setClickable(false);
                    sentBox.setFocusable(true);

                    sentBox.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            // Enter or the rear-touch Enter key: key-down only shows the pressed
                            // state, and key-up flips the row's check and asks the listener to
                            // refresh. Both are consumed; other keys fall through to default
                            // handling.
                            if (keyCode == KeyEvent.KEYCODE_ENTER
                                    || keyCode == Email.KEYCODE_REAR_TOUCH_ENTER) {
                                if (event.getAction() == KeyEvent.ACTION_UP) {
                                    final int focusPos = position;
                                    setChecked(focusPos, !getCheckedState(v, focusPos), true);
                                    if (mListener != null) {
                                        mListener.updateSelectViews();
                                    }
                                } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                    v.setPressed(true);
                                }
                                return true;
                            } else {
                                return false;
                            }
                        }
                    });

                    view.setBackground(null);
                } else {
                    sentBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setArrageSeletedItems(pos);
                        }
                    });
                    sentBox.setFocusable(false);

                    // Returning true consumes the touch, so the ListView never turns it into a row
                    // click. In mode 111, touchscreen events pass through, so the row click in
                    // onListItemClick toggles the check. In other modes only touches inside the
                    // checkbox's hit rectangle pass; a touch on the name text is consumed.
                    view.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            boolean enableTouch = false;
                            Rect rect = new Rect();
                            if (mSearchMode == 111) {
                                if (event.isTouchEvent()) {
                                    return enableTouch;
                                }
                            } else {
                                sentBox.getHitRect(rect);
                                if (rect.contains((int) event.getX(), (int) event.getY())) {
                                    return enableTouch;
                                }
                            }
                            return true;
                        }
                    });
                }

                if (!Email.VEGA_GUI_FOR_EF56SKL && mSearchMode == 111) {
                    view.setBackgroundResource(R.drawable.listitem_backgroud_ee);
                    // The listener consumes nothing (it returns false), so a long press still
                    // reaches the ListView's item long-click handler and opens the context dialog.
                    view.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return false;
                        }
                    });
                }

                // The row's select flag wins: both the checkbox and the ListView's item check
                // state are set from it, whatever the recycled view showed before.
                sentBox.setChecked(addresses.get(position).select);

                getListView().setItemChecked(position, addresses.get(position).select);

            }
            return view;
        }

        /**
         * Reads the model flag for the position; the view argument is not used.
         */
        @Override
        public boolean getCheckedState(View view, int position) {
            return addresses.get(position).select;
        }

        @Override
        public void setChecked(int position, boolean checked, boolean isKey) {
            boolean preSelect = (emailList.get(position)).select;

            if (preSelect != checked) {
                emailList.get(position).select = checked;
                mListCheckArray[position] = checked;
                if (emailList.get(position).select) {
                    mSelectCount++;
                } else {
                    mSelectCount--;
                }
                mAdressAdapter.notifyDataSetChanged();
                getListView().setItemChecked(position, checked);

                mOkayButton.setEnabled(mSelectCount > 0);
            }
        }

        @Override
        public int getSelectedCount() {
            return mSelectCount;
        }

        @Override
        public void updateSelectedAll(boolean checked) {
            // Each row goes through setChecked so the counter and the check array stay consistent;
            // afterwards the Okay button is set to the target state directly.
            for (int i = 0; i < getCount(); i++) {
                setChecked(i, checked, true);
            }

            mOkayButton.setEnabled(checked);
        }
    };

    /**
     * The request code equals the search mode, so the caller's onActivityResult can tell which
     * kind of list produced the result.
     */
    public static void actionEmailList(Activity context, int action) {
        Intent intent = new Intent(context, EmailListSelectActivity.class);
        intent.putExtra("SEARCHMODE", action);
        context.startActivityForResult(intent, action);
    }

    /**
     * Also passes the initial keyword and the account. Mode 111 needs the account, because the
     * directory loader reads its address and GAL search range.
     */
    public static void actionEmailList(Activity context, int action, String search,
            Account account) {
        Intent intent = new Intent(context, EmailListSelectActivity.class);
        intent.putExtra("SEARCH", search);
        intent.putExtra("SEARCHMODE", action);
        intent.putExtra("SEARCHACCOUNT", account);
        context.startActivityForResult(intent, action);
    }

    /**
     * Passes no keyword. In the search-view layout of mode 111, nothing loads until the user
     * submits a query.
     */
    public static void actionEmailListSearch(Activity context, int action, Account account) {
        Intent intent = new Intent(context, EmailListSelectActivity.class);
        intent.putExtra("SEARCHMODE", action);
        intent.putExtra("SEARCHACCOUNT", account);
        context.startActivityForResult(intent, action);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView, so the inflated views
        // pick it up.
        setTheme(EmailSky.getSKYTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_list_select);
        getActionBar().setDisplayOptions(
                ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
                        | ActionBar.DISPLAY_SHOW_TITLE);
        mOkayButton = (Button) findViewById(R.id.add_conversations_done);
        mCancelButton = (Button) findViewById(R.id.add_conversations_cancel);
        mMoreButton = (Button) findViewById(R.id.add_conversations_more);

        mOkayButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
        mMoreButton.setOnClickListener(this);

        // Okay stays disabled until a toggle makes mSelectCount positive or restored state enables
        // it.
        mOkayButton.setEnabled(false);

        // getDisplayLanguage names the language in the default locale, so the 14sp text size
        // applies when that name is exactly "English".
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getDisplayLanguage();
        if (language.equals("English")) {
            setConfirmationButtonSize(14);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishing without setResult returns RESULT_CANCELED, so the caller gets no
                // addresses.
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (Email.VEGA_FUNCTION_LOCAL_VOICE) {
            LocalVoiceController.getInstance().register(null, this);
        }

        final ListView listView = getListView();
        if (Email.VEGA_FUNCTION_MULTI_CHECK) {
            listView.setItemsCanFocus(true);
        } else {
            listView.setItemsCanFocus(false);
        }
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setDivider(getResources().getDrawable(R.drawable.divider));
        listView.setDividerHeight(getResources().getDimensionPixelSize(
                R.dimen.email_select_list_margin));

        // Keeps a keyword that was restored or submitted earlier, and falls back to the intent
        // extra only when none is set.
        if (searchKeyword == null) {
            searchKeyword = getIntent().getStringExtra("SEARCH");
        }
        mAccount = getIntent().getParcelableExtra("SEARCHACCOUNT");
        mSearchMode = getIntent().getIntExtra("SEARCHMODE", -1);

        int titleResid = R.string.add_attachment_action;
        if (mSearchMode == 111) {
            titleResid = R.string.add_associate;
        }
        getActionBar().setTitle(titleResid);

        mActionBar = this.getActionBar();

        // One-time setup of the custom action bar search view for mode 111; the mSearchView null
        // check keeps later resumes from rebuilding it.
        if (Email.VEGA_GUI_FOR_EF56SKL && mSearchMode == 111
                && mSearchView == null) {
            setTheme(EmailSky.getSKYThemeSearchView());
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
                    | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME);
            mActionBar.setCustomView(Email.VEGA_MULTI_CHECK_POPUP_LIST ? R.layout.user_action_bar_view_ee56_select_popup
                    : R.layout.user_action_bar_view_ee56_select);
            mActionBar.setIcon(getResources().getDrawable(R.drawable.ic_action_bar_back));

            final ViewGroup actionBarView = (ViewGroup) mActionBar.getCustomView();
            actionBarView.setVisibility(View.VISIBLE);
            mSearchView = (SearchView) UiUtilities.getView(actionBarView, R.id.searchview_ee_56);

            mSearchView.setSubmitButtonEnabled(false);
            mSearchView.onActionViewExpanded();
            mSearchView.setFocusable(true);
            mSearchView.setFocusableInTouchMode(true);
            mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Hides the soft keyboard when the query field loses focus, if an input method
                    // is active.
                    if (!hasFocus) {
                        InputMethodManager imm = (InputMethodManager) getApplicationContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null && imm.isActive()) {
                            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                        }
                    }

                }
            });

            if (Email.VEGA_SEARCH_HISTORY) {
                SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

                if (searchManager != null && mSearchView != null) {

                    SearchableInfo info = searchManager.getSearchableInfo(this.getComponentName());
                    mSearchView.setSearchableInfo(info);
                    mSearchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
                        @Override
                        public boolean onSuggestionSelect(int position) {
                            // Selecting a suggestion, for example with keys, is handled exactly
                            // like clicking it.
                            return onSuggestionClick(position);
                        }

                        @Override
                        public boolean onSuggestionClick(int position) {
                            final Cursor cursor = mSearchView.getSuggestionsAdapter().getCursor();
                            // The suggestion cursor may be missing or shorter than the position;
                            // in that case the event is only logged, but it is still reported as
                            // handled.
                            boolean hasRow = cursor != null && cursor.moveToPosition(position);

                            if (!hasRow) {
                                LogUtils.d(EmailListSelectActivity.class.getSimpleName(),
                                        "onSuggestionClick: Couldn't get a search query");
                            } else {
                                String currentQuery = mSearchView.getQuery().toString();
                                String suggestion_query = cursor.getString(cursor
                                        .getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY));

                                // When the typed text is not a prefix of the suggestion, the typed
                                // text is cut back to before its last space, and the first
                                // occurrence of that remainder is removed from the suggestion. For
                                // example, typed "ab cd" with suggestion "xab yz": the remainder
                                // is "ab", found at index 1, and the query becomes "x yz". With no
                                // space in the typed text, the suggestion is used unchanged.
                                if (!TextUtils.isEmpty(currentQuery)
                                        && suggestion_query.indexOf(currentQuery) != 0) {
                                    int last = currentQuery.lastIndexOf(" ");
                                    if (last > -1) {
                                        currentQuery = currentQuery.substring(0, last);
                                    }

                                    if (last > -1 && !TextUtils.isEmpty(suggestion_query)
                                            && suggestion_query.contains(currentQuery)
                                            && (currentQuery.length() < suggestion_query.length())) {
                                        int index = suggestion_query.indexOf(currentQuery);
                                        suggestion_query = suggestion_query.substring(0, index)
                                                + suggestion_query.substring(index
                                                        + currentQuery.length());
                                    }
                                }
                                // The query is shown without letting SearchView submit it, then
                                // submitted directly so the directory load starts.
                                mSearchView.setQuery(suggestion_query, false);
                                onSearchSubmit(suggestion_query);
                            }
                            return true;
                        }

                    });
                    // Only reached when the search manager is available and the search history
                    // flag is set.
                    mSearchView.setIconifiedByDefault(true);
                }
            }

        }

        // The existing adapter is reused when it still covers emailList, as after a restore with
        // loading done or after a plain pause. In that case rows, checks and paging are kept
        // instead of cleared.
        if (mAdressAdapter != null
                && (emailList == null || mAdressAdapter.getCount() == emailList.size())) {
            setListAdapter(mAdressAdapter);
            if (mSearchMode == 111) {
                getListView().setOnItemLongClickListener(this);

                mMoreButton.setVisibility(View.VISIBLE);
                // More stays disabled when every backed-up row already fits within one page.
                if (backUpEmailList.size() <= mRetryCount) {
                    mMoreButton.setEnabled(false);
                }
            }

            // In the reuse path a listener is created only if none exists yet, so repeated resumes
            // do not stack listeners.
            if (Email.VEGA_FUNCTION_MULTI_CHECK && mListener == null) {
                mListener = new MultiCheckListener(this, getListView(),
                        (MultiCheckBehavior) getListAdapter());
                getListView().setOnTouchListener(mListener);
                getListView().setOnScrollListener(mListener);
            }

            // mSelectCount is not saved, so it is rebuilt here by counting flagged rows; for
            // example, three restored rows with two flags set give 2.
            mSelectCount = 0;
            for (EmailListAndSelect el : emailList) {
                if (el.select) {
                    mSelectCount++;
                }
            }

        } else {
            if (mSearchMode == 111) {
                if (Email.VEGA_CIRCLE_BITMAP) {
                    selectListLayoutId = R.layout.select_list_items_ten;
                } else {
                    selectListLayoutId = R.layout.select_list_items_ee_56;
                }
            }

            // A fresh adapter over emailList. The lists, check array and page size are then
            // cleared so the next load starts from nothing.
            mAdressAdapter = new AddressAdapter(this, selectListLayoutId, emailList);
            setListAdapter(mAdressAdapter);

            if (Email.VEGA_FUNCTION_MULTI_CHECK) {
                mListener = new MultiCheckListener(this, getListView(),
                        (MultiCheckBehavior) getListAdapter());
                getListView().setOnTouchListener(mListener);
                getListView().setOnScrollListener(mListener);
            }

            mRetryCount = 0;
            mListCheckArray = null;
            if (emailList != null) {
                emailList.clear();
            }

            if (backUpEmailList != null) {
                backUpEmailList.clear();
            }
        }

        mLoaderManager = getLoaderManager();
        int id;
        // Starts the load for the current mode. 112 reads the address cache with loader 101 and
        // has no paging. 111 queries the directory with loader 102, either right away or, in the
        // search-view layout, once a query is submitted.
        switch (mSearchMode) {
            case 112:
                id = 101;
                mLoaderManager.initLoader(id, null, new CursorLoaderCallback());
                mMoreButton.setVisibility(View.GONE);
                break;
            case 111:
                if (Email.VEGA_GUI_FOR_EF56SKL) {
                    mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                        @Override
                        public boolean onQueryTextSubmit(String query) {
                            onSearchSubmit(query);

                            // With search history enabled, each submitted query is also stored in
                            // the recent suggestions provider so it appears as a later suggestion.
                            if (Email.VEGA_SEARCH_HISTORY) {
                                String SUGGESTION_AUTHORITY = getString(R.string.recent_suggestions_authority);
                                SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
                                        EmailListSelectActivity.this, SUGGESTION_AUTHORITY,
                                        android.content.SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
                                suggestions.saveRecentQuery(query, null);

                            }

                            return true;
                        }

                        @Override
                        public boolean onQueryTextChange(String newText) {
                            // Returning false leaves text changes to SearchView's default
                            // handling; no load is started while typing.
                            return false;
                        }

                    });
                } else {
                    // Page size must be set before loader 102 is created, because the parse job
                    // uses it to decide how many rows go into the first page.
                    mRetryCount = mAccount.getGalSearchRange();
                    id = 102;
                    mLoaderManager.initLoader(id, null, new CursorLoaderCallback());

                    getListView().setOnItemLongClickListener(this);

                    mMoreButton.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Undoes the registration made in onResume, so the controller holds this activity only
        // while it is in the foreground.
        if (Email.VEGA_FUNCTION_LOCAL_VOICE) {
            LocalVoiceController.getInstance().unRegister();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        mRetryCount = savedInstanceState.getInt("com.android.email.emailselect.retry", 0);
        mListCheckArray = savedInstanceState
                .getBooleanArray("com.android.email.emailselect.checks");

        emailList = savedInstanceState.getParcelableArrayList("email_list");
        backUpEmailList = savedInstanceState.getParcelableArrayList("backup_email_list");
        searchKeyword = savedInstanceState.getString("SEARCH");

        // The intent extra is read here because mSearchMode is not set until onResume; the layout
        // must match mode 111 before the adapter is built.
        if (getIntent().getIntExtra("SEARCHMODE", -1) == 111) {
            if (Email.VEGA_CIRCLE_BITMAP) {
                selectListLayoutId = R.layout.select_list_items_ten;
            } else {
                selectListLayoutId = R.layout.select_list_items_ee_56;
            }
        }

        mAdressAdapter = new AddressAdapter(this, selectListLayoutId, emailList);

        // Each default is used when the key is absent. Okay, Cancel and More default to enabled,
        // and loading defaults to not done.
        mOkayButton.setEnabled(savedInstanceState.getBoolean("state_gal_btn_done", true));
        mCancelButton.setEnabled(savedInstanceState.getBoolean("state_gal_btn_cancel", true));
        mMoreButton.setEnabled(savedInstanceState.getBoolean("state_gal_btn_more", true));
        mLoadingDone = savedInstanceState.getBoolean("state_loading_done", false);
        // A list restored before loading finished is incomplete; drop it so it is reloaded
        if (!mLoadingDone && mAdressAdapter != null) {
            // ArrayAdapter.clear empties the list the adapter wraps, which is emailList itself, so
            // the restored rows are dropped too.
            mAdressAdapter.clear();
            mAdressAdapter = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt("com.android.email.emailselect.retry", mRetryCount);
        savedInstanceState.putBooleanArray("com.android.email.emailselect.checks",
                mListCheckArray);
        savedInstanceState.putParcelableArrayList("email_list", emailList);
        savedInstanceState.putParcelableArrayList("backup_email_list", backUpEmailList);
        savedInstanceState.putString("SEARCH", searchKeyword);

        savedInstanceState.putBoolean("state_gal_btn_more", mMoreButton.isEnabled());
        savedInstanceState.putBoolean("state_gal_btn_done", mOkayButton.isEnabled());
        savedInstanceState.putBoolean("state_gal_btn_cancel", mCancelButton.isEnabled());
        savedInstanceState.putBoolean("state_loading_done", mLoadingDone);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles a standard context menu for the row at the menu's adapter position. Add-contact
     * opens the contacts insert screen pre-filled from the row, and details opens the detail
     * dialog.
     */
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        switch (item.getItemId()) {
            case R.id.add_contact_lable:
                Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                intent.putExtra(ContactsContract.Intents.Insert.NAME,
                        emailList.get(adapterContextMenuInfo.position).name);
                intent.putExtra(ContactsContract.Intents.Insert.COMPANY,
                        emailList.get(adapterContextMenuInfo.position).company);
                intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE,
                        emailList.get(adapterContextMenuInfo.position).title);
                intent.putExtra(ContactsContract.Intents.Insert.PHONE,
                        emailList.get(adapterContextMenuInfo.position).mobileNumeberString); // mobilePhone
                intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
                intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE,
                        emailList.get(adapterContextMenuInfo.position).officePhone); // workPhone
                intent.putExtra(ContactsContract.Intents.Insert.EMAIL,
                        emailList.get(adapterContextMenuInfo.position).address);

                // The photo URI is loaded and re-encoded as JPEG bytes. When that fails or no
                // picture is set, the insert intent is sent without a photo row.
                byte[] photoData = getImageByteArray(emailList.get(adapterContextMenuInfo.position).picture);
                if (photoData != null) {
                    ArrayList<ContentValues> contactData = new ArrayList<ContentValues>();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(android.provider.ContactsContract.Data.MIMETYPE,
                            android.provider.ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
                    contentValues.put(android.provider.ContactsContract.CommonDataKinds.Photo.PHOTO,
                            photoData);
                    contactData.add(contentValues);
                    intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA,
                            contactData);
                }

                startActivity(intent);
                break;
            case R.id.details:

                GalDetailInfoDialog mInfoDialog = new GalDetailInfoDialog(this);
                mInfoDialog.init(emailList.get(adapterContextMenuInfo.position).name, emailList
                        .get(adapterContextMenuInfo.position).company,
                        emailList.get(adapterContextMenuInfo.position).title,
                        emailList.get(adapterContextMenuInfo.position).officePhone, // workPhone
                        emailList.get(adapterContextMenuInfo.position).mobileNumeberString, // mobilePhone
                        emailList.get(adapterContextMenuInfo.position).address,
                        emailList.get(adapterContextMenuInfo.position).picture);
                mInfoDialog.show();

                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Builds the managed dialogs. Progress: cancelling it finishes the activity. Context: a titled
     * menu for one row. Detail: the row's fields. An id not matched here, or a position of -1,
     * falls back to the superclass.
     */
    protected Dialog onCreateDialog(int id, final Bundle args) {
        Dialog dialog;

        switch (id) {
            case DEF_DIALOG_INDEX_PROGRESS:
                // An already visible progress dialog is dismissed before a new one replaces the
                // field, so the old one is not left on screen.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                mProgressDialog = new EmailCommonDialog(this, 7);
                mProgressDialog.setSoundEffectOnShowEnabled(false);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.setTitle(R.string.progress_dialog_title);
                mProgressDialog.setMessage(getString(R.string.beingLoaded));
                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
                return mProgressDialog;
            case DEF_DIALOG_INDEX_CONTEXT:
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                // The position travels in the args bundle under "list_position", as set by
                // onItemLongClick.
                final int position = args.getInt("list_position");
                if (position != -1) {
                    EmailListAndSelect item = mAdressAdapter.addresses.get(position);
                    mDialog = new EmailCommonDialog(this, 2);
                    mDialog.setSoundEffectOnShowEnabled(false);
                    // Without a name, the title is the text before the first "@". If the address
                    // is missing, split throws and the generic title string is used instead.
                    if (TextUtils.isEmpty(item.name)) {
                        try {
                            String[] strSplite = emailList.get(position).address.split("@");
                            mDialog.setTitle(strSplite[0]);
                        } catch (Exception e) {
                            mDialog.setTitle(getString(R.string.email_list_select_activity_01fb));
                        }
                    } else {
                        mDialog.setTitle(item.name);
                    }
                    mDialog.setMenu(
                            R.menu.context_menu,
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int which) {
                                    dialog.dismiss();
                                    // The dialog is dismissed first, and the chosen menu id is
                                    // then read from the dialog rather than from the which index.
                                    switch (((EmailCommonDialog) dialog).getSelectedMenuId()) {
                                        case R.id.add_contact_lable:
                                            Intent intent = new Intent(Intent.ACTION_INSERT,
                                                    ContactsContract.Contacts.CONTENT_URI);
                                            intent.putExtra(ContactsContract.Intents.Insert.NAME,
                                                    emailList.get(position).name);
                                            intent.putExtra(ContactsContract.Intents.Insert.COMPANY,
                                                    emailList.get(position).company);
                                            intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE,
                                                    emailList.get(position).title);
                                            intent.putExtra(ContactsContract.Intents.Insert.PHONE,
                                                    emailList.get(position).mobileNumeberString); // mobilePhone
                                            intent.putExtra(
                                                    ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE,
                                                    ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
                                            intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE,
                                                    emailList.get(position).officePhone); // workPhone
                                            intent.putExtra(ContactsContract.Intents.Insert.EMAIL,
                                                    emailList.get(position).address);
                                            byte[] photoData = getImageByteArray(emailList
                                                    .get(position).picture);
                                            if (photoData != null) {
                                                ArrayList<ContentValues> contactData = new ArrayList<ContentValues>();
                                                ContentValues contentValues = new ContentValues();
                                                contentValues
                                                        .put(android.provider.ContactsContract.Data.MIMETYPE,
                                                                android.provider.ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
                                                contentValues
                                                        .put(android.provider.ContactsContract.CommonDataKinds.Photo.PHOTO,
                                                                photoData);
                                                contactData.add(contentValues);
                                                intent.putParcelableArrayListExtra(
                                                        ContactsContract.Intents.Insert.DATA, contactData);
                                            }
                                            startActivity(intent);
                                            break;
                                        case R.id.details:
                                            // Managed dialogs are cached per id, so removing the
                                            // detail dialog first makes onCreateDialog build it
                                            // again for this position.
                                            removeDialog(DEF_DIALOG_INDEX_DETAIL);
                                            showDialog(DEF_DIALOG_INDEX_DETAIL, args);
                                            break;
                                        default:
                                            break;
                                    }

                                }
                            });
                    return mDialog;
                }
                break;
            case DEF_DIALOG_INDEX_DETAIL:
                final int listPosition = args.getInt("list_position");
                if (listPosition != -1) {
                    GalDetailInfoDialog detailDialog = new GalDetailInfoDialog(this);
                    String name;
                    // The same name fallback as the context dialog title: the address text before
                    // "@", or the generic string when the address is missing.
                    if (TextUtils.isEmpty(emailList.get(listPosition).name)) {
                        try {
                            String[] strSplite = emailList.get(listPosition).address.split("@");
                            name = strSplite[0];
                        } catch (Exception e) {
                            name = getString(R.string.email_list_select_activity_01fb);
                        }
                    } else {
                        name = emailList.get(listPosition).name;
                    }

                    detailDialog.init(name, emailList.get(listPosition).company,
                            emailList.get(listPosition).title,
                            emailList.get(listPosition).officePhone, // workPhone
                            emailList.get(listPosition).mobileNumeberString, // mobilePhone
                            emailList.get(listPosition).address, emailList.get(listPosition).picture);

                    return detailDialog;
                }
                break;
            default:
                break;
        }
        dialog = super.onCreateDialog(id, args);
        return dialog;
    }

    /**
     * Callbacks shared by loaders 101 and 102. onCreateLoader shows the progress dialog and builds
     * the loader. onLoadFinished queues the parsing job, which reports through mHandler and
     * destroys the loader afterwards so that a later initLoader runs a fresh query.
     */
    private class CursorLoaderCallback implements LoaderManager.LoaderCallbacks<Cursor> {
        /**
         * Id of the loader most recently created or finished; the parse jobs read it later to
         * destroy the right loader.
         */
        private int mCursorLoaderCallbakId = 101;

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            mCursorLoaderCallbakId = id;
            ThrottlingCursorLoader loader = null;
            if (101 == mCursorLoaderCallbakId) {
                showDialog(DEF_DIALOG_INDEX_PROGRESS);
                loader = new RecentAddressCursorLoader(EmailListSelectActivity.this);
            } else if (102 == mCursorLoaderCallbakId) {
                showDialog(DEF_DIALOG_INDEX_PROGRESS);
                // A new directory load starts paging again from the first page.
                mBeginRetryCount = 0;
                mEndRetryCount = 0;
                // For the keyword "kim" the path becomes ".../contacts/filter/kim", with the
                // account address and limit=100 as query parameters, so the provider returns at
                // most 100 rows.
                final Uri GAL_URI = GAL_FILTER_URI.buildUpon()
                        .appendQueryParameter("account_name", mAccount.getEmailAddress())
                        .appendQueryParameter("limit", "100").appendPath(searchKeyword)
                        .build();
                loader = new GalFilterCursorLoader(EmailListSelectActivity.this, GAL_URI);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, final Cursor cursor) {
            // The progress dialog is removed as soon as the cursor arrives; the handler removes it
            // again after parsing, which is harmless.
            removeDialog(DEF_DIALOG_INDEX_PROGRESS);
            mCursorLoaderCallbakId = loader.getId();

            if (101 == mCursorLoaderCallbakId) {
                // An empty or closed cursor reports message 2 (not found) right away and destroys
                // the loader without queuing a parse job.
                if (cursor == null || cursor.isClosed() || cursor.getCount() == 0) {
                    mHandler.sendEmptyMessage(2);
                    mLoaderManager.destroyLoader(mCursorLoaderCallbakId);
                    return;
                }
                // Parsing runs in a queued EmailAsyncTask job. It rebuilds emailList from scratch,
                // and message 1 then redraws the list.
                EmailAsyncTask.runAsyncSerial(new Runnable() {
                    public void run() {
                        mSelectCount = 0;
                        emailList.clear();
                        final ArrayList<String> sameAddress = new ArrayList<String>();
                        try {
                            // Column 0 is parsed in one of three shapes. Text containing \001 is
                            // split on \001, and each part is cut at its first \002. Text without
                            // ",", "<" or ">" is one address. Anything else is split on commas,
                            // with any <...> part used as the address.
                            if (cursor.moveToFirst()) {
                                do {
                                    String toList = cursor.getString(0);
                                    if (toList == null || toList.equals("")) {
                                        continue;
                                    }
                                    if (toList.contains("\001")) {
                                        String[] list = toList.split("\001");
                                        if (list == null || list.length == 0) {
                                            continue;
                                        }
                                        for (String add : list) {
                                            String address = add.split("\002")[0];
                                            if (address == null || address.length() == 0) {
                                                continue;
                                            }
                                            // sameAddress keeps the first occurrence only, so an
                                            // address found in several rows is listed once.
                                            if (sameAddress.contains(address)) {
                                                continue;
                                            }
                                            EmailListAndSelect addAlist = new EmailListAndSelect();
                                            addAlist.address = address;
                                            // Check states are restored by list index from
                                            // mListCheckArray; a row beyond the array's length
                                            // starts unchecked.
                                            if (mListCheckArray != null
                                                    && emailList.size() < mListCheckArray.length) {
                                                addAlist.select = mListCheckArray[emailList.size()];
                                                if (addAlist.select) {
                                                    mSelectCount++;
                                                }
                                            } else {
                                                addAlist.select = false;
                                            }
                                            emailList.add(addAlist);
                                            sameAddress.add(address);

                                        }
                                    } else if (!toList.contains(",") && !toList.contains("<")
                                            && !toList.contains(">")) {
                                        if (sameAddress.contains(toList)) {
                                            continue;
                                        }
                                        EmailListAndSelect addAlist = new EmailListAndSelect();
                                        addAlist.address = toList;
                                        if (mListCheckArray != null
                                                && emailList.size() < mListCheckArray.length) {
                                            addAlist.select = mListCheckArray[emailList.size()];
                                            if (addAlist.select) {
                                                mSelectCount++;
                                            }
                                        } else {
                                            addAlist.select = false;
                                        }
                                        emailList.add(addAlist);
                                        sameAddress.add(toList);
                                    } else {
                                        String[] toLists;
                                        if (toList.contains(",")) {
                                            toLists = toList.split(",");
                                            if (toLists == null || toLists.length == 0) {
                                                continue;
                                            }
                                        } else {
                                            toLists = new String[] {
                                                toList.toString()
                                            };

                                        }
                                        for (String add : toLists) {
                                            // For the entry "Name <x>" the text after "<" is taken
                                            // and ">" removed, giving "x". Entries without "<" are
                                            // used as they are, then trimmed and skipped when
                                            // empty.
                                            String address = add.contains("<") ? add
                                                    .split("<")[1].replace(">", "") : add;
                                            address = address.trim();
                                            if (address == null || address.length() == 0) {
                                                continue;
                                            }
                                            if (sameAddress.contains(address)) {
                                                continue;
                                            }
                                            final EmailListAndSelect addAlist = new EmailListAndSelect();
                                            addAlist.address = address;
                                            if (mListCheckArray != null
                                                    && emailList.size() < mListCheckArray.length) {
                                                addAlist.select = mListCheckArray[emailList.size()];
                                                if (addAlist.select) {
                                                    mSelectCount++;
                                                }
                                            } else {
                                                addAlist.select = false;
                                            }
                                            emailList.add(addAlist);
                                            sameAddress.add(address);
                                        }
                                    }
                                } while (cursor.moveToNext());
                                // The array is sized to the parsed list only when none exists yet;
                                // a restored array is kept at its old length.
                                if (mListCheckArray == null) {
                                    mListCheckArray = new boolean[emailList.size()];
                                }

                                sameAddress.clear();
                                mHandler.sendEmptyMessage(1);
                            } else {
                                mHandler.sendEmptyMessage(2);
                            }
                        } catch (Exception e) {
                            mHandler.sendEmptyMessage(2);
                        } finally {
                            // Posted to mHandler so the loader is destroyed on the main thread
                            // after parsing ends, whether it succeeded or not.
                            mHandler.post(new Runnable() {
                                public void run() {
                                    mLoaderManager.destroyLoader(mCursorLoaderCallbakId);
                                }
                            });
                        }
                    }
                });
            } else if (102 == mCursorLoaderCallbakId) {
                // An empty directory result sends message 4. The loader is destroyed only under
                // the search-view flag; otherwise it stays registered.
                if (cursor == null || cursor.isClosed() || cursor.getCount() == 0) {
                    mHandler.sendEmptyMessage(4);
                    if (Email.VEGA_GUI_FOR_EF56SKL) {
                        mLoaderManager.destroyLoader(mCursorLoaderCallbakId);
                    }
                    return;
                }
                EmailAsyncTask.runAsyncSerial(new Runnable() {
                    public void run() {
                        // count is the index of the row within the parsed results and matches
                        // positions in backUpEmailList and mListCheckArray.
                        int count = 0;
                        mSelectCount = 0;
                        emailList.clear();
                        backUpEmailList.clear();
                        try {
                            if (cursor.moveToFirst()) {
                                do {
                                    // Each cell is URI-decoded, then read as a packed string of
                                    // named fields.
                                    final String value = Uri.decode(cursor.getString(0));

                                    final PackedString.Builder ps = new PackedString.Builder(value);

                                    // entries without an e-mail address are skipped
                                    if (TextUtils.isEmpty(ps.get("emailAddress"))) {
                                        continue;
                                    }
                                    final EmailListAndSelect mAddAlist = new EmailListAndSelect();

                                    mAddAlist.name = ps.get("displayName");
                                    mAddAlist.address = ps.get("emailAddress");
                                    mAddAlist.phonNumeber = ps.get("homePhone");
                                    mAddAlist.company = ps.get("company");
                                    mAddAlist.mobileNumeberString = ps.get("mobilePhone");
                                    mAddAlist.office = ps.get("office");
                                    mAddAlist.title = ps.get("title");
                                    mAddAlist.officePhone = ps.get("workPhone");
                                    mAddAlist.picture = ps.get("picture");
                                    mAddAlist.select = false;

                                    // Only the first mRetryCount rows go into the shown list, and
                                    // only they take restored check states. For example, with a
                                    // page size of 10 and 25 rows, rows 0-9 are shown and all 25
                                    // are backed up.
                                    if (count < mRetryCount) {
                                        if (mListCheckArray != null
                                                && count < mListCheckArray.length) {
                                            mAddAlist.select = mListCheckArray[count];
                                            if (mAddAlist.select) {
                                                mSelectCount++;
                                            }
                                        }
                                        emailList.add(mAddAlist);
                                    }
                                    // The backup list holds the same row objects as the first
                                    // page, so a check on a shown row is also seen in the backup.
                                    backUpEmailList.add(mAddAlist);
                                    count++;
                                } while (cursor.moveToNext());

                                // Any parsed row sends message 3, which sets up the More button.
                                // Zero usable rows, for instance when none has an e-mail address,
                                // send message 4.
                                if (backUpEmailList != null && backUpEmailList.size() != 0) {
                                    if (mListCheckArray == null) {
                                        mListCheckArray = new boolean[backUpEmailList.size()];
                                    }
                                    mHandler.sendEmptyMessage(3);
                                } else {
                                    mHandler.sendEmptyMessage(4);
                                }
                            } else {
                                mHandler.sendEmptyMessage(4);
                            }
                        } catch (Exception e) {
                            mHandler.sendEmptyMessage(4);
                        } finally {
                            // Destroyed only under the search-view flag, matching the empty-cursor
                            // path; onSearchSubmit also destroys loader 102 before each new query.
                            if (Email.VEGA_GUI_FOR_EF56SKL) {
                                mHandler.post(new Runnable() {
                                    public void run() {
                                        mLoaderManager.destroyLoader(mCursorLoaderCallbakId);
                                    }
                                });
                            }
                        }
                    }
                });
            }

            // Runs on the main thread as soon as the parse job is queued, and lets the multi-check
            // listener refresh its selection views.
            if (mListener != null) {
                mListener.updateSelectViews();
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            removeDialog(DEF_DIALOG_INDEX_PROGRESS);
        }

    };

    /**
     * Opens the contacts quick-contact screen for a row, passing the row's fields as extras. The
     * anchor rectangle is the view's on-screen bounds scaled by the application scale and rounded.
     * For example, x = 100 at scale 1.5 gives 150.5, truncated to 150. A missing handler activity
     * is only logged.
     */
    public void showQuickContact(Context context, View v, int position) {
        float scale = context.getResources().getCompatibilityInfo().applicationScale;
        final int[] pos = new int[2];
        v.getLocationOnScreen(pos);

        final Rect rect = new Rect();
        rect.left = (int) ((pos[0] * scale) + 0.5f);
        rect.top = (int) ((pos[1] * scale) + 0.5f);
        rect.right = (int) (((pos[0] + v.getWidth()) * scale) + 0.5f);
        rect.bottom = (int) (((pos[1] + v.getHeight()) * scale) + 0.5f);

        Intent intent = new Intent("com.android.contacts.action.QUICK_CONTACT_MMS");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.setSourceBounds(rect);
        intent.putExtra("address", emailList.get(position).address);
        intent.putExtra("isEmailContact", true);
        intent.putExtra("mode", 3);
        intent.putExtra("exclude_mimes", (String[]) null);
        intent.putExtra("name", emailList.get(position).name);
        intent.putExtra("company", emailList.get(position).company);
        intent.putExtra("title", emailList.get(position).title);
        intent.putExtra("mobilePhoneNumeber", emailList.get(position).mobileNumeberString);
        intent.putExtra("officePhoneNumber", emailList.get(position).officePhone);
        intent.putExtra("emailAddress", emailList.get(position).address);
        intent.putExtra("picture", emailList.get(position).picture);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles a row from its checkbox. A row without an address cannot be checked and shows a
     * toast instead. Otherwise the flag, check array, counter, ListView state and Okay button are
     * updated together.
     */
    private void setArrageSeletedItems(int pos) {
        int position = pos;
        if (emailList.get(position).address == null) {
            if (LL.VEGA_SUPPORT_TOAST_THEHE) {
                UiUtilities.showToast(
                        EmailListSelectActivity.this.getApplicationContext(),
                        R.string.add_associate_cannot_select);
            } else {
                Toast.makeText(EmailListSelectActivity.this, R.string.add_associate_cannot_select,
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            emailList.get(position).select = !emailList.get(position).select;

            mListCheckArray[position] = emailList.get(position).select;
            if (emailList.get(position).select) {
                mSelectCount++;
            } else {
                mSelectCount--;
            }

            getListView().setItemChecked(position, emailList.get(position).select);

            mAdressAdapter.notifyDataSetChanged();

            mOkayButton.setEnabled(mSelectCount > 0);
        }
    }

    /**
     * Toggles a row on a list item click, with the same rule and updates as the checkbox path,
     * except the ListView check state is left to the ListView's own multiple-choice handling.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        if (emailList.get(position).address == null) {
            if (LL.VEGA_SUPPORT_TOAST_THEHE) {
                UiUtilities.showToast(
                        EmailListSelectActivity.this.getApplicationContext(),
                        R.string.add_associate_cannot_select);
            } else {
                Toast.makeText(EmailListSelectActivity.this, R.string.add_associate_cannot_select,
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            emailList.get(position).select = !emailList.get(position).select;

            mListCheckArray[position] = emailList.get(position).select;
            if (emailList.get(position).select) {
                mSelectCount++;
            } else {
                mSelectCount--;
            }

            mAdressAdapter.notifyDataSetChanged();

            mOkayButton.setEnabled(mSelectCount > 0);
        }
    }

    /**
     * Handles the three buttons. Okay returns the checked rows, or shows a tip when none is
     * checked. Cancel finishes without a result. More reveals the next page of directory rows.
     */
    public void onClick(View v) {
        int sid = v.getId();
        switch (sid) {
            case R.id.add_conversations_done:
                if (mSelectCount == 0) {
                    if (LL.VEGA_SUPPORT_TOAST_THEHE) {
                        UiUtilities.showToast(this.getApplicationContext(),
                                this.getString(R.string.add_associate_select_empty_tip));
                    } else {
                        Toast.makeText(this, this.getString(R.string.add_associate_select_empty_tip),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Both result strings end with a separator. For two checked rows named "N1"
                    // and unnamed, NAME is "N1, , " and ADDRESS lists the two addresses in the
                    // same order, each followed by ", ".
                    StringBuilder noString = new StringBuilder();
                    StringBuilder nameString = new StringBuilder();
                    for (EmailListAndSelect item : emailList) {
                        if (item.select) {
                            noString.append(item.address + ", ");
                            nameString.append((item.name != null ? item.name : "") + ", ");
                        }
                    }

                    Intent intent = new Intent();
                    intent.putExtra("ADDRESS", noString.toString());
                    intent.putExtra("NAME", nameString.toString());
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;

            case R.id.add_conversations_cancel:

                finish();

                break;

            case R.id.add_conversations_more:

                // The job runs after the progress dialog is shown; message 5 closes the dialog
                // once the page is added.
                showDialog(DEF_DIALOG_INDEX_PROGRESS);
                // Show the next page of results from the already loaded backup list
                EmailAsyncTask.runAsyncSerial(new Runnable() {
                    public void run() {
                        // With a page size of 10 and 25 backed-up rows: the first press moves the
                        // offsets to 10-20 and adds rows 10-19; the second press moves them to
                        // 20-30 and adds rows 20-24, because the loop skips indexes past the end.
                        mBeginRetryCount = mBeginRetryCount + mRetryCount;
                        mEndRetryCount = mBeginRetryCount + mRetryCount;

                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            if (Email.DEBUG) {
                                e.printStackTrace();
                            }
                        }

                        // When the start offset is already past the backup list, nothing is added
                        // and no message is sent.
                        if (backUpEmailList.size() - mBeginRetryCount > 0) {
                            for (int index = mBeginRetryCount; index < mEndRetryCount; index++) {
                                if (backUpEmailList.size() > index) {
                                    emailList.add(backUpEmailList.get(index));
                                }
                            }
                            mHandler.sendEmptyMessage(5);
                        }
                    }
                });
                break;

            default:
                break;
        }
    }

    /**
     * Opens the context dialog for the row. The dialog is removed first so that it is rebuilt with
     * this position in its args bundle.
     */
    private boolean onItemLongClick(int position) {
        if (-1 != position) {
            Bundle bundle = new Bundle();
            bundle.putInt("list_position", position);
            removeDialog(DEF_DIALOG_INDEX_CONTEXT);
            showDialog(DEF_DIALOG_INDEX_CONTEXT, bundle);

            return true;
        }
        return false;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
        // Reports the long press as handled whenever the position is valid, so no further
        // long-click handling runs.
        return onItemLongClick(position);
    }

    private void setConfirmationButtonSize(int size) {
        // Applies the same scaled-pixel size to all three buttons so they stay uniform.
        mOkayButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        mCancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        mMoreButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * Turns a picture URI into JPEG bytes for the contact insert intent. It returns null for an
     * empty string, an unreadable URI or a stream that does not decode, so callers then leave the
     * photo out.
     */
    private byte[] getImageByteArray(final String picString) {

        byte[] madeByteArray = null;
        ByteArrayOutputStream outputStream = null;
        if (!TextUtils.isEmpty(picString)) {
            Uri uri = Uri.parse(picString);

            InputStream inputStream = null;

            try {
                AssetFileDescriptor assetFileDescriptor = getContentResolver()
                        .openAssetFileDescriptor(uri, "r");
                inputStream = assetFileDescriptor.createInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                outputStream = new ByteArrayOutputStream();
                // The bitmap is re-encoded as JPEG at quality 75, whatever format the source had.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 75, outputStream);
                madeByteArray = outputStream.toByteArray();
                outputStream.close();
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Throwable e) {
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return madeByteArray;
    }

    /**
     * Starts a directory query for the text. Loader 102 is destroyed first, because initLoader
     * with an existing id would reuse the old loader and its old keyword instead of querying
     * again.
     */
    private void onSearchSubmit(String queryStr) {
        mLoaderManager.destroyLoader(102);
        String query = queryStr;
        // A different keyword drops earlier pages and checks. Resubmitting the same keyword keeps
        // the checks, as does the first search when no keyword is set yet.
        if (searchKeyword != null && !searchKeyword.equals(query)) {
            mRetryCount = 0;
            mListCheckArray = null;
            if (emailList != null) {
                emailList.clear();
            }
            if (backUpEmailList != null) {
                backUpEmailList.clear();
            }
        }

        searchKeyword = query;

        // The page size is set again on each submit, since the branch above may have reset it to
        // 0.
        mRetryCount = mAccount.getGalSearchRange();
        int id = 102;
        mLoaderManager.initLoader(id, null, new CursorLoaderCallback());

        mMoreButton.setVisibility(View.VISIBLE);

    }

    /**
     * Applies parse results on the UI thread. 1 redraws the list. 2 reports an empty address list.
     * 3 reports directory rows. 4 reports an empty directory result. 5 follows a More page. After
     * any message, loading is marked done and the progress dialog is removed.
     */
    private class EmailListSelectHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    mAdressAdapter.notifyDataSetChanged();
                    break;
                // No usable addresses: the list is emptied, Okay disabled and a not-found toast
                // shown; the activity stays open.
                case 2:
                    emailList.clear();

                    mOkayButton.setEnabled(false);
                    mAdressAdapter.notifyDataSetChanged();

                    if (LL.VEGA_SUPPORT_TOAST_THEHE) {
                        UiUtilities.showToast(EmailListSelectActivity.this.getApplicationContext(),
                                R.string.user_not_found);
                    } else {
                        Toast.makeText(EmailListSelectActivity.this.getApplicationContext(),
                                R.string.user_not_found, Toast.LENGTH_SHORT).show();
                    }

                    break;
                case 3:
                    // More is enabled only when the backup holds more rows than one page; for
                    // example, 25 rows with a page size of 10 enable it.
                    if (backUpEmailList.size() <= mRetryCount) {
                        mMoreButton.setEnabled(false);
                    } else {
                        mMoreButton.setEnabled(true);
                    }

                    mAdressAdapter.notifyDataSetChanged();

                    break;
                case 4:
                    // Under the search-view flag the user can search again, so the list is only
                    // cleared. Otherwise the activity finishes with result code 2 after the toast.
                    if (Email.VEGA_GUI_FOR_EF56SKL) {
                        emailList.clear();

                        mOkayButton.setEnabled(false);
                        mMoreButton.setEnabled(false);
                        mAdressAdapter.notifyDataSetChanged();

                        if (LL.VEGA_SUPPORT_TOAST_THEHE) {
                            UiUtilities.showToast(
                                    EmailListSelectActivity.this.getApplicationContext(),
                                    R.string.user_not_found);
                        } else {
                            Toast.makeText(EmailListSelectActivity.this.getApplicationContext(),
                                    R.string.user_not_found, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (LL.VEGA_SUPPORT_TOAST_THEHE) {
                            UiUtilities.showToast(
                                    EmailListSelectActivity.this.getApplicationContext(),
                                    R.string.user_not_found);
                        } else {
                            Toast.makeText(EmailListSelectActivity.this.getApplicationContext(),
                                    R.string.user_not_found, Toast.LENGTH_SHORT).show();
                        }

                        Intent intent = new Intent();
                        setResult(2, intent);
                        finish();
                    }
                    break;
                case 5:
                    // When the next page would start at or beyond the end of the backup, More is
                    // disabled and the offsets return to 0. With 25 rows and a page size of 10,
                    // the check after the second press gives 25 - 30, disabling More.
                    if (backUpEmailList.size()
                            - (mBeginRetryCount + mRetryCount) <= 0) {
                        mMoreButton.setEnabled(false);
                        mBeginRetryCount = 0;
                        mEndRetryCount = 0;
                    }
                    mAdressAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
            // Set for every message, including unknown ones, so a later restore keeps the rows
            // shown at that point.
            mLoadingDone = true;
            removeDialog(DEF_DIALOG_INDEX_PROGRESS);
        }

    }
}
