/*
 * Lets the user add priority (VIP) senders in three ways: typing an address into a dialog, picking
 * entries in the contacts app, or tapping a recommended favorite contact in a list that a
 * background task loads. Every path checks the running count from Utility.getVipCount against a
 * limit of 25 before calling Utility.addVipContactAndReport. Each successful add is appended to
 * mAddedAddress, which survives recreation through the saved state and is returned to the caller
 * by finishActivity. When interactive tutorial mode is on, a popup anchored to the enter-email
 * button blocks the contacts button and is re-anchored after dialogs and rotations.
 */
package com.android.email.activity.setup;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.QuickContactBadge;
import android.widget.TextView;
import android.widget.Toast;

import com.android.email.Email;
import com.android.email.EmailAddressAdapter;
import com.android.email.EmailUtility;
import com.android.email.R;
import com.android.email.activity.ActivityResourceInterface;
import com.android.email.activity.MessageListFragment;
import com.android.email.activity.utils.InteractiveTutorialHelper;
import com.android.email.activity.utils.InteractiveTutorialPopup;
import com.android.email.activity.utils.PackageInfo;
import com.android.emailcommon.provider.EmailContent.FavoriteContact;
import com.android.emailcommon.provider.EmailContent.VIPListColumns;
import com.android.emailcommon.provider.VipItem;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.emailcommon.utility.Utility;
import com.samsung.android.widget.HoverPopupWindow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements the dialog callback so that addresses typed into AddressDialogFragment come back
 * through AddressDialogFragmentPositive.
 */
