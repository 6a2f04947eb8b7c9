/*
 * Lists the entries inside a zip or rar email attachment and opens the entry the user taps.
 * onCreate packs the attachment id and data Uri into a Bundle and starts FileInfoLoader. The
 * loader resolves the archive path, reads its entry list, adds icons and sizes, and sorts it off
 * the main thread; onLoadFinished then fills the adapter. Picking a sort order in the dialog calls
 * sort(), which restarts the loader with the new order and saves the choice in SharedPreferences.
 * A tapped entry is extracted on a worker thread, and showUnzippedAttachment opens it with an
 * ACTION_VIEW intent.
 */
package com.velberia.email.mail.attachment;

import android.app.ActionBar;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.email.R;
import com.android.emailcommon.provider.EmailContent;
import com.velberia.email.mail.attachment.utils.AttachmentUtils;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.android.email.providers.Attachment;
import com.velberia.log.utils.LogTag;
import com.velberia.log.utils.LogUtils;
import com.velberia.mail.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import miui.app.Activity;
import miui.app.AlertDialog;

public class ZipViewerActivity extends Activity implements LoaderManager.LoaderCallbacks<List<FileInfo>>,
        AttachmentUtilities.PushWpsOfficeCallback {
    private static final String LOG_TAG = LogTag.getLogTag();
    /**
     * The single loader id, used by both initLoader and restartLoader, so a restart replaces the
     * current loader.
     */
    private static final int ZIPPED_LOADER = 0;
    /**
     * Bundle keys shared by the activity and FileInfoLoader for passing the archive source and the
     * sort order.
     */
    private static final String KEY_ATTACHMENT_URI = "attachmentUri";
    public static final String KEY_ATTACHMENT_ID = "attachmentId";
    private static final String KEY_FI_SORT = "fiSort";
    /**
     * Sort codes 0 to 3 match the item positions in the sort dialog, so the dialog's "which" index
     * is passed straight to sort().
     */
    private static final int FI_SORT_NAME = 0;
    private static final int FI_SORT_MIME = 1;
    private static final int FI_SORT_SIZE = 2;
    private static final int FI_SORT_DATE = 3;
    private static final String PREF_FILENAME = "ZipViewActivity";
    /**
     * Preference key holding the last index picked in the sort dialog, stored in the PREF_FILENAME
     * file.
     */
    private static final String LATEST_SORT_CHOICE = "latestSortChoice";
    /**
     * Message codes handled by mHandler; DIALOG_SORT_ATTACHMENT is also used as a message code,
     * not as a dialog id.
     */
    private static final int CMD_LOAD_DATA_START = 1;
    private static final int CMD_LOAD_DATA_DONE = 2;
    private static final int DIALOG_SORT_ATTACHMENT = 513;
    private AttachmentAdapter mZipFilesAdapter = null;
    private ListView mListView = null;
    private long mAttId;
    private Uri mAttUri;
    /**
     * Held only in memory through writePassword/readPassword, and reset to null in onCreate and
     * onDestroy.
     */
    private String mZipFilePassword;
    private RelativeLayout mActionBarView = null;
    public static final String ZIP_PREFERENCE = "ZipViewer";
    public static final String KEY_ZIPPED_PASSWORD = "password";
    private LinearLayout mEmptyGroup;
    private TextView mEmptyView;
    private ProgressBar mLoadingIndicator;
    private SharedPreferences mSharedPrefrences;
    private AlertDialog mSortAlertDialog = null;
    /**
     * Starts as name order, which matches both the loader's first load and the action bar
     * subtitle, so sort(FI_SORT_NAME) on a fresh activity does nothing.
     */
    private int mSortBy = FI_SORT_NAME;

    private static String getZippedFileName(Context context, long attId, String attUri) {
        String zippedFileName = null;
        if (attId != -1) {
            // Fetch attachment's uri from DB.
            Cursor c = context.getContentResolver().query(EmailContent.Attachment.CONTENT_URI,
                    new String[] {"contentUri"}, "_id = ?",
                    new String[] {String.valueOf(attId)}, null);
            try {
                // Zero or several matching rows leave the result null rather than picking one.
                if (c != null && c.getCount() == 1) {
                    c.moveToFirst();
                    int idxUri = c.getColumnIndex("contentUri");
                    zippedFileName = c.getString(idxUri);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed on every path, including when reading the column throws.
                if (c != null) {
                    c.close();
                }
            }
        } else {
            zippedFileName = attUri;
        }

        if (zippedFileName != null && zippedFileName.startsWith("file://")) {
            zippedFileName = zippedFileName.substring("file://".length());
        }

        return zippedFileName;
    }

    public void writePassword(String passwordZip) {
        this.mZipFilePassword = passwordZip;
    }

    public String readPassword() {
        return mZipFilePassword;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The args bundle carries no sort key, so the loader's getInt default of 0 makes the first
        // load sort by name.
        super.onCreate(savedInstanceState);

        mSharedPrefrences = this.getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE);
        Bundle args = new Bundle();
        Intent intent = getIntent();
        // -1 when the extra is absent, which makes getZippedFileName fall back to the intent's
        // data Uri.
        mAttId = intent.getLongExtra(KEY_ATTACHMENT_ID, -1);
        args.putLong(KEY_ATTACHMENT_ID, mAttId);
        mAttUri = intent.getData();
        if (mAttUri != null) {
            args.putString(KEY_ATTACHMENT_URI, mAttUri.toString());
        }
        // Runs before setContentView; it only touches the action bar, not the content layout.
        customizeActionbar();
        mZipFilePassword = null;
        setContentView(R.layout.zip_viewer_activity_layout);
        mListView = (ListView)findViewById(R.id.zipview_listview);
        mZipFilesAdapter = new AttachmentAdapter(this);
        mListView.setAdapter(mZipFilesAdapter);
        mEmptyGroup = (LinearLayout)findViewById(R.id.empty_view_group);
        // The ListView shows this group whenever the adapter is empty, including before the first
        // load finishes.
        mListView.setEmptyView(mEmptyGroup);
        mEmptyView = (TextView)findViewById(R.id.zip_viewer_empty_view);
        mLoadingIndicator = (ProgressBar)findViewById(R.id.zip_viewer_loading);
        // initLoader reuses an existing loader with this id, for example after a configuration
        // change, instead of loading again.
        getLoaderManager().initLoader(ZIPPED_LOADER, args, this);
        // Posted, not run inline, so the loading state is applied on the main looper after
        // onCreate returns.
        mHandler.obtainMessage(CMD_LOAD_DATA_START).sendToTarget();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                final FileInfo fi = mZipFilesAdapter.getItem(pos);
                String unzippedFilePath = fi.getName();
                com.android.email.utils.MimeType.resolveMimeType(unzippedFilePath, null);
                new File(unzippedFilePath);

                // Extraction does file I/O, so it runs on a new thread rather than on the click's
                // main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The archive path is resolved again here, the same way the loader does,
                        // so extraction reads the same file that was listed.
                        String zippedFile = ZipViewerActivity.getZippedFileName(getBaseContext(), mAttId,
                                mAttUri != null ? mAttUri.toString() : null);

                        if (zippedFile.trim().length() > 0) {
                            try {
                                // Percent-decodes the path, for example "%20" to a space, matching
                                // the decoding in loadInBackground.
                                zippedFile = URLDecoder.decode(zippedFile, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        boolean isRar = false;
                        EmailContent.Attachment attachment = null;
                        try {
                            // An explicit isRarCompressedFile extra takes precedence. When
                            // present, the attachment row is never read and a false value leads to
                            // unzip. When absent, the stored attachment's MIME type decides.
                            if (ZipViewerActivity.this.getIntent().hasExtra("isRarCompressedFile")) {
                                isRar = ZipViewerActivity.this.getIntent().getBooleanExtra("isRarCompressedFile",
                                        false);
                            } else {
                                attachment = EmailContent.Attachment.restoreAttachmentWithId(getApplicationContext(), mAttId);
                            }
                            // Rar extraction is used if either the intent flag or the stored MIME
                            // type says rar; every other case goes to unzip.
                            if (isRar || (attachment != null && AttachmentUtils.isRarCompressedFile(attachment.mMimeType))) {
                                AttachmentManagerUtilities.unRarAndOpen(ZipViewerActivity.this, zippedFile, null, fi);
                            } else {
                                AttachmentManagerUtilities.unzipAndOpen(ZipViewerActivity.this, zippedFile, null, fi);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

        });
        // Built once and reused. The checked item is the saved choice when the restore flag is on,
        // otherwise position 0 (name).
        mSortAlertDialog = new AlertDialog.Builder(this)
                .setTitle((R.string.sort_attachment))
                .setSingleChoiceItems(
                        new String[] {getString(R.string.menu_att_mgr_order_name), getString(R.string.menu_att_mgr_order_mime), getString(R.string.menu_att_mgr_order_size), getString(R.string.menu_att_mgr_order_rev_date), }, AttachmentOffOn.isRestoreSortStateEabled ? mSharedPrefrences.getInt(
                                LATEST_SORT_CHOICE, 0)
                                : 0, new SortChoiceDialog()).create();
        // Applies the saved order at startup. For example, a saved 2 moves mSortBy from 0 to 2 and
        // restarts the loader with size order; a saved 0 changes nothing.
        if (AttachmentOffOn.isRestoreSortStateEabled) {
            sort(mSharedPrefrences.getInt(LATEST_SORT_CHOICE, 0));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Does nothing when the activity has no action bar, leaving mActionBarView null, which
     * updateActionbarTitle checks for.
     */
    private void customizeActionbar() {
        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            mActionBarView = (RelativeLayout)(this.getLayoutInflater()
                    .inflate(R.layout.attach_actionbar_view, null));
            TextView title = (TextView)mActionBarView.findViewById(R.id.ab_title);
            TextView subtitle = (TextView)mActionBarView.findViewById(R.id.ab_subtitle);
            title.setMovementMethod(new ScrollingMovementMethod());
            title.setText(this.getString(R.string.attachment_mgr_name));
            subtitle.setMovementMethod(new ScrollingMovementMethod());
            // The initial subtitle shows name order, matching the initial mSortBy.
            subtitle.setText(getString(R.string.att_mgr_title_order_name));

            ImageView backIcon = (ImageView)mActionBarView.findViewById(R.id.ic_home);
            backIcon.setImageResource(R.drawable.miui_actionbar_back);
            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ZipViewerActivity.this.onBackPressed();
                }
            });

            View sortIcon = mActionBarView.findViewById(R.id.sort_img_attachment);

            // The click only posts a message; mHandler shows the sort dialog on the main looper.
            sortIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    mHandler.obtainMessage(DIALOG_SORT_ATTACHMENT).sendToTarget();
                }
            });
            actionBar.setCustomView(mActionBarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
            actionBar.setDisplayShowCustomEnabled(true);
        }

    }

    /**
     * Only the subtitle varies with the sort code; codes outside 0 to 3 leave both texts
     * unchanged.
     */
    private void updateActionbarTitle(int sortCmd) {
        if (mActionBarView != null) {
            TextView title = (TextView)mActionBarView.findViewById(R.id.ab_title);
            TextView subtitle = (TextView)mActionBarView.findViewById(R.id.ab_subtitle);
            switch (sortCmd) {
                case FI_SORT_NAME: {

                    title.setText(this.getString(R.string.attachment_mgr_name));
                    subtitle.setText(getString(R.string.att_mgr_title_order_name));
                    break;
                }
                case FI_SORT_MIME: {
                    title.setText(this.getString(R.string.attachment_mgr_name));
                    subtitle.setText(getString(R.string.att_mgr_title_order_mime));
                    break;
                }
                case FI_SORT_SIZE: {
                    title.setText(this.getString(R.string.attachment_mgr_name));
                    subtitle.setText(getString(R.string.att_mgr_title_order_size));
                    break;
                }
                case FI_SORT_DATE: {
                    title.setText(this.getString(R.string.attachment_mgr_name));
                    subtitle.setText(getString(R.string.att_mgr_title_order_rev_date));
                    break;
                }
            }

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the in-memory password so it does not outlive the activity.
        mZipFilePassword = null;
    }

    /**
     * A fresh bundle repeats the id and Uri because the restarted loader is built from this bundle
     * alone. Choosing the current order again changes nothing and keeps the loaded list.
     */
    private void sort(int sortBy) {
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_ATTACHMENT_ID, mAttId);
        bundle.putString(KEY_ATTACHMENT_URI, mAttUri != null ? mAttUri.toString() : null);
        if (mSortBy != sortBy) {
            bundle.putInt(KEY_FI_SORT, sortBy);
            mSortBy = sortBy;
            updateActionbarTitle(sortBy);
            // restartLoader creates a new FileInfoLoader through onCreateLoader, so its empty
            // cache forces a fresh read and sort.
            getLoaderManager().restartLoader(ZIPPED_LOADER, bundle, this);
        }

    }

    /**
     * Maps the dialog's item index to a sort code, then saves it even when it equals the current
     * order. commit writes synchronously before the dialog is dismissed.
     */
    public class SortChoiceDialog implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            ZipViewerActivity.this.sort(which);
            // Update the preference
            SharedPreferences.Editor editor = mSharedPrefrences.edit();
            editor.putInt(LATEST_SORT_CHOICE, which);
            editor.commit();
            dialog.dismiss();

        }
    }

    /**
     * A Handler built with no arguments binds to the Looper of the thread constructing the
     * activity, so all these UI updates run there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DIALOG_SORT_ATTACHMENT:
                    mSortAlertDialog.show();
                    break;
                case CMD_LOAD_DATA_START: {

                    // Loading start hides the empty-state text and sets the spinner to
                    // indeterminate.
                    mEmptyView.setVisibility(View.GONE);
                    mLoadingIndicator.setIndeterminate(true);
                    break;
                }
                case CMD_LOAD_DATA_DONE: {
                    // Loading done reveals the empty-state text and hides the spinner; the empty
                    // group itself appears only if the adapter has no items.
                    mEmptyView.setVisibility(View.VISIBLE);
                    mLoadingIndicator.setVisibility(View.GONE);
                    break;
                }

            }
            super.handleMessage(msg);
        }
    };

    public static void showUnzippedAttachment(Context context, String path, String attMimeType) {
        // Defaults to offering the file to the push check first.
        showUnzippedAttachment(context, path, attMimeType, true);
    }

    /**
     * Builds a view intent with a file-provider Uri and a read grant.
     * AttachmentUtilities.isPushWpsAttachment may claim it first; only if it returns false is the
     * intent started directly.
     */
    public static void showUnzippedAttachment(Context context, String path, String attMimeType,
            boolean isPushWps) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        String mimeType = Utils.normalizeMimeType(attMimeType);
        Utils.setIntentDataAndTypeAndNormalize(intent, Utils.getFileProviderUriFromAbsolutePath(
                Uri.fromFile(new File(path)), context), mimeType);
        // isPushWps is false when called back from openAttachmentAfterPushWPS, so the intent is
        // then started directly.
        boolean handled = isPushWps
                && AttachmentUtilities.isPushWpsAttachment(context, intent, null, path,
                attMimeType);
        if (!handled) {
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                try {
                    // May run on a worker thread, which needs a Looper to show the dialog.
                    boolean prepared = false;
                    // Callers such as the item-click worker thread have no Looper, and showing a
                    // dialog needs one. In that case a Looper is prepared here.
                    if (Looper.myLooper() == null) {
                        Looper.prepare();
                        prepared = true;
                    }
                    int dialogMessage = R.string.no_application_found;
                    int dialogTitle = R.string.no_application_found_title;
                    // Non-Activity contexts and finishing activities get no dialog, only the log
                    // line below.
                    Activity activity = (Activity)(context instanceof Activity ? context : null);
                    if (activity != null && !activity.isFinishing()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        AlertDialog dialog = builder.setMessage(dialogMessage)
                                .setTitle(dialogTitle)
                                .setPositiveButton(
                                        R.string.confirm,
                                        null)
                                .create();
                        // On a thread prepared here, Looper.loop blocks until the dismiss listener
                        // quits it, so that thread waits while the dialog is open.
                        if (prepared) {
                            final Looper looper = Looper.myLooper();
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface d) {
                                    looper.quit();
                                }
                            });
                        }
                        dialog.show();
                        if (prepared) {
                            Looper.loop();
                        }
                    }
                } catch (Exception ex) {
                    LogUtils.e(LOG_TAG, ex, "AlertDialog show() is error!");
                }
                // Logged whether or not the dialog could be shown.
                LogUtils.e(LOG_TAG, e, "Couldn't find Activity for intent");
            }
        }
    }

    @Override
    public void openAttachmentAfterPushWPS(Context c, Attachment att,
            String actualAttachmentSavePath,
            String mimeType) {
        // Passes false so the file is opened directly instead of being offered to the push check
        // again.
        showUnzippedAttachment(c, actualAttachmentSavePath, mimeType, false);
    }

    /**
     * Picks the reader from the last three characters of the path, ignoring case, so "docs.RAR" is
     * read as rar and any other ending as zip. Failures are logged and the list assigned so far is
     * returned, starting as an empty list.
     */
    private static ArrayList<FileInfo> getCompressedFileInfo(String zipFile) {
    	ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();
    	try
    	{
    		String extension = zipFile.substring(zipFile.length()-3);
    		if(extension.equalsIgnoreCase("rar"))
    		{
    			try {
                	String tempRarFile = null; 
    			// Exceptions from the rar reader are caught here, so only the zip path reaches the
    			// outer handlers.
    			fileInfos = AttachmentManagerUtilities.getRarFileInfo(tempRarFile,zipFile);
              
                } catch (Exception e1) {
					e1.printStackTrace();
				}
    		}
    		else
    		{
    			fileInfos = AttachmentManagerUtilities.getZipFileInfo(null,zipFile);
    		}
    	}
    	catch (UnsupportedEncodingException e) {
            LogUtils.e(LOG_TAG, e, "Unsupported Encoding Exception");
            e.printStackTrace();
        } catch (IOException e) {
            LogUtils.e(LOG_TAG, e, "File does not exist : ", zipFile.toString());
            e.printStackTrace();
        }
        return fileInfos;
    }

    @Override
    public Loader<List<FileInfo>> onCreateLoader(int id, Bundle args) {
        // The id is ignored because this activity runs only one loader; args carry the source and
        // sort order.
        return new FileInfoLoader(this, args);
    }

    @Override
    public void onLoadFinished(Loader<List<FileInfo>> loader, List<FileInfo> fileInfo) {
        // Replaces the whole list; a null result, such as an unresolved path, leaves the adapter
        // empty.
        mZipFilesAdapter.clear();
        if (fileInfo != null) {
            mZipFilesAdapter.addAll(fileInfo);
        }
        // Sent after the adapter update so the spinner hides only once the new contents are in
        // place.
        mHandler.obtainMessage(CMD_LOAD_DATA_DONE).sendToTarget();
    }

    @Override
    public void onLoaderReset(Loader<List<FileInfo>> loader) {
        // Drops items from a loader that is being reset so the adapter holds none of its data.
        mZipFilesAdapter.clear();
    }

    /**
     * Static, so it holds no reference to the activity. It gets its inputs from the bundle and
     * keeps the last result in mFilesInfo for reuse on restart.
     */
    static class FileInfoLoader extends AsyncTaskLoader<List<FileInfo>> {
        private String mAttUri = null;
        private long mAttId = -1;
        private List<FileInfo> mFilesInfo;
        /**
         * Stays -1 only when built without a bundle. With a bundle, getInt returns 0 when the sort
         * key is missing, so loads sort by name.
         */
        private int mSortBy = -1;

        public FileInfoLoader(Context context) {
            this(context, null);
        }

        public FileInfoLoader(Context context, Bundle b) {
            super(context);
            if (b != null) {
                mAttId = b.getLong(KEY_ATTACHMENT_ID, -1);
                mAttUri = b.getString(KEY_ATTACHMENT_URI);
                mSortBy = b.getInt(KEY_FI_SORT);
            }
        }

        /**
         * Sorts the list in place. Name order is case-sensitive, so "B.txt" comes before "a.txt".
         * MIME order ignores case, size order is ascending, and date order is newest first. Any
         * other code leaves the list order unchanged.
         */
        private void sortFileInfo(List<FileInfo> fileInfo, int sortBy) {
            switch (sortBy) {
                case FI_SORT_NAME: {
                    Collections.sort(fileInfo, new Comparator<FileInfo>() {
                        @Override
                        public int compare(FileInfo a, FileInfo b) {
                            return a.getName().compareTo(b.getName());
                        }
                    });
                    break;
                }
                case FI_SORT_MIME: {
                    Collections.sort(fileInfo, new Comparator<FileInfo>() {
                        @Override
                        public int compare(FileInfo a, FileInfo b) {
                            return a.getMime().compareToIgnoreCase(b.getMime());
                        }
                    });
                    break;
                }
                case FI_SORT_SIZE: {
                    Collections.sort(fileInfo, new Comparator<FileInfo>() {
                        @Override
                        public int compare(FileInfo a, FileInfo b) {
                            // The difference of the sizes orders entries ascending; for sizes 10
                            // and 30 the result is -20, so the 10-byte entry comes first.
                            return (int)(a.getSize() - b.getSize());
                        }
                    });
                    break;
                }
                case FI_SORT_DATE: {
                    Collections.sort(fileInfo, new Comparator<FileInfo>() {
                        @Override
                        public int compare(FileInfo a, FileInfo b) {
                            // The arguments are swapped so the later time sorts first; times 100
                            // and 200 give 200 first.
                            return Long.compare(b.getDate().getTime(), a.getDate().getTime());
                        }
                    });
                    break;
                }

                default:
                    break;
            }
        }

        @Override
        public List<FileInfo> loadInBackground() {
            // Runs on the loader's background thread. When the path is null or blank, nothing is
            // read and mFilesInfo is returned, which is null on a first load.
            String mZippedFileName = getZippedFileName(getContext(), mAttId, mAttUri);
            if (mZippedFileName != null && mZippedFileName.trim().length() > 0) {
				try 
				{
					mZippedFileName = URLDecoder.decode(mZippedFileName, "UTF-8");
				} catch (UnsupportedEncodingException e) 
				{
					e.printStackTrace();
				}

				// The list is assigned before decoration, so the loop below changes the same
				// objects that are cached and delivered.
				mFilesInfo = getCompressedFileInfo(mZippedFileName);
				if (mFilesInfo != null && mFilesInfo.size() > 0) 
				{ String name;
				String mimeType;
				for (FileInfo fi : mFilesInfo) {
					name = fi.getName();
					// The icon comes from the MIME type resolved from the entry name, and the size
					// is turned into display text with the context's resources.
					mimeType = com.android.email.utils.MimeType.resolveMimeType(name, null);
					fi.setFormatIcon(AttachmentUtils.getAttachmentFormatIcon(mimeType, name));
					fi.setDisplaySize(
							com.velberia.mail.utils.AttachmentUtils.convertToHumanReadableSize(
									getContext(), fi.getSize()));
				}
				// Sorting runs after decoration and works on the cached list, so a redelivered
				// result keeps this order.
				if (mSortBy != -1) {
					sortFileInfo(mFilesInfo, mSortBy);
				}
                   }
            }
            return mFilesInfo;
        }

        @Override
        public void deliverResult(List<FileInfo> data) {
            super.deliverResult(data);
        }

        @Override
        protected void onReset() {
            super.onReset();

        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            // A cached result is delivered at once, for example when the activity returns to the
            // foreground.
            if (mFilesInfo != null) {
                deliverResult(mFilesInfo);
            }

            // A reload happens only on a content change or when nothing is cached yet, which is
            // always the case for a loader just created by restartLoader.
            if (takeContentChanged() || mFilesInfo == null) {
                forceLoad();
            }
        }

        @Override
        protected void onStopLoading() {
            super.onStopLoading();
        }

        @Override
        public void onCanceled(List<FileInfo> data) {
            super.onCanceled(data);
        }
    }

}
