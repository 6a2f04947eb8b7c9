/*
 * Lets the user browse folders under external storage and save one of them as either the
 * attachment save path or the log file path, depending on the path_type extra. The current folder
 * is held in curPath, and each change to it restarts loader 0, which lists that folder through
 * FileLoaderX into mFileList for the list adapter. A breadcrumb row of tabs mirrors curPath: a
 * fixed root tab plus one tab for each folder level, kept in mArrayList in step with the views in
 * mScrollView. Save writes curPath to the chosen preference and returns it to the caller under
 * update_path.
 */
package com.velberia.email.activity.setup;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.android.email.R;
import com.velberia.email.permissons.PermissionUtil;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.filemanager.FileLoaderX;
import com.velberia.log.utils.DebugSettingsPreference;
import com.velberia.mail.preferences.MailPrefs;
import com.velberia.mail.ui.TextAndImageView;
import com.velberia.mail.utils.Utils;
import com.norvavio.mail.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import miuix.appcompat.app.ActionBar;

public class AttachmentPathManagerActivity extends AppCompatActivity
                                           implements TextAndImageView.OnViewClickListener,
                                           LoaderManager.LoaderCallbacks<ArrayList<File>> {

    public static final String UPDATE_PATH = "update_path";
	public static final String CHANGE_PATH_TYPE= "path_type";

	public static final int CHANGE_ATT_SAVE_PATH = 101;
	public static final int CHANGE_LOG_SAVE_PATH = 102;

    private static final int VIEW_SCROLLER_TO_RIGHT = 2;

    private static final int REQUEST_STORAGE_PERMISSIONS = 1012;

    /**
     * Serves both as the text of the root tab and as the depth limit in initTabView.
     */
    public static final String FILE_ROOT_PATH = Environment.getExternalStorageDirectory()
            .toString();
    private ImageView mBack;
    private Button mSave;
    private TextAndImageView mFilePathRoot;
    private LinearLayout mScrollView;
    private HorizontalScrollView mScrollerViewLayout;
    private ListView mListView;
    private ArrayList<File> mFileList = new ArrayList<File>();
    private FilePathAdapter mAdapter;
    /**
     * Index 0 is always the root tab, which lives outside mScrollView, so list entry i matches
     * child i - 1 of mScrollView.
     */
    private ArrayList<TextAndImageView> mArrayList = new ArrayList<TextAndImageView>();
    /**
     * This is only a start value; init replaces it with the saved path before the first load.
     */
    private String curPath = new String(FILE_ROOT_PATH);
	private int mChangeType = 0;

    Handler mHandle = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == VIEW_SCROLLER_TO_RIGHT) {
                mScrollerViewLayout.fullScroll(View.FOCUS_RIGHT);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_att_save_path_layout);
		// This must run before init, because getPath picks which preference to read based on
		// mChangeType.
		initChangeType(getIntent());
        initActionBar();
        init();
    }

	private void initChangeType(Intent intent) {
		// If the extra is missing, the screen edits the attachment save path.
		mChangeType = intent.getIntExtra(CHANGE_PATH_TYPE, CHANGE_ATT_SAVE_PATH);
	}

	private void initActionBar() {
        ActionBar actionBar = getAppCompatActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.set_att_save_path_actionbar);
            mBack = (ImageView)actionBar.getCustomView().findViewById(R.id.set_att_save_path_back);
            mBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            mSave = (Button)actionBar.getCustomView().findViewById(R.id.set_att_save_path_save);
            mSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updatePreference();
                }
            });
        }
    }

    private void updatePreference() {
		// A type matching neither case writes no preference but still returns the path and closes
		// the screen.
		switch(mChangeType){
			case CHANGE_ATT_SAVE_PATH:
				MailPrefs.get(getBaseContext()).setFileSavePath(curPath);
				break;
			case CHANGE_LOG_SAVE_PATH:
				DebugSettingsPreference.getInstance().setLogFilePath(curPath);
				break;
		}
        Intent intent = new Intent();
        intent.putExtra(UPDATE_PATH, curPath);
        setResult(RESULT_OK, intent);
        finish();
    }

	private String getPath() {
		// Any type other than the log path reads the attachment save path.
		if (mChangeType != CHANGE_LOG_SAVE_PATH) {
			return MailPrefs.get(this).getFileSavePath();
		}
		return DebugSettingsPreference.getInstance().getLogFilePath(this);
	}

	private void init() {

        curPath = getPath();

        mFilePathRoot = (TextAndImageView)findViewById(R.id.file_path_select_root);
        mFilePathRoot.setTextViewMessage(FILE_ROOT_PATH);
        mFilePathRoot.setClick(this);

        mScrollView = (LinearLayout)findViewById(R.id.file_path_select_other_tab);
        mScrollerViewLayout = (HorizontalScrollView)findViewById(R.id.file_path_select_scrollview);

        mArrayList.clear();
        mArrayList.add(mFilePathRoot);

        initTabView(curPath);

        scrollToRight();

        // The first load may start before storage permission is granted;
        // onRequestPermissionsResult restarts the loader once it is.
        getLoaderManagerX().initLoader(0, null, AttachmentPathManagerActivity.this);

        mListView = (ListView)findViewById(R.id.file_path_select_listview);
        mAdapter = new FilePathAdapter(this, mFileList);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adpter, View view, int position, long id) {
                // Each tapped entry is treated as a folder to enter: curPath moves to it, the list
                // reloads, and a tab for it is added at the end.
                if (mFileList != null && mFileList.size() > 0) {
                    File curFile = mFileList.get(position);
                    curPath = curFile.getPath();
                    getLoaderManagerX().restartLoader(0, null, AttachmentPathManagerActivity.this);
                    updateTabView(curFile);
                    scrollToRight();
                }
            }
        });
        List<String> permissions = new ArrayList<>();
        if(!PermissionUtil.grantedPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if(!PermissionUtil.grantedPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if(permissions.size() > 0) {
            ActivityCompat.requestPermissions(this, PermissionUtil.getPermissionWithDes(permissions.toArray(new String[permissions.size()]),this), REQUEST_STORAGE_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_STORAGE_PERMISSIONS) {
            // If any requested permission is denied, the screen shows a toast and closes instead
            // of listing files.
            if (!PermissionUtil.verifyPermissions(grantResults)) {
                Utility.showToast(R.string.att_download_failed_permission_denied, Toast.LENGTH_SHORT);
                finish();
                return;
            }
            getLoaderManagerX().restartLoader(0, null, AttachmentPathManagerActivity.this);
        }
    }

    private void updateTabView(File curFile) {
        // Each tab keeps the folder's full path as its message, and onViewClick reads it back as
        // the new curPath.
        TextAndImageView textAndImage = new TextAndImageView(getBaseContext(), curFile.getName(),
                R.color.tab_text_secondary_color,
                curFile.getPath());
        // In dark mode the first view is discarded and rebuilt with the dark text color.
        if(Utils.isDarkMode()) {
            textAndImage = new TextAndImageView(getBaseContext(), curFile.getName(),
                    R.color.tab_text_secondary_color_dark,
                    curFile.getPath());
        }
        textAndImage.setClick(this);
        mScrollView.addView(textAndImage);
        mArrayList.add(textAndImage);
    }

    /**
     * Adds one tab per folder level below the root, shallowest first, by recursing on the parent
     * before adding the current level. For a root R and a path R/a/b, the last slash comes before
     * b, past the root's end, so it recurses on R/a; there the slash is again past the end, so it
     * recurses on R, which stops. Then a and b are added in that order. An empty path adds no
     * tabs.
     */
    private void initTabView(String curPath) {
        if (!TextUtils.isEmpty(curPath)) {
            int index = curPath.lastIndexOf("/");
            if (index  > (FILE_ROOT_PATH.length() - 1)) {
                String  pathUp = curPath.substring(0, index);
                initTabView(pathUp);
                File file = new File(curPath);
                updateTabView(file);
            }
        }
    }

    private void scrollToRight() {
        Message msg = new Message();
        msg.what = VIEW_SCROLLER_TO_RIGHT;
        // The scroll is delayed 100 ms so the newly added tab can be laid out before the row
        // scrolls to its right end.
        mHandle.sendMessageDelayed(msg, 100);
    }

    @Override
    public void onViewClick(TextAndImageView view) {
        if (view.equals(mFilePathRoot)) {
            mArrayList.clear();
            mArrayList.add(mFilePathRoot);
            mScrollView.removeAllViews();
            // The root tab's message is FILE_ROOT_PATH, so this resets browsing to the storage
            // root.
            curPath = view.getTextViewMessage();
            getLoaderManagerX().restartLoader(0, null, AttachmentPathManagerActivity.this);
        } else {
            int index = mArrayList.indexOf(view);
            // Nothing happens when the clicked tab is already the last one, since curPath is
            // already that folder.
            if (index > 0 && index != mArrayList.size() - 1) {
                int size = mArrayList.size();
                // drop every tab after the clicked one
                while (index + 1 < mArrayList.size()) {
                    mArrayList.remove(index + 1);
                }
                // With tabs root, A, B and C (size 4), clicking A gives index 1; B and C are
                // dropped from the list, and removeViews(1, 2) removes B and C, which are children
                // 1 and 2 of mScrollView.
                mScrollView.removeViews(mArrayList.indexOf(view), size - 1 - mArrayList.indexOf(view));

                curPath = view.getTextViewMessage();
                getLoaderManagerX().restartLoader(0, null, AttachmentPathManagerActivity.this);
            }
        }
    }

    @Override
    public Loader<ArrayList<File>> onCreateLoader(int id, Bundle args) {
        return new FileLoaderX(this, args, curPath);
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<File>> loader, ArrayList<File> data) {
        // mFileList is the same list the adapter holds, so clearing and refilling it, followed by
        // the notify call, updates the rows; null data leaves the list empty.
        mFileList.clear();
        if (data != null) {
            mFileList.addAll(data);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<File>> loader) {
    }

}