public class AddPrioritySenderActivity extends Activity 
        implements View.OnClickListener, AddressDialogFragment.Callback {

    private LinearLayout mEnterEmailBtn, mContactsBtn;
    private LinearLayout mEmptyView;
    private final int CALLER_ID_IMAGE_NUMBER = 5;
    private ListView mListView;
    private LinearLayout mSubTitle = null;
    private View mListFooterDivider = null;
    /**
     * Only the row count of the VIP table is read, so the _id column is enough.
     */
    private static final String[] PRIORITY_PROJECTION = { "_id" };
    /**
     * Number of VIP rows found in onCreate; addPrioritySender increments it, and actionContacts
     * uses it to cap how many contacts the picker may return.
     */
    private int mPrioritySenderCount;
    private EmailAsyncTask.Tracker mTaskTracker = null;
    private InteractiveTutorialPopup mInteractivePopup;
    private AddressDialogFragment mAddressDialogFragment = null;
    /**
     * Written by the background finder and returned from it, so a later run without permission
     * hands back the previous result.
     */
    private ArrayList<FavoriteContact> vips = null;
    private LinearLayout mProgressContainer = null;
    /**
     * Addresses added in this session, in the order they were added; saved under "AddedAddresses"
     * and sent back in the result intent.
     */
    private ArrayList<String> mAddedAddress = new ArrayList<String>();

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an instance already on top of the task; the caller receives
     * the result under request code 4.
     */
    public static void actionAddPrioritySender(Activity fromActivity) {
        Intent intent = new Intent(fromActivity, AddPrioritySenderActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        fromActivity.startActivityForResult(intent, 4);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The super call is guarded so the added-address list below is still written if the
        // framework's own saving throws.
        try {
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
        outState.putStringArrayList("AddedAddresses", mAddedAddress);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the addresses added before the activity was recreated, so they are still
            // returned when it finishes.
            mAddedAddress = savedInstanceState.getStringArrayList("AddedAddresses");
        }

        mTaskTracker = new EmailAsyncTask.Tracker();

        setContentView(R.layout.add_priority_sender_layout);

        mEnterEmailBtn = (LinearLayout)findViewById(R.id.left_btn);
        mContactsBtn = (LinearLayout)findViewById(R.id.right_btn);
        mSubTitle = (LinearLayout)findViewById(R.id.sub_title);

        mEnterEmailBtn.setOnClickListener(this);
        mContactsBtn.setOnClickListener(this);

        // While the tutorial popup exists, returning true consumes the touch, so the click
        // listener never fires for the contacts button and the popup shows its invalid-action hint
        // instead.
        mContactsBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View paramView,
                    MotionEvent paramMotionEvent) {
                boolean bool = false;
                if (mInteractivePopup != null) {
                    mInteractivePopup.showInvalidAction();
                    bool = true;
                }
                return bool;
            }
        });

        ActionBar ab = getActionBar();
        if (ab != null) {
            // Shows the title with an up affordance but hides the home icon and logo.
            ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
                    | ActionBar.DISPLAY_SHOW_TITLE);
            ab.setDisplayShowHomeEnabled(false);
            ab.setDisplayUseLogoEnabled(false);
        }

        mListView = (ListView)findViewById(R.id.listview);
        mListFooterDivider = findViewById(R.id.List_footer_divider);
        mListView.setDivider(null);

        mEmptyView = (LinearLayout)findViewById(R.id.empty_view);

        int currentOrientation = getResources().getConfiguration().orientation;
        mProgressContainer = ((LinearLayout)findViewById(R.id.progressContainer));

        // The cursor is used only for its row count and is closed at once.
        Cursor mCursor = getContentResolver().query(VIPListColumns.CONTENT_URI, PRIORITY_PROJECTION,
                null, null, null);
        if (mCursor != null) {
            mPrioritySenderCount = mCursor.getCount();
            if (!mCursor.isClosed()) {
                mCursor.close();
            }
        }
        // Applies the sub-title height for the starting orientation, which onConfigurationChanged
        // repeats after later rotations.
        refreshGUIWhenRotate(currentOrientation);
        setupInteractiveHelp();
    }

    /**
     * Does nothing outside tutorial mode. The popup is built 100 ms later rather than during
     * onCreate, when the anchor button has not been laid out yet.
     */
    private void setupInteractiveHelp() {
        if (InteractiveTutorialHelper.isInteractiveTutorialMode(this) == false)
            return;

        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                mInteractivePopup = new InteractiveTutorialPopup(
                        AddPrioritySenderActivity.this,
                        InteractiveTutorialPopup.LAYOUT_TYPE.HELP_PRIORITY_SENDER_ENTER_EMAIL_ADDRESS);
                mInteractivePopup.setTouchable(false);
                mInteractivePopup.drawPopupAtLocation(mEnterEmailBtn);
            }
        }, 100);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the recommended list each time the activity returns to the foreground, including
        // right after onCreate.
        updateList();
    }

    @Override
    public void onClick(View view) {
        final InteractiveTutorialPopup finalpopup = mInteractivePopup;
        switch (view.getId()) {
        case R.id.left_btn:
            addPrioritySenderDialog();
            // Entering an address is the tutorial step, so the popup is closed once the dialog is
            // requested.
            if (finalpopup != null && finalpopup.isShowing()) {
                finalpopup.dismiss();
            }
            break;
        case R.id.right_btn:
            actionContacts();
            break;
        default:
            break;
        }
    }

    /**
     * The picker limit is 50 / 2 minus the current count, so with 20 VIPs the picker allows 5
     * more. Request code RESULT_FIRST_USER + 1000 is 1001, and onActivityResult parses that reply.
     * If the contacts package is disabled, a system popup offering to enable it is started
     * instead. A missing activity is only logged.
     */
    private void actionContacts() {
        try {

            if (PackageInfo.isEnabledPkg(this, PackageInfo.CONTACT)) {
                Intent phonebookIntent = new Intent("intent.action.INTERACTION_TAB");
                phonebookIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                phonebookIntent.putExtra("additional", "vip-email");
                phonebookIntent.putExtra("existingRecipientCount", 0);
                phonebookIntent.putExtra("maxRecipientCount", (50 / 2) - mPrioritySenderCount);
                startActivityForResult(phonebookIntent, Activity.RESULT_FIRST_USER + 1000);
            } else {
                Intent intent = new Intent();
                intent.setClassName("com.sec.android.app.popupuireceiver",
                        "com.sec.android.app.popupuireceiver.DisableApp");
                intent.putExtra("app_package_name", PackageInfo.CONTACT);
                startActivityForResult(intent, 0);
            }
        } catch (ActivityNotFoundException e) {
            Email.loge("Email", "AddPrioritySenderActivity : AcitivityNotFoundException!!!!");
        }
    }

    private void addPrioritySenderDialog() {
        // Stops a second dialog from opening while one is already on screen.
        if (mAddressDialogFragment != null && mAddressDialogFragment.isResumed()) {
            return;
        }
        // The fragment is committed only while resumed, since showing it after the state is saved
        // throws.
        if (this.isResumed()) {
            mAddressDialogFragment = AddressDialogFragment.newInstance(R.string.add_priority_sender_title,
                    1, R.string.okay_action, R.string.cancel_action, null, this);
            mAddressDialogFragment.show(getFragmentManager(), "AddressDialogFragment");
        }
    }

    /**
     * Parses the picker reply (request 1001), adds each new address and reports the totals in a
     * toast. For any other request code, and for a picker reply with no entries, the activity
     * still finishes with its result. Only a picker reply whose data is null returns without
     * finishing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ArrayList<String> selectedContacts = null;
        int duplicate_count = 0, added_count = 0;

        switch (requestCode) {
        case Activity.RESULT_FIRST_USER + 1000:
            if (data == null) {
                return;
            }
            selectedContacts = data.getExtras().getStringArrayList("result");
            if (selectedContacts == null || selectedContacts.size() <= 0) {
                break;
            }
            Iterator<String> iterator = selectedContacts.iterator();
            while (iterator.hasNext()) {
                String next = null;
                try {
                    next = iterator.next();
                } catch (Exception e) {
                    Email.logd("AddPrioritySenderActivity", "onActivityResult: Caught Exception while "
                                    + "REQUEST_CONTACT_DATA, next = " + next);
                    e.printStackTrace();
                    break;
                }
                // skip entries without the four expected fields
                if (next.split(";").length < 4) {
                    continue;
                }
                VipItem vi = new VipItem();
                try {
                    if (next.split(";")[0].isEmpty() == true) {
                        // no contact id: keep only address and name
                        vi.address = next.split(";")[2];
                        vi.contact_name = next.split(";")[3];
                    } else {
                        vi.contact_id = Integer.parseInt(next.split(";")[0]);
                        vi.address_id = Integer.parseInt(next.split(";")[1]);
                        vi.address = next.split(";")[2];
                        vi.contact_name = next.split(";")[3];
                    }
                } catch (Exception e) {
                    Email.logd("AddPrioritySenderActivity", "onActivityResult: Caught Exception while "
                                    + "REQUEST_CONTACT_DATA, next = " + next);
                    e.printStackTrace();
                    continue;
                }
                // Duplicates are counted only to feed the message shown when nothing was added.
                if (Utility.isDuplicateVip(this, vi.address)) {
                    duplicate_count++;
                    continue;
                }
                // The count is read again for every entry, so once the limit is reached, each
                // remaining entry shows its own limit toast.
                if (Utility.getVipCount(this) >= 25) {
                    Toast.makeText(this,
                            getString(R.string.prioirity_sender_reached_limit,
                            25), Toast.LENGTH_SHORT).show();
                    continue;
                } else {
                    if (Utility.addVipContactAndReport(this, vi.address)) {
                        added_count++;
                        mAddedAddress.add(vi.address);
                    }
                }
            }
            // With nothing added, the message reports how many entries were duplicates, which may
            // be 0. The VIP-changed flag is raised only when at least one address was added.
            if (added_count == 0) {
                Toast.makeText(
                        this,
                        String.format(
                                getString(R.string.priority_sender_from_no_contacts_added),
                                duplicate_count), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getResources().getQuantityString(
                                R.plurals.priority_sender_from_contacts_added,
                                added_count, added_count),
                        Toast.LENGTH_SHORT).show();
                MessageListFragment.isVipChangedFlag = true;
            }
            break;
        }
        finishActivity();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Cancels tasks still held by the tracker, then starts a new finder, which shows the progress
     * view until it delivers.
     */
    public void updateList() {
        mTaskTracker.cancellAllInterrupt();
        new RecommendedContactsFinder(mTaskTracker, mListView, this)
            .executeParallel(new Void[0]);
    }

    /**
     * Adds a tapped recommendation. On success the matching favorite row is deleted by id, so the
     * reload started here no longer lists it. The activity stays open, so several recommendations
     * can be added one after another.
     */
    private void addPrioritySender(Context context, FavoriteContact fc) {
        int currentvips = Utility.getVipCount(context);

        if (currentvips >= 25) {
            Toast.makeText(
                    context,
                    getString(R.string.prioirity_sender_reached_limit,
                            25), Toast.LENGTH_SHORT).show();
            return;
        }
        if (Utility.addVipContactAndReport(context,
                    fc.getEmailAddress())) {
            mAddedAddress.add(fc.getEmailAddress());
            getContentResolver().delete(FavoriteContact.CONTENT_URI,
                    "_id=" + fc.getId(), null);
            Toast.makeText(context,
                    getString(R.string.block_sender_added_action),
                    Toast.LENGTH_SHORT).show();
            mPrioritySenderCount++;
            updateList();
        }
    }

    /**
     * The VIP-changed flag is set and the activity finishes whichever branch runs, even when the
     * address was a duplicate or the limit was reached.
     */
    @Override
    public void AddressDialogFragmentPositive(String address) {
        String emailAddress = address;
        if (Utility.isDuplicateVip(this, emailAddress)) {
            Toast.makeText(this,
                    getString(R.string.saveas_already_exists),
                    Toast.LENGTH_SHORT).show();
        } else if (Utility.getVipCount(this) >= 25) {
            Toast.makeText(
                    this,
                    getString(R.string.prioirity_sender_reached_limit,
                            25), Toast.LENGTH_SHORT).show();
        } else if(Utility.addVipContactAndReport(this, emailAddress)){
            mAddedAddress.add(emailAddress);
            Toast.makeText(this, 
                    getString(R.string.block_sender_added_action),
                    Toast.LENGTH_SHORT).show();
        }
        MessageListFragment.isVipChangedFlag = true;
        finishActivity();
    }

    @Override
    public void AddressDialogFragmentNegative() {

    }

    @Override
    public void AddressDialogFragmentCancel() {

    }

    /**
     * Re-anchors the tutorial popup after the dialog closes, unless the activity is already
     * finishing.
     */
    @Override
    public void AddressDialogFragmentDismiss() {
        if (!isFinishing()) {
            if (mInteractivePopup != null) {
                forceUpdatePopup();
            }
        }
    }

    /**
     * A popup showing before the change is dismissed before the super call and redrawn afterwards
     * through forceUpdatePopup. The sub-title and empty view are then recalculated for the new
     * orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        final InteractiveTutorialPopup finalpopup = mInteractivePopup;

        if (finalpopup != null && finalpopup.isShowing()) {
            finalpopup.dismissBeforeForceUpdate();
        }

        super.onConfigurationChanged(newConfig);

        if (Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation) {
            EmailUtility.setShowIndicatorBar(this);
        }

        if (finalpopup != null && finalpopup.isShowingBeforeForceUpdate()) {
            forceUpdatePopup();
        }

        refreshGUIWhenRotate(newConfig.orientation);

    }

    @Override
    public void onBackPressed() {
        // In tutorial mode the result is set and finish is called before the default handling.
        // Otherwise the default back handling runs without a result being set here.
        if (mInteractivePopup != null) {
            finishActivity();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Leaving the screen also turns tutorial mode off, so the tutorial does not resume on the
        // next visit.
        if (mInteractivePopup != null) {
            mInteractivePopup.destroyPopupWindow();
            InteractiveTutorialHelper.resetInteractiveTutorialMode(this);
        }
        mTaskTracker.cancellAllInterrupt();
        super.onDestroy();
    }

    /**
     * Runs only in tutorial mode. The null check inside the delayed runnable covers a popup
     * cleared during the 100 ms wait.
     */
    private void forceUpdatePopup() {

        if (InteractiveTutorialHelper.isInteractiveTutorialMode(this)) {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mInteractivePopup != null) {
                        mInteractivePopup.forceUpdate(mEnterEmailBtn);
                    }
                }
            }, 100);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finishActivity();
            break;
        default:
            break;
        }
        // Reports every item as handled, including ones this switch ignores.
        return true;
    }

    /**
     * Sets the sub-title height from the portrait or landscape dimension. Once loading has
     * finished (progress container gone), it attaches the empty view and shows it if the list has
     * no rows.
     */
    private void refreshGUIWhenRotate(int orientation) {
        if (mSubTitle != null) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mSubTitle
                        .getLayoutParams();
                params.height = getResources().getDimensionPixelSize(
                        R.dimen.email_subtitle_height_port);
                mSubTitle.setLayoutParams(params);
            } else {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mSubTitle
                        .getLayoutParams();
                params.height = getResources().getDimensionPixelSize(
                        R.dimen.email_subtitle_height_land);
                mSubTitle.setLayoutParams(params);
            }
        }
        if (mProgressContainer != null
                && mProgressContainer.getVisibility() == View.GONE
                && mEmptyView != null) {
            mListView.setEmptyView(mEmptyView);
            if (mListView.getCount() == 0) {
                mEmptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Always returns RESULT_OK, even when no address was added, so the caller can read
     * "AddedAddresses" in every case.
     */
    private void finishActivity() {
        Intent i = new Intent();
        i.putStringArrayListExtra("AddedAddresses", mAddedAddress);
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Scales the photo so its shorter side fills the target, centres it and clips it to a circle
     * with a grey outline. For a 200x100 photo into 60x60, the ratio is 2.0, giving 120x60 drawn
     * at x = -30, so the middle 60 pixels remain. For a 100x200 photo, the ratio is 0.5, giving
     * 60x120 drawn at y = -30. A square photo is drawn at 0,0 with no offset.
     */
    private Bitmap createPhotoThumbnail(Bitmap photo, int desireWidth, int desireHeight) {
        float photoAspectRatio = (float) photo.getWidth() / photo.getHeight();
        Bitmap mask = makeCircleMask(desireWidth, desireHeight);
        Bitmap contactThumbnail = Bitmap.createBitmap(desireWidth, desireHeight, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(contactThumbnail);
        final Paint paint = new Paint();
        paint.setFilterBitmap(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setDither(true);

        int scaleWidth = desireWidth, scaleHeight = desireHeight;
        float scaleWidthRatio = 1.0f, scaleHeightRatio = 1.0f;
        if (photoAspectRatio > 1.0f) {
            scaleWidthRatio = photoAspectRatio;
        } else if (photoAspectRatio < 1.0f) {
            scaleHeightRatio = photoAspectRatio;
        }
        scaleWidth = (int) ((float) desireWidth * scaleWidthRatio);
        scaleHeight = (int) ((float) desireHeight / scaleHeightRatio);
        Bitmap resizeImage = Bitmap.createScaledBitmap(photo, scaleWidth, scaleHeight, false);
        int arguX = 0, arguY = 0;
        if (photoAspectRatio > 1.0f) {
            arguX = (desireWidth - resizeImage.getWidth()) / 2;
        }
        if (photoAspectRatio < 1.0f) {
            arguY = (desireHeight - resizeImage.getHeight()) / 2;
        }
        mCanvas.drawBitmap(resizeImage, arguX, arguY, paint);
        // DST_IN keeps the drawn photo only where the mask is opaque, so the area outside the
        // circle becomes transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mCanvas.drawBitmap(mask, 0, 0, paint);
        paint.setXfermode(null);
        // The outline uses width / 2 as its radius, so it fits the circle only when width and
        // height are equal.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(130, 130, 130));
        mCanvas.drawCircle(desireWidth / 2, desireHeight / 2, desireWidth / 2, paint);
        return contactThumbnail;
    }

    /**
     * Only the mask's alpha matters for DST_IN, so the fill colour has no effect on the result.
     */
    private Bitmap makeCircleMask(int desireWidth, int desireHeight) {
        Bitmap mask = Bitmap.createBitmap(desireWidth, desireHeight, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mask);
        final Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(255, 0, 255));
        mCanvas.drawCircle(desireWidth / 2, desireHeight / 2, desireWidth / 2, paint);
        return mask;
    }

    /**
     * Loads recommended favorite contacts off the main thread and fills the list. The constructor
     * runs on the caller's thread: it shows the progress container and hides the list until
     * onSuccess swaps them back.
     */
    public class RecommendedContactsFinder extends EmailAsyncTask<Void, Void, 
            ArrayList<FavoriteContact> > {
        private final Context mContext;
        private List<FavoriteContact> mGeneratedVipItem;

        public RecommendedContactsFinder(EmailAsyncTask.Tracker tracker,
                ListView recommendedView, Context context) {
            super(tracker);
            mListView = recommendedView;
            mContext = context;
            // Looks up the container again if the outer field has not been set yet.
            if (mProgressContainer == null) {
                mProgressContainer = ((LinearLayout)findViewById(R.id.progressContainer));
            }
            mProgressContainer.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }

        @Override
        protected ArrayList<FavoriteContact> doInBackground(Void... params) {
            // Without the permission, vips keeps its previous value. On a first run that value is
            // null, and onSuccess then shows the empty view.
            if (com.android.emailcommon.utility.RuntimePermission.hasSelfPermission(1, 
                    AddPrioritySenderActivity.this) == true) {
                Utility.getFavoriteContactIfAdded(mContext);
                vips = Utility.getFavoriteContactFromEmailDB(mContext, false);
            }
            // Returns the outer field rather than a local, so the value persists between runs.
            return vips;
        }

        @Override
        protected void onSuccess(ArrayList<FavoriteContact> fetchedValues) {
            // A null result is treated as an empty list, so the empty view appears.
            if (fetchedValues == null) {
                fetchedValues = new ArrayList<FavoriteContact>();
            }
            mProgressContainer.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            // The list fades in each time a load completes.
            mListView.startAnimation(AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in));
            if (fetchedValues.size() == 0) {
                mListView.setEmptyView(mEmptyView);
                mEmptyView.setVisibility(View.VISIBLE);
                mListFooterDivider.setVisibility(View.GONE);
            } else {
                mListFooterDivider.setVisibility(View.VISIBLE);
            }
            // The same backing list is reused across deliveries of this task, and is cleared
            // before being refilled.
            if (mGeneratedVipItem == null) {
                mGeneratedVipItem = new ArrayList<FavoriteContact>();
            }
            mGeneratedVipItem.clear();

            for (FavoriteContact fc : fetchedValues) {
                mGeneratedVipItem.add(fc);
            }
            RecommendedContactsAdapter adapter = new RecommendedContactsAdapter(mContext,
                    mGeneratedVipItem);
            mListView.setAdapter(adapter);
            mListView.setItemsCanFocus(true);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Each row is tagged with its contact in getView, so the tapped view alone
                    // identifies what to add.
                    FavoriteContact fc = (FavoriteContact) view.getTag();
                    addPrioritySender(mContext, fc);
                }
            });
        }

        /**
         * Inflates a fresh row for every position, ignoring convertView, and tags it with its
         * FavoriteContact.
         */
        private class RecommendedContactsAdapter extends ArrayAdapter<FavoriteContact> {

            private LayoutInflater mInflater;

            public RecommendedContactsAdapter(Context context, List<FavoriteContact> objects) {
                super(context, 0, objects);
                mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ListViewHolder holder = new ListViewHolder();
                FavoriteContact fc = getItem(position);
                View view = mInflater.inflate(R.layout.recommended_list_item, 
                        parent, false);
                holder.address = (TextView)view.findViewById(R.id.contact_email_address);
                holder.address.setText(fc.getEmailAddress());
                holder.name = (TextView)view.findViewById(R.id.contact_name);
                holder.name.setText(fc.getContactName());
                holder.plusButton = (ImageView)view.findViewById(R.id.plus_icon);
                HoverPopupWindow.setHoverPopupType(holder.plusButton, 1);

                holder.contactBadge = (QuickContactBadge)view.findViewById(R.id.contact_photo);
                // The second argument asks the badge to look the contact up lazily, when it is
                // tapped, instead of immediately.
                holder.contactBadge.assignContactFromEmail(fc.getEmailAddress(), true);
                Bitmap contactThumbnail = null;
                Bitmap photo = fc.getContactPhoto();
                int PHOTO_THUMBNAIL_WIDTH = mContext.getResources().getDimensionPixelSize(
                        R.dimen.message_compose_drop_down_thunbnail_width), 
                        PHOTO_THUMBNAIL_HEIGHT = mContext.getResources().getDimensionPixelSize(
                                R.dimen.message_compose_drop_down_thunbnail_height);

                // A contact with a photo gets the circular thumbnail; without one, a default
                // thumbnail keyed by the contact id is used. If that throws, the badge keeps the
                // image from the layout, and the typed array is recycled in either case.
                if (photo != null) {
                    contactThumbnail = createPhotoThumbnail(photo, PHOTO_THUMBNAIL_WIDTH, 
                            PHOTO_THUMBNAIL_HEIGHT);
                    holder.contactBadge.setImageBitmap(contactThumbnail);
                } else {
                    TypedArray mCallerIdArray = null;
                    try {
                        mCallerIdArray = mContext.getResources().obtainTypedArray(
                                ActivityResourceInterface.getId_notification_caller_id());
                        contactThumbnail = EmailAddressAdapter.createDefaultThumbnail(
                                AddPrioritySenderActivity.this, PHOTO_THUMBNAIL_WIDTH, 
                                PHOTO_THUMBNAIL_HEIGHT, (int)fc.getId());
                        holder.contactBadge.setImageBitmap(contactThumbnail);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (mCallerIdArray != null) {
                            mCallerIdArray.recycle();
                        }
                    }
                }
                view.setTag(fc);
                return view;
            }

            /**
             * Holds the row's views for the current getView call only; it is not stored on the
             * view.
             */
            private class ListViewHolder {
                TextView address;
                TextView name;
                ImageView plusButton;
                QuickContactBadge contactBadge;
            }
        }
    }
}
