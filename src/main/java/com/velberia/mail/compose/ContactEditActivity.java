/*
 * Hosts the contact settings screen. It reads the contact id, the combined flag, the contact
 * address, the account id, the name and a raw account string from the launching intent. It copies
 * these into an argument bundle and attaches a ContactEditFragment to the content container. A
 * custom action bar supplies a back button and a title view, which the fragment fills through
 * setTitle once it has loaded the contact.
 */
package com.velberia.mail.compose;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.velberia.log.utils.LogUtils;
import com.norvavio.mail.appcompat.app.AppCompatActivity;
import com.norvavio.mail.appcompat.app.PreferenceFragment;

import miuix.appcompat.app.ActionBar;

public class ContactEditActivity extends AppCompatActivity {

    private TextView mActionbarTitle;
    private int mContactId;
    private boolean mIsCombine = false;
    private long mAccountID = -1L;
    private String mContactName;
    private String mEmailAddress;
    private String mRealAccountStr;


    /**
     * Argument keys read back by ContactEditFragment with the same strings, alongside the literal
     * "_id", "email" and "name" keys, so a key changed on one side must change on the other.
     */
    public static final String IS_COMBINE = "combine";
    public static final String ACCOUNT_ID = "account_id";

    /**
     * Preference keys matching entries in the contact_edit XML; the fragment finds its black-list
     * checkboxes and its phone-contact entry by these keys.
     */
    public static final String CONTACT_EDIT_UNREAD_TOP = "contact_edit_unread_top";
    public static final String CONTACT_SET_VIP = "contact_set_vip";
    public static final String CONTACT_SET_PHONE_CONTACT = "contact_set_phone_contact";
    public static final String CONTACT_EDIT_POP_UP_TIPS = "contact_edit_pop_up_tips";
    public static final String CONTACT_EDIT_BLACK_LIST_FROM = "contact_edit_black_list_from";
    public static final String CONTACT_EDIT_BLACK_LIST_RECEIVE = "contact_edit_black_list_receive";

    public static final String REAL_ACCOUNT_STR = "real_account_str" ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_edit);
        // The action bar is built first so mActionbarTitle is already assigned by the time the
        // fragment's background load calls setTitle.
        initActionbar();
        initFragment();
    }

    private void initFragment() {
        PreferenceFragment contactEditFragment = new ContactEditFragment();
        Intent intent = getIntent();
        // Without an intent there is no contact to edit, so the screen closes before any fragment
        // is added.
        if (intent == null) {
            LogUtils.w(LogUtils.TAG, "init data get intent is null");
            finish();
            return;
        }
        // A missing id becomes -1, and the fragment treats a negative id as a contact that is not
        // yet stored.
        mContactId = intent.getIntExtra("_id", -1);
        mIsCombine = intent.getBooleanExtra(IS_COMBINE, false);
        Bundle bundle = new Bundle();
        bundle.putInt("_id", mContactId);

        bundle.putBoolean(IS_COMBINE, mIsCombine);

        mEmailAddress = intent.getStringExtra("email");
        mAccountID = intent.getLongExtra(ACCOUNT_ID, -1L);
        mContactName = intent.getStringExtra("name");
        // When no name is passed but an address is, a name is derived from the address, so the
        // fragment gets a title even for unsaved contacts.
        if (TextUtils.isEmpty(mContactName) && !TextUtils.isEmpty(mEmailAddress))
            mContactName = AccountSettingsUtils.getUsername(mEmailAddress);

        mRealAccountStr = intent.getStringExtra(REAL_ACCOUNT_STR);
        bundle.putString("email", mEmailAddress);
        bundle.putLong(ACCOUNT_ID, mAccountID);
        bundle.putString("name", mContactName);
        bundle.putString(REAL_ACCOUNT_STR, mRealAccountStr);

        contactEditFragment.setArguments(bundle);

        // After a recreation the fragment manager restores the earlier fragment into R.id.content,
        // so adding only when the container is empty avoids stacking a second copy;
        // commitAllowingStateLoss does not throw if state was already saved.
        if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content, contactEditFragment)
                    .commitAllowingStateLoss();
        }
    }

    private void initActionbar() {
        ActionBar actionBar = getAppCompatActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.contact_display_action_bar);
            // Kept for setTitle; it stays null when the activity has no action bar.
            mActionbarTitle = (TextView) actionBar.getCustomView().findViewById(R.id.contact_actionbar_title);
            ImageView backBtn = (ImageView) actionBar.getCustomView().findViewById(R.id.contact_actionbar_back_btn);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Does nothing when the action bar, and so the title view, was never set up.
     */
    public void setTitle(String  string){
        if (mActionbarTitle != null){
            mActionbarTitle.setText(string);
        }
    }

}
