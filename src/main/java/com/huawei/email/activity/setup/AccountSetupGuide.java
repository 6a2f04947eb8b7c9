/*
 * Shows a list or grid of mail providers and starts account setup for the one the user picks.
 * Entries live in three parallel lists (bitmap, display name, suffix). They are built from an
 * optional Exchange entry, a logo XML file read from a config path or from the app's assets, and a
 * trailing "other" entry. One adapter and one click listener serve both a ListView and a GridView,
 * and the current configuration decides which view is visible. The flow mode, taken from the
 * intent or from saved state, decides whether setup is started for a result, how back and restart
 * behave, and whether the guide closes after a click.
 */
package com.huawei.email.activity.setup;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.baseutils.LogUtils;
import com.android.email.R;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.email.activity.setup.AccountSetupFinal;
import com.android.email.activity.setup.ForwardingIntent;
import com.android.email.activity.setup.OTAUpgradeDialogFragment;
import com.android.email.oauth20.OAuth2Utils;
import com.android.email.provider.DBHelper;
import com.android.email.provider.EmailProvider;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.mail.ui.BaseHwToolbarActivity;
import com.android.mail.utils.NotchAdapterUtils;
import com.android.mail.utils.PermissionUtils;
import com.android.email.utils.Utils;
import com.huawei.cust.HwCustUtils;
import com.huawei.emailcommon.report.EmailBigDataReport;
import com.huawei.emailcommon.utility.HwUtils;
import com.huawei.emailmdm.MdmPolicyManager;
import com.huawei.mail.utils.CommonHelper;
import com.huawei.mail.utils.EmailOperatorCustomization;
import com.huawei.mail.utils.ListViewHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AccountSetupGuide extends BaseHwToolbarActivity {
    /**
     * Extra key. When a launching intent carries it as true, onCreate finishes at once;
     * actionFinished combines it with CLEAR_TOP to close an existing guide.
     */
    private static final String STRING_ARRAY_LST_INTENT = "com.android.email.AccountSetupGuide.STRING_ARRAY_LIST";

    /**
     * Index i of mListBitmap, mListDisplayNames and mListSuffixs describes the same entry.
     * addListItem adds to all three or to none, and onCreate finishes if their sizes ever differ.
     */
    private ArrayList<Bitmap> mListBitmap;

    private ArrayList<String> mListDisplayNames;

    private ArrayList<String> mListSuffixs;

    private boolean mIsSupportExchange = true;

    /**
     * Set by setLayoutType while the XML is parsed. It picks the item layout in getView and
     * decides whether the "other" entry gets an icon.
     */
    private boolean mIsGlobalLayout;

    /**
     * False only when the logo_list tag has displayimage="false". It stays false if no logo_list
     * tag is parsed at all.
     */
    private boolean mDisplayImage;

    private ListView mListView;

    private GridView mGridView;

    private ImageAdapter mAdapter;

    /**
     * May be null, and every use below checks for null first.
     */
    private HwCustAccountSetupGuide mCust = (HwCustAccountSetupGuide) HwCustUtils.createObj(
            HwCustAccountSetupGuide.class, new Object[] {this});

    /**
     * 0 is the default. Mode 1 makes the guide finish after an item click. Mode 8 starts setup for
     * a result, turns back into a cancel, and reports results to the caller.
     */
    private int mIntentFlowMode = 0;

    /**
     * An {@link Intent} starter for this activity.
     * @param fromActivity Activity carrying out the action
     * @param displayHomeAsUp Controls whether we should display the home-as-up affordance.
     */
    public static void actionSetupGuide(Activity fromActivity, boolean displayHomeAsUp) {
        // No FLOW_MODE extra is added here, so the guide runs in mode 0.
        Intent i = new Intent(fromActivity, AccountSetupGuide.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("display_home_as_up", displayHomeAsUp);
        fromActivity.startActivity(i);
    }

    public static void actionSetupGuideWithResult(Activity fromActivity, boolean displayHomeAsUp) {
        LogUtils.d("AccountSetupGuide", "actionSetupGuideWithResult->displayHomeAsUp:" + displayHomeAsUp);
        // Same as actionSetupGuide but with flow mode 8, so the chosen setup is started with
        // startActivityForResult and its outcome is passed back.
        Intent i = new ForwardingIntent(fromActivity, AccountSetupGuide.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("display_home_as_up", displayHomeAsUp);
        i.putExtra("FLOW_MODE", 8);
        fromActivity.startActivity(i);
    }

    public static Intent actionSetupGuideWithResultIntent(Context context, boolean displayHomeAsUp) {
        LogUtils.d("AccountSetupGuide", "actionSetupGuideWithResultIntent->displayHomeAsUp:" + displayHomeAsUp);
        // Builds the mode-8 intent without starting it; the caller decides how to launch it.
        Intent i = new Intent(context, AccountSetupGuide.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("display_home_as_up", displayHomeAsUp);
        i.putExtra("FLOW_MODE", 8);
        return i;
    }

    /**
     * Brings this activity to the front and lets it finish itself.
     */
    public static void actionFinished(Activity fromActivity) {
        Intent i = new Intent(fromActivity, AccountSetupGuide.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With CLEAR_TOP, an existing guide instance receives this extra and finishes itself in
        // onCreate.
        i.putExtra(STRING_ARRAY_LST_INTENT, true);
        fromActivity.startActivity(i);
    }

    private boolean isSupportExchange() {
        return true;
    }

    private String getPath() {
        return AccountSettingsUtils.getXmlPathEmailLogoList();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persists the flow mode so a recreated activity keeps it; onCreate prefers this value
        // over the intent extra.
        outState.putInt("FLOW_MODE", mIntentFlowMode);
    }
    private void finishSelfIfNeeded() {
        if (mIntentFlowMode == 1) {
            LogUtils.d("AccountSetupGuide", "finishSelfIfNeeded->mIntentFlowMode is FLOW_MODE_ACCOUNT_MANAGER, finish" +
                    " AccountSetupGuide activity.");
            finish();
        }
    }

    @Override
    protected void onResume() {
        SharedPreferences sp = getSharedPreferences("MailAppProvider",
                Context.MODE_PRIVATE);
        // The preference defaults to true when unset, so permissions are only checked once it
        // records that an account exists.
        boolean hasNoAccount = sp.getBoolean("noAccount", true);
        if (!hasNoAccount) {
            PermissionUtils.checkPermissions(this);
        }
        // With MDM enabled, the entries are rebuilt on every resume so they follow the current
        // POP3/IMAP policy.
        if(MdmPolicyManager.emailMDMEnabled()){
            updateLogoItem();
        }
        super.onResume();
    }

    private void addExchangeSource() {
        Drawable drawable = getDrawable(R.drawable.ic_exchange);
        Bitmap bitmap = HwUtils.drawableToBitmap(drawable);
        String accountGuideText = getString(R.string.accattoguid_exchange_account);
        // The localized Exchange label serves as both display name and suffix, so it never matches
        // an XML suffix.
        addListItem(bitmap, accountGuideText, accountGuideText);
        LogUtils.d("AccountSetupGuide", "AccountSetupGuide -> add the string");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.d("AccountSetupGuide", "onCreate");
        EmailProvider.setIsNeedKillSelf(false);

        // Reading extras sits inside the try; a BadParcelableException closes the guide instead of
        // crashing it.
        try {
            super.onCreate(savedInstanceState);
            Intent intent = getIntent();
            // BadParcelableException may be thrown when reading extras sent by another launcher
            if (intent.getBooleanExtra(STRING_ARRAY_LST_INTENT, false)) {
                finish();
                return;
            }
            // Saved state wins over the intent, so a recreated guide keeps the mode it was started
            // with.
            if (savedInstanceState != null && savedInstanceState.containsKey("FLOW_MODE")) {
                mIntentFlowMode = savedInstanceState.getInt("FLOW_MODE", 0);
                LogUtils.d("AccountSetupGuide", "onCreate->savedInstanceState!=null, mIntentFlowMode:" + mIntentFlowMode);
            } else {
                mIntentFlowMode = intent.getIntExtra("FLOW_MODE", 0);
                LogUtils.d("AccountSetupGuide", "onCreate->savedInstanceState==null, mIntentFlowMode:" + mIntentFlowMode);
            }

            setContentView(R.layout.account_setup_guide);

            initHwToolbar();

            // The up affordance is shown when the caller asks for it or when the launch came from
            // the system settings action.
            if (intent.getBooleanExtra("display_home_as_up", false) ||
                    isFromSettings(intent)) {
                ActionBar ab = getActionBar();
                if (ab != null) {
                    ab.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
                    ab.setDisplayHomeAsUpEnabled(true);
                }
            }
        } catch (BadParcelableException e) {
            LogUtils.e("AccountSetupGuide", "onCreate->getBooleanExtra, BadParcelableException " + e.toString());
            finish();
            return;
        }
        // The lists must exist before the adapter and updateLogoItem use them. They are created
        // after the try, so an early finish skips this work.
        mListBitmap = new ArrayList<Bitmap>();
        mListSuffixs = new ArrayList<String>();
        mListDisplayNames = new ArrayList<String>();
        mIsSupportExchange = isSupportExchange();
        mAdapter = new ImageAdapter(this);
        updateLogoItem();

        // Guards the parallel-list invariant, since position lookups index all three lists.
        int size = mListBitmap.size();
        if (size != mListDisplayNames.size() || size != mListSuffixs.size()) {
            finish();
            return;
        }

        LogoListOnItemClickListener listener = new LogoListOnItemClickListener();

        mListView = (ListView) findViewById(R.id.list);

        ListViewHelper.addListFooterView(this, mListView);

        // The list and the grid share one adapter and one listener, so a position means the same
        // entry in either view.
        mListView.setOnItemClickListener(listener);
        mListView.setAdapter(mAdapter);
        mGridView = (GridView) findViewById(R.id.grid);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(listener);
        NotchAdapterUtils.initNotchScreenListener(this,mGridView);
        // Called here and again on configuration and multi-window changes, so exactly one of the
        // two views is visible.
        updateLogoListVisibility();

        // Check in the background whether an OTA upgrade dialog has to be shown
        OTAUpgradeCheckTask otaTask = new OTAUpgradeCheckTask(AccountSetupGuide.this);
        // Runs on the thread pool so the flag check does not wait behind other AsyncTasks on the
        // serial executor.
        otaTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private boolean isFromSettings(Intent intent) {
        return intent.getAction() != null && intent.getAction().equals
                ("com.android.settings.action.EXTRA_APP_SETTINGS");
    }

    /**
     * Rebuilds every entry from scratch. When POP3/IMAP is disallowed and Exchange is supported,
     * the whole list is replaced by a single Exchange entry. In that mode the click listener sends
     * every click to Exchange setup anyway.
     */
    private void updateLogoItem() {
        clearListItem();
        initAllLogoItem();
        if (!MdmPolicyManager.getInstance().isAllowPop3Imap()) {
            LogUtils.i("AccountSetupGuide", "updateLogoItem->disallow imap/pop3.");
            if (mIsSupportExchange) {
                clearListItem();
                addExchangeSource();
            }
        }
        // During onCreate the adapter is not attached to any view yet; later calls refresh both
        // views.
        mAdapter.notifyDataSetChanged();
    }

    private void clearListItem() {
        mListBitmap.clear();
        mListSuffixs.clear();
        mListDisplayNames.clear();
    }

    private void initAllLogoItem() {
        // Resulting order without customization: Exchange, XML items, Other. Example: an external
        // file with items a, b, c gives [Exchange, a, b, c, Other], five entries. With a
        // customized Exchange position and an external file, the order is [a, b, c, Exchange,
        // Other]. If the file is missing, it is [a, b, c, Other] with no Exchange entry.
        if (mIsSupportExchange && !EmailOperatorCustomization.isExchangePositionCustomized(this)) {
            addExchangeSource();
            if (mCust != null) {
                mCust.addNullListItem();
            }
        }

        // The external config file takes priority; if it is absent, the bundled assets copy is
        // parsed instead.
        File file = new File(getPath());
        if (file.exists()) {
            findLogoItem(false);
            // Exchange is appended after the XML items only on this external-file path. The click
            // listener mirrors this by checking that the file exists before treating position
            // size-2 as Exchange.
            if (mIsSupportExchange && (EmailOperatorCustomization
                    .isExchangePositionCustomized(this))) {
                Drawable drawable = getDrawable(R.drawable.ic_exchange);
                Bitmap bitmap = HwUtils.drawableToBitmap(drawable);
                addListItem(bitmap, getString(R.string.accattoguid_exchange_account),
                        getString(R.string.accattoguid_exchange_account));
                if (mCust != null) {
                    mCust.addNullListItem();
                }
            }
        } else {
            findLogoItem(true);
        }

        // mIsGlobalLayout is only final after findLogoItem has run, which is why the "other" icon
        // is decided here at the end.
        Drawable otherIcon = getDrawable(R.drawable.ic_other);
        Bitmap bitmap = null;
        if (mIsGlobalLayout) {
            bitmap = HwUtils.drawableToBitmap(otherIcon);
        }
        addListItem(bitmap, getString(R.string.accattoguid_other_mail_service),
                getString(R.string.accattoguid_other_mail_service));
        if (mCust != null) {
            mCust.addNullListItem();
        }
    }

    private void addListItem(Bitmap bitmap, String displayName, String suffix) {
        // An entry with a null name or suffix is dropped from all three lists, while a null bitmap
        // is allowed. For example, a logo_item missing its value attribute simply does not appear.
        if (displayName != null && suffix != null) {
            mListBitmap.add(bitmap);
            mListDisplayNames.add(displayName);
            mListSuffixs.add(suffix);
        }
    }

    private void findLogoItem(boolean isInternalFile) {
        InputStream in = null;
        try {
            // The assets copy is read when no external file exists; otherwise the file at getPath
            // is opened directly.
            if (isInternalFile) {
                in = getAssets().open("email_logo_list.xml");
            } else {
                in = new FileInputStream(getPath());
            }
            XmlPullParser xml = Xml.newPullParser();
            // A null encoding lets the parser detect the encoding from the document itself.
            xml.setInput(in, null);
            int xmlEventType = xml.next();
            while (xmlEventType != XmlPullParser.END_DOCUMENT) {
                // A logo_list start tag sets the image and layout flags. Each logo_item start tag
                // adds one entry. The logo_list end tag stops parsing, so anything after it is
                // ignored.
                if (xmlEventType == XmlPullParser.START_TAG && "logo_list".equals(xml.getName())) {
                    // Any value other than exactly "false", including a missing attribute, enables
                    // images.
                    mDisplayImage = !"false".equals(xml.getAttributeValue(null, "displayimage"))
                            ? true
                            : false;
                    setLayoutType(isInternalFile, xml.getAttributeValue(null, "layouttype"));
                } else if (xmlEventType == XmlPullParser.START_TAG
                        && "logo_item".equals(xml.getName())) {
                    String imageName = xml.getAttributeValue(null, "image");
                    // Bitmap, display name and suffix come from the image, displayname and value
                    // attributes; addListItem skips the item if either string is missing.
                    addListItem(getBitmap(imageName, isInternalFile),
                            xml.getAttributeValue(null, "displayname"),
                            xml.getAttributeValue(null, "value"));
                    if (mCust != null) {
                        mCust.addElement(xml);
                    }
                } else if (xmlEventType == XmlPullParser.END_TAG
                        && "logo_list".equals(xml.getName())) {
                    break;
                }
                xmlEventType = xml.next();
            }
        } catch (IOException e) {
            LogUtils.e("AccountSetupGuide", "FileNotFoundException : could not find xml file");
        } catch (XmlPullParserException e) {
            LogUtils.e("AccountSetupGuide", "parse xml file failed");
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LogUtils.e("AccountSetupGuide", "An error occurs attempting to close this " +
                            "stream!");
                }
            }
        }
    }

    /**
     * "chn" and "global" are matched case-insensitively. Any other or missing value falls back to
     * the source: an external file gives the global layout and the assets copy does not. Example:
     * an external file with no layouttype attribute sets mIsGlobalLayout to true.
     */
    private void setLayoutType(boolean isInternalFile, String type) {
        if ("chn".equalsIgnoreCase(type)) {
            mIsGlobalLayout = false;
        } else if ("global".equalsIgnoreCase(type)) {
            mIsGlobalLayout = true;
        } else {
            mIsGlobalLayout = !isInternalFile;
        }
    }

    public Bitmap getBitmap(final String imageName, boolean isInternalFile) {
        Bitmap bitmap;
        if (isInternalFile) {
            bitmap = getInternalResourceBitmap(imageName);
        } else {
            // The default path under /data/cust/email is passed to getCfgFilePath, which may
            // return another location for the same relative name.
            String imagePath = "/data/cust/email/" + imageName;
            imagePath = AccountSettingsUtils.getCfgFilePath("email/" + imageName, imagePath);
            File image = new File(imagePath);
            if (image.exists()) {
                bitmap = BitmapFactory.decodeFile(imagePath);
            } else {
                // If the customized image file is missing, a bundled drawable with the same base
                // name is tried instead.
                bitmap = getInternalResourceBitmap(imageName);
            }
        }
        return bitmap;
    }

    private Bitmap getInternalResourceBitmap(final String imageName) {
        // Strips the extension to form a drawable name: "logo.png" becomes the resource "logo". A
        // name without a dot yields null, and so does an unknown resource, for which getIdentifier
        // returns 0.
        final int index = imageName.lastIndexOf(".");
        if (index < 0) {
            return null;
        }
        int id = getResources().getIdentifier(imageName.substring(0, index), "drawable",
                        getPackageName());
        return id != 0 ? BitmapFactory.decodeResource(getResources(), id) : null;
    }

    private void onExchangeAccountSetup() {
        LogUtils.d("AccountSetupGuide", "onExchangeAccountSetup->-spot-");
        // Exchange setup passes the Exchange protocol string and no suffix.
        Intent i = AccountSetupFinal.actionNewAccountByGuideIntent(this, mIntentFlowMode, "com.android.email.exchange",
                null);
        startSetup(i);
        EmailBigDataReport.reportData(1096,
                "{ITEM_TYPE:%s}", "exchange");
    }

    private void onOtherAccountSetup() {
        LogUtils.d("AccountSetupGuide", "onOtherAccountSetup->-spot-");
        Intent i = AccountSetupFinal.actionNewAccountByGuideIntent(this, mIntentFlowMode, "com.android.email", null);
        startSetup(i);
        EmailBigDataReport.reportData(1096,
                "{ITEM_TYPE:%s}", "other");
    }

    private void onPresetAccountSetup(int position) {
        LogUtils.d("AccountSetupGuide", "onPresetAccountSetup->-spot-->position:" + position);
        // A preset passes its suffix from the XML value attribute. The customization hook may
        // replace the whole intent for that position.
        Intent i = AccountSetupFinal.actionNewAccountByGuideIntent(this, mIntentFlowMode, "com.android.email", mListSuffixs.get(position));
        if (mCust != null) {
            i = mCust.modfiyIntent(i, position);
        }
        startSetup(i);
        EmailBigDataReport.reportData(1096,
                "{ITEM_TYPE:%s}", mListSuffixs.get(position));
    }
    private void startSetup(Intent i) {
        // Only mode 8 waits for a result; request code 1 is matched in onActivityResult.
        if (mIntentFlowMode == 8) {
            startActivityForResult(i, 1);
        } else {
            startActivity(i);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up is handled like back, so in mode 8 it also reports a cancel.
            onBackPressed(); // Handle this like the back button
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected final void onActivityResult(int request, int result, Intent data) {
        LogUtils.i("AccountSetupGuide", "onActivityResult enter, request="+request+",result="+result);
        // Only request 1 is handled. RESULT_OK is passed through, while any other code besides 2
        // leaves the guide open for another choice.
        if (request == 1) {
            if (result == Activity.RESULT_OK) {
                setResult(result);
                finish();
            } else if (result == 2) {
                // Account added as shortcut: report canceled instead of passing the result on
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
    }

    /**
     * Intercepts back button for new account mode:
     */
    @Override
    public void onBackPressed() {
        if (mIntentFlowMode == 8) {
            // Back performs "cancel".
            setResult(RESULT_CANCELED);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Intercepts restart for new account mode
     */
    @Override
    public void onRestart() {
        super.onRestart();
        // In mode 8, returning to the guide while at least one account exists is reported as
        // RESULT_OK and the guide closes.
        if (mIntentFlowMode == 8) {
            Context context = this;
            if (EmailContent.count(context, Account.CONTENT_URI) > 0) {
                setResult(Activity.RESULT_OK);
                finish();
                LogUtils.w("AccountSetupGuide","onRestart-> current is No Account mode, but there is already one or more accounts exist!");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.d("AccountSetupGuide", "onDestroy->mIntentFlowMode=" +mIntentFlowMode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty or null result is ignored. If the helper shows its own dialog, nothing else
        // happens; otherwise request 103 closes the app when permissions are missing.
        if (grantResults != null && grantResults.length > 0) {
            if(PermissionUtils.showEmailRequestDialog(this,permissions,grantResults)){
                return;
            }
            if (requestCode == 103) {
                PermissionUtils.exitIfPermissionNotGranted(this);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLogoListVisibility();
    }

    private void updateLogoListVisibility() {
        Resources res = getResources();
        Configuration configuration = res.getConfiguration();
        // Utils.isLogoListShowDoubleColumns decides between the grid (two columns) and the
        // single-column list.
        if (Utils.isLogoListShowDoubleColumns(configuration)) {
            mListView.setVisibility(View.GONE);
            mGridView.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);
        }
    }

    /**
     * Called when the multi-window mode changes.
     * @param inMultiWindow True if it's in multiWindow mode.
     */
    @Override
    public void onMultiWindowModeChanged(boolean inMultiWindow) {
        LogUtils.i("AccountSetupGuide", "onMultiWindowChanged->inMultiWindow :" + inMultiWindow);
        super.onMultiWindowModeChanged(inMultiWindow);
        updateLogoListVisibility();
    }

    private class LogoListOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The MDM checks run before any position is read. Forbidding POP3/IMAP sends every
            // click to Exchange setup, whatever the position.
            if (!MdmPolicyManager.getInstance().allowToAddAccount()) {
                HwUtils.showToastShort(AccountSetupGuide.this, R.string.mdm_policy_hint_message);
                return;
            }
            if (!MdmPolicyManager.getInstance().isAllowPop3Imap()) {
                LogUtils.i("AccountSetupGuide", "onItemClick->disallow imap/pop3.");
                onExchangeAccountSetup();
                return;
            }

            // Providers that support OAuth 2.0 go to the OAuth login and return early, so
            // finishSelfIfNeeded is not reached for them.
            final String address = mListSuffixs.get(position);
            if (OAuth2Utils.isSupportOAuth20(address)) {
                LogUtils.i("AccountSetupGuide", "appauth->onItemClick->login gmail account.");
                OAuth2Utils.startLoginActivityByEmailAddress(AccountSetupGuide.this, address);
                if (OAuth2Utils.isGmailAccount(address)) {
                    EmailBigDataReport.reportData(1096,
                            "{ITEM_TYPE:%s}", address);
                }
                return;
            }

            if (mIsSupportExchange) {
                // Positions here must match the order built by initAllLogoItem. Example: for [a,
                // b, c, Exchange, Other], size 5, position 3 is Exchange, 4 is Other, and 0 to 2
                // are presets. Without the external file there is no Exchange entry, so size-2 is
                // a preset.
                if (EmailOperatorCustomization.isExchangePositionCustomized(getApplicationContext())) {
                    // With a customized Exchange position, Exchange is second to last (only when
                    // the XML file exists) and "other" is last, as built in initAllLogoItem.
                    if (position == mListSuffixs.size() - 2 && new File(getPath()).exists()) {
                        onExchangeAccountSetup();
                    } else if (position >= (mListSuffixs.size() - 1)) {
                        onOtherAccountSetup();
                    } else {
                        onPresetAccountSetup(position);
                    }
                } else {
                    // Without customization, Exchange was added first and sits at 0. Example: for
                    // [Exchange, a, b, c, Other], positions 1 to 3 are presets and 4 is Other.
                    if (position == 0) {
                        onExchangeAccountSetup();
                    } else if (position >= (mListSuffixs.size() - 1)) {
                        onOtherAccountSetup();
                    } else {
                        onPresetAccountSetup(position);
                    }
                }
            } else {
                // Without Exchange, only the last entry is Other and every earlier one is a
                // preset.
                if (position >= (mListSuffixs.size() - 1)) {
                    onOtherAccountSetup();
                } else {
                    onPresetAccountSetup(position);
                }
            }

            // finishes only when mIntentFlowMode == FLOW_MODE_ACCOUNT_MANAGER
            finishSelfIfNeeded();
        }
    }

    /**
     * Reads the activity's parallel lists directly, so notifyDataSetChanged must follow any change
     * to them.
     */
    private class ImageAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        ImageAdapter(Context context) {
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The count comes from the display names; the other two lists are kept the same
            // length.
            return mListDisplayNames.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // The layout is chosen only when no view is recycled; a recycled view keeps the layout
            // it was first inflated with.
            if (view == null) {
                if (mIsGlobalLayout) {
                    view = mLayoutInflater.inflate(R.layout.account_setup_guide_item_item, parent, false);
                } else if (!Utils.isDisplayOnSelf(AccountSetupGuide.this)
                        && getString(R.string.accattoguid_exchange_account).equals(
                        mListDisplayNames.get(position))) {
                    view = mLayoutInflater.inflate(R.layout.account_setup_guide_item_exchange_1, parent, false);
                } else {
                    view = mLayoutInflater.inflate(R.layout.account_setup_guide_item, parent, false);
                }
            }

            if (view == null) {
                return null;
            }

            TextView text = (TextView) view.findViewById(R.id.name);
            if (text != null) {
                text.setText(mListDisplayNames.get(position));
            }

            // Images are set only when the XML enabled them. The content description is "." when a
            // visible name exists, and is otherwise derived from the suffix by CommonHelper.
            if (mDisplayImage) {
                ImageView image = (ImageView) view.findViewById(R.id.logo);
                if (image != null) {
                    image.setImageBitmap(mListBitmap.get(position));
                    if (text != null && !TextUtils.isEmpty(text.getText())) {
                        image.setContentDescription(".");
                    } else {
                        image.setContentDescription(CommonHelper.getStringAfterMailPrefix(mListSuffixs.get(position)));
                    }
                }
            }
            return view;
        }
    }

    /*
     * execute OTA upgrade check in background thread, and show upgrade dialog if needed
     */
    private class OTAUpgradeCheckTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * The activity itself, used for the upgrade flag lookup off the UI thread.
         */
        private final Context mContext;

        public OTAUpgradeCheckTask(Context context) {
            mContext = context;
            LogUtils.d("AccountSetupGuide", "OTAUpgradeCheckTask constructor->");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            LogUtils.d("AccountSetupGuide", "OTAUpgradeCheckTask doInBackground->");
            // The flag is cleared as soon as it is read as true, so the dialog appears at most
            // once per set flag.
            boolean result = DBHelper.getUpgradeFromEMUI20Flag(mContext);
            if(result) {
                // IF upgrade from emui2.0, reset the flag. run only 1st time
                DBHelper.setUpgradeFromEMUI20Flag(mContext, false);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread, so the dialog is shown through the activity's fragment
            // manager.
            if (result) {
                LogUtils.d("AccountSetupGuide", "OTAUpgradeCheckTask->onPostExecute->show upgrade dialog...");
                // show upgrade dialog
                OTAUpgradeDialogFragment f = OTAUpgradeDialogFragment.newInstance();
                f.show(getFragmentManager(), "OTAUpgradeDialogFragment");
            }
            super.onPostExecute(result);
        }

    }
}
