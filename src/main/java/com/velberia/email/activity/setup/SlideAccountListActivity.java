/*
 * Shows the mail accounts from the accounts provider as a picker, with the caller's current
 * account disabled. The chosen account key goes back with result 11. A cursor loader fills the
 * adapter, and each load starts a worker that decodes and scales one icon per email address into a
 * shared map. The worker then posts a message so the list redraws with the icons. The map is
 * shared by the UI and worker threads, and every access to it synchronizes on it. The action bar
 * carries back and add-account buttons handled in onClick.
 */
package com.velberia.email.activity.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.android.email.R;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.email.statistics.KsoStatProxy;
import com.velberia.email.statistics.event.PageClickEvent;
import com.velberia.log.utils.LogUtils;
import com.android.email.content.CursorCreator;
import com.android.email.content.ObjectCursor;
import com.android.email.content.ObjectCursorLoader;
import com.android.email.providers.Account;
import com.android.email.providers.MailAppProvider;
import com.android.email.providers.UIProvider;
import com.velberia.mail.utils.ThreadPoolUtil;
import com.velberia.mail.utils.Utils;
import com.norvavio.mail.appcompat.app.AppCompatActivity;

import java.util.HashMap;

import miuix.appcompat.app.ActionBar;

public class SlideAccountListActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String LOG_TAG = "SlideAccount";

    /**
     * Extra used both ways: the caller passes the current account id in, and the result carries
     * the selected account key.
     */
    public static final String ACCOUNT_KEY = "accountKey";
    public static final int SLIDE_ACT_REQUEST_ACCOUNT = 10;
    public static final int SLIDE_ACT_RESULT_ACCOUNT = 11;
    private ListView listView;
    private Adapter adapter;
    /**
     * Icon cache keyed by email address, filled on a worker thread and read in getView, both under
     * its own monitor.
     */
    private HashMap<String, Bitmap> mIconMap = new HashMap<>();
    /**
     * Stays -1 when the caller passed no account.
     */
    private long selectAccountKey = -1;
    private LoaderManager.LoaderCallbacks mAccountCallbacks;
    private static final int LOADER_ACCOUNT_CURSOR = 0;
    private static final int MSG_IMAGE_LOADED = 1;
    ActionBar actionBar;
    /**
     * Redraws the list when the worker reports that icons are ready; it does nothing while the
     * adapter is unset.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_IMAGE_LOADED) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectAccountKey = getIntent().getLongExtra(ACCOUNT_KEY, -1);
        initActionBar();
        setContentView(R.layout.slide_account_list);
        listView = findViewById(R.id.listView);
        mAccountCallbacks = new AccountLoads();
        startAccountLoader();

        adapter = new Adapter(this, mIconMap);
        adapter.setSelectAcct(selectAccountKey);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Account account = (Account) adapter.getItem(position);
                // A tap on the current account, or on a position with no item, does nothing.
                // Position 0 also reports a click labeled combined.
                if (account != null && selectAccountKey != account.getId()) {
                    KingsoftAgent.onEventHappened("WPSMAIL_DRAWER_0D");
                    if (position == 0) {
                        KingsoftAgent.onEventHappened("WPSMAIL_DRAWER_0E");
                        KsoStatProxy.getInstance().onEventHappened(new PageClickEvent("menu", "combined"));
                    }
                    accountSelect(account);
                }
            }
        });
    }

    private void accountSelect(Account account) {
        Intent intent = new Intent();
        // Returns getAccountKey, while the selection check above compares getId.
        intent.putExtra(ACCOUNT_KEY, account.getAccountKey());
        setResult(SLIDE_ACT_RESULT_ACCOUNT, intent);
        finish();
    }

    private void initActionBar() {
        actionBar = getAppCompatActionBar();
        Utils.setActionBarBigTitleDisable(actionBar);

        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.slide_account_list_action_bar);

            View customView = actionBar.getCustomView();

            customView.findViewById(R.id.bill_actionbar_back_btn).setOnClickListener(this);
            customView.findViewById(R.id.add_account).setOnClickListener(this);
        }
        actionBar.setTitle(R.string.account_change);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending redraws and nulls the field, so a worker still in loadImage sees null
        // and does not post.
        mHandler.removeMessages(MSG_IMAGE_LOADED);
        mHandler = null;
    }

    /**
     * Callers match SLIDE_ACT_REQUEST_ACCOUNT in onActivityResult and read ACCOUNT_KEY when the
     * result is SLIDE_ACT_RESULT_ACCOUNT.
     */
    public static void startSlideAccountList(Activity activity, long currentAccountKey) {
        Intent intent = new Intent(activity, SlideAccountListActivity.class);
        intent.setPackage(activity.getPackageName());
        intent.putExtra(ACCOUNT_KEY, currentAccountKey);
        activity.startActivityForResult(intent, SLIDE_ACT_REQUEST_ACCOUNT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bill_actionbar_back_btn:
                onBackPressed();
                break;
            case R.id.add_account:
                addAccount();
                break;
        }
    }

    private void addAccount() {
        KingsoftAgent.onEventHappened("WPSMAIL_DRAWER_0C");

        AccountAddActivity.actionNewAccountWithResult4Result(this, -1);
    }

    /**
     * Holds one row's views; initView hides the arrow and divider, so a row shows only the icon
     * and two text lines.
     */
    private static class ViewHolder {

        View root;
        ImageView leftIcon;
        TextView title;
        TextView subTitle;

        public void initView(View view) {
            this.root = view;
            leftIcon = view.findViewById(R.id.imageView);
            title = view.findViewById(R.id.textView);
            subTitle = view.findViewById(R.id.textView2);
            view.findViewById(R.id.arrowRight).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.dividerLine).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the array given to setAccounts. The icon map is the activity's own map, passed by
     * reference, so icons added later show on the next redraw.
     */
    private static class Adapter extends BaseAdapter {
        Account[] accounts;

        private Context mContext;
        private LayoutInflater inflater;
        private HashMap<String, Bitmap> icons;
        private long selectAcct = -1;

        public Adapter(Context context, HashMap<String, Bitmap> iconCache) {
            this.mContext = context;
            this.icons = iconCache;
        }

        public void setAccounts(Account[] accounts) {
            this.accounts = accounts;
            notifyDataSetChanged();
        }

        public void setSelectAcct(long selectAcct) {
            this.selectAcct = selectAcct;
        }

        @Override
        public int getCount() {
            return accounts == null ? 0 : accounts.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns null when there are no accounts or the position is out of range; the click
            // handler checks for that.
            return accounts == null ? null : accounts.length <= position || position < 0 ? null : accounts[position];
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions; selection uses the Account itself.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (inflater == null) {
                inflater = LayoutInflater.from(mContext);
            }
            ViewHolder holder;
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.folder_account_item, parent, false);
                holder = new ViewHolder();
                holder.initView(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Account account = accounts[position];
            holder.title.setText(account.getDisplayName());
            holder.subTitle.setText(account.getEmailAddress());

            // A row whose icon isn't cached yet gets no image call here; the redraw after
            // loadImage fills it in.
            if (icons != null) {
                synchronized (icons) {
                    if (icons.containsKey(account.getEmailAddress())) {
                        holder.leftIcon.setImageBitmap(icons.get(account.getEmailAddress()));
                    }
                }
            }

            // The current account's row is disabled as a visual mark; the click handler ignores it
            // separately.
            if (selectAcct == account.getId()) {
                holder.root.setEnabled(false);
            } else {
                holder.root.setEnabled(true);
            }
            return convertView;
        }

    }


    private boolean updateAccounts(ObjectCursor<Account> cursor) {
        boolean result = false;

        // A null or empty cursor leaves the adapter unchanged and returns false.
        if (cursor != null && cursor.moveToFirst()) {
            Account[] allAccounts = Account.getAllAccounts(cursor);
            adapter.setAccounts(allAccounts);
            Log.i("acc_info", "size=" + allAccounts.length);
            // Icon decoding runs on a worker pool, using the same array the adapter now holds.
            ThreadPoolUtil.getCacheWorkThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    loadImage(allAccounts);
                }
            });

            result = true;

        }

        return result;
    }

    public void startAccountLoader() {
        final LoaderManager lm = getLoaderManagerX();
        // initLoader reuses an existing loader 0, for example across configuration changes,
        // instead of querying again.
        lm.initLoader(LOADER_ACCOUNT_CURSOR, Bundle.EMPTY, mAccountCallbacks);
    }

    private class AccountLoads implements LoaderManager.LoaderCallbacks<ObjectCursor<Account>> {
        final String[] mProjection = UIProvider.ACCOUNTS_PROJECTION;
        final CursorCreator<Account> mFactory = Account.FACTORY;


        @Override
        public Loader<ObjectCursor<Account>> onCreateLoader(int id, Bundle args) {
            Loader<ObjectCursor<Account>> loader = null;
            if (id == LOADER_ACCOUNT_CURSOR) {
                LogUtils.d(LOG_TAG, "LOADER_ACCOUNT_CURSOR created");
                loader = new ObjectCursorLoader<Account>(SlideAccountListActivity.this,
                        MailAppProvider.getAccountsUri(), mProjection, mFactory);
            } else {
                LogUtils.wtf(LOG_TAG, "Got an id  (%d) that I cannot create!",
                        id);
            }

            return loader;

        }

        @Override
        public void onLoadFinished(Loader<ObjectCursor<Account>> loader, ObjectCursor<Account> data) {
            if (data == null) {
                LogUtils.e(LOG_TAG, "Received null cursor from loader id: %d",
                        loader.getId());
            }
            switch (loader.getId()) {
                case LOADER_ACCOUNT_CURSOR:
                    // Null or empty results are ignored, so a list that already had accounts keeps
                    // them.
                    if (data != null && data.getCount() != 0) {
                        updateAccounts(data);
                    }
                    break;
                default:

                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<ObjectCursor<Account>> loader) {
        }
    }

    /**
     * Decodes each address's type icon at most once per activity instance and scales it square to
     * the ui_22_dp dimension in pixels. One redraw message follows after all icons are in the map.
     */
    private void loadImage(Account[] allAccounts) {
        if (allAccounts == null) {
            return;
        }
        for (Account account : allAccounts) {
            // Checking and storing happen in separate locked blocks, so decoding runs without
            // holding the lock.
            synchronized (mIconMap) {
                if (mIconMap.containsKey(account.getEmailAddress())) {
                    continue;
                }
            }

            Bitmap originalImage = BitmapFactory.decodeResource(getResources(), AccountIconUtil.getAccountTypeIconID(account.getEmailAddress(), this));
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalImage, (int) (getResources().getDimension(R.dimen.ui_22_dp)), (int) (getResources().getDimension(R.dimen.ui_22_dp)), true);

            synchronized (mIconMap) {
                mIconMap.put(account.getEmailAddress(), scaledBitmap);
            }
        }
        // The handler is cleared in onDestroy, so read it once.
        Handler handler = mHandler;
        // Reads the local copy taken above, which stays stable even if onDestroy nulls the field
        // meanwhile.
        if (handler != null) {
            handler.sendEmptyMessage(MSG_IMAGE_LOADED);
        }
    }
}
