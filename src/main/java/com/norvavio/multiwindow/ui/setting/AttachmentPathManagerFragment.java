/*
 * Lets the user pick a folder under external storage as a save path, for attachments or for logs
 * depending on the path_type argument. The current path is shown as a row of breadcrumb tabs, led
 * by a fixed root tab, above a list of files that the view model supplies for the path. Tapping a
 * list entry adds a tab one level deeper, and tapping an earlier tab drops the tabs after it; both
 * hand the new path to the view model. The done icon stores the path through the view model and
 * closes the screen. If storage permissions are missing they are requested, and any denial closes
 * the screen.
 */
package com.norvavio.multiwindow.ui.setting;

import android.Manifest;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;

import com.android.email.R;
import com.android.email.databinding.SetAttSavePathLayoutBinding;
import com.velberia.email.activity.setup.FilePathAdapter;
import com.velberia.email.permissons.PermissionUtil;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.mail.ui.TextAndImageView;
import com.velberia.mail.utils.Utils;
import com.norvavio.multiwindow.adapter.ActivityResultCallbackWrapper;
import com.norvavio.multiwindow.ui.BaseFragment;
import com.norvavio.multiwindow.ui.setting.viewmodel.AttachmentPathManagerViewModel;
import com.norvavio.multiwindow.utils.AttrUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * Fragment for list all attachment save path
 */
public class AttachmentPathManagerFragment extends BaseFragment
        implements TextAndImageView.OnViewClickListener {

    /**
     * These two values are passed to the view model to choose which stored path is read in init
     * and written in updatePreference.
     */
    public static final int CHANGE_ATT_SAVE_PATH = 101;
    public static final int CHANGE_LOG_SAVE_PATH = 102;
    public static final String CHANGE_PATH_TYPE = "path_type";
    public static final String FILE_ROOT_PATH =
            Environment.getExternalStorageDirectory().toString();

    /**
     * Backs the adapter; it is refilled in place by the LiveData observer so the adapter keeps the
     * same list instance.
     */
    private final ArrayList<File> mFileList = new ArrayList<>();
    /**
     * Holds the root tab at index 0, then each added tab in the same order as the children of
     * filePathSelectOtherTab, so the tab at list index i is child i - 1 of that container.
     */
    private final ArrayList<TextAndImageView> mArrayList = new ArrayList<>();

    SetAttSavePathLayoutBinding mPathBinding;

    private FilePathAdapter mAdapter;
    private AttachmentPathManagerViewModel mViewModel;
    private String curPath = FILE_ROOT_PATH;
    /**
     * Stays 0 when the fragment has no arguments; with arguments but no path_type key it becomes
     * CHANGE_ATT_SAVE_PATH.
     */
    private int mChangeType = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setThemeRes(R.style.DefaultTheme_Fragment);
        mViewModel = getFragmentViewModel(AttachmentPathManagerViewModel.class);
    }

    @Override
    public View onInflateView2(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        mPathBinding = SetAttSavePathLayoutBinding.inflate(inflater, container, false);
        // initChangeType must run before init, because init reads mChangeType to load the starting
        // path.
        initChangeType();
        initActionBar();
        init();
        return mPathBinding.getRoot();
    }

    private void initChangeType() {
        if (getArguments() != null) {
            mChangeType = getArguments().getInt(CHANGE_PATH_TYPE, CHANGE_ATT_SAVE_PATH);
        }
    }

    private void initActionBar() {
        setEndIcon(AttrUtils.getAttrDrawable(thisActivity, R.attr.icDoneSelector), getString(R.string.ok));
        setTitle(R.string.select_path);
        setTitleType(R.style.conversationActionBarTitle);
    }

    private void init() {
        // The stored path for the chosen type replaces the root default before any tabs are built
        // from it.
        curPath = mViewModel.getPath(mChangeType);

        mPathBinding.filePathSelectRoot.setTextViewMessage(FILE_ROOT_PATH);
        mPathBinding.filePathSelectRoot.setClick(this);
        // mArrayList outlives the view, so it is reset here to keep tabs from an earlier inflation
        // out of the new layout.
        mArrayList.clear();
        mArrayList.add(mPathBinding.filePathSelectRoot);
        initTabView(curPath);
        scrollToRight();
        mAdapter = new FilePathAdapter(getThemedContext(), mFileList);

        mPathBinding.filePathSelectListview.setAdapter(mAdapter);
        mPathBinding.filePathSelectListview.setOnItemClickListener((parent, view, position, id) -> {
            // Guards against a click arriving while the list is empty; position is otherwise taken
            // as a valid index into mFileList.
            if (mFileList.size() > 0) {
                File file = mFileList.get(position);
                curPath = file.getPath();
                mViewModel.setFilePath(curPath);
                updateTabView(file);
                scrollToRight();
            }
        });

        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        // On the result, any permission mapped to false shows a toast and pops the screen; if all
        // are granted the screen stays as it is.
        if (!PermissionUtil.grantedAllPermissions(thisActivity, permissions)) {
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                    new ActivityResultCallbackWrapper() {
                        @Override
                        public void onResult(Map<String, Boolean> result) {
                            boolean hasDenied = false;
                            for(Boolean value : result.values()) {
                                if (Boolean.FALSE.equals(value)) {
                                    hasDenied = true;
                                    break;
                                }
                            }
                            if (hasDenied) {
                                Utility.showToast(R.string.att_download_failed_permission_denied, Toast.LENGTH_SHORT);
                                popBackStack();
                            }
                        }
                    }).launch(permissions);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The observer clears and refills mFileList and notifies mAdapter, so it relies on init
        // having already built mAdapter; a null result leaves the list empty.
        mViewModel.getFiles(getViewLifecycleOwner(), curPath)
                .observe(getViewLifecycleOwner(), files -> {
                    mFileList.clear();
                    if (files != null) {
                        mFileList.addAll(files);
                    }
                    mAdapter.notifyDataSetChanged();
                });
    }

    /**
     * Builds tabs from the root outward by recursing on the parent first. With a root of length 19
     * and path root + "/Download/Mail", the last slash sits at 28, then at 19 for root +
     * "/Download", then before index 18 for the root itself, which stops; tabs Download and then
     * Mail are added.
     */
    private void initTabView(String initPath) {
        if (TextUtils.isEmpty(initPath)) {
            return;
        }

        int index = initPath.lastIndexOf("/");
        if (index > (FILE_ROOT_PATH.length() - 1)) {
            String preFilePath = initPath.substring(0, index);
            initTabView(preFilePath);
            File file = new File(initPath);
            updateTabView(file);
        }
    }

    private void updateTabView(File file) {
        // A light-colour tab is built first and swapped for a dark-colour one in dark mode; each
        // tab stores its full path for later clicks.
        TextAndImageView mView = new TextAndImageView(getThemedContext(), file.getName(),
                R.color.tab_text_secondary_color, file.getPath());
        if (Utils.isDarkMode()) {
            mView = new TextAndImageView(getThemedContext(), file.getName(),
                    R.color.tab_text_secondary_color_dark, file.getPath());
        }
        mView.setClick(this);
        mPathBinding.filePathSelectOtherTab.addView(mView);
        mArrayList.add(mView);
    }

    private void scrollToRight() {
        // The 100 ms delay lets newly added tabs be laid out before scrolling; the null check
        // covers the runnable firing after onDestroyView cleared the binding.
        mPathBinding.getRoot().postDelayed(() -> {
            if (mPathBinding != null) {
                mPathBinding.filePathSelectScrollview.fullScroll(View.FOCUS_RIGHT);
            }
        }, 100);
    }

    private void updatePreference() {
        mViewModel.updatePreference(mChangeType, curPath);
        popBackStack();
    }

    @Override
    public void startIconClick(View v) {
        popBackStack();
    }

    @Override
    public void endIconClick(View v) {
        updatePreference();
    }

    @Override
    public void onViewClick(TextAndImageView view) {
        // Clicking the root drops every other tab and restarts from the root path shown on it.
        if (view.equals(mPathBinding.filePathSelectRoot)) {
            mArrayList.clear();
            mArrayList.add(mPathBinding.filePathSelectRoot);
            mPathBinding.filePathSelectOtherTab.removeAllViews();
            // restart create list view
            curPath = view.getTextViewMessage();
            mViewModel.setFilePath(curPath);
        } else {
            // Nothing happens for an unknown view (-1), the root index, or the last tab. With
            // root, A, B, C and a click on A (index 1), list entries 2 and 3 are removed and
            // removeViews(1, 4 - 1 - 1) drops children 1 and 2, which are B and C.
            int index = mArrayList.indexOf(view);
            if (index <= 0 || index == mArrayList.size() - 1) {
                return;
            }
            index++;
            int leftNum = mArrayList.size();
            while (index < mArrayList.size()) {
                mArrayList.remove(index);
            }
            mPathBinding.filePathSelectOtherTab
                    .removeViews(mArrayList.indexOf(view), leftNum - mArrayList.indexOf(view) - 1);
            // restart create list view
            curPath = view.getTextViewMessage();
            mViewModel.setFilePath(curPath);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so delayed callbacks and later code can tell the view is gone.
        mPathBinding = null;
    }
}
