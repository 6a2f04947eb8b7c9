/*
 * Gives pages the setup that sits between the action bar layer and each page's own code: in
 * onCreate it fetches the shared and per-fragment view models and settles the page's action code
 * from its arguments. Results travel through the parent fragment manager under the action code as
 * a string key. registerFragmentResult listens on that key and records the code and a bundle in
 * the per-fragment view model, so a listener can be re-registered after the state is restored.
 * setResult publishes under the code sharedViewModel holds for this fragment. Activity-backed
 * helpers depend on thisActivity, which exists only between onAttach and onDetach.
 */
package com.norvavio.multiwindow.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.email.R;
import com.norvavio.multiwindow.arch.OnFragmentResult;
import com.norvavio.multiwindow.main.viewmode.BaseFragmentViewModel;
import com.norvavio.multiwindow.main.viewmode.BaseViewModelWithBundle;
import com.norvavio.multiwindow.main.viewmode.ShareData;
import com.norvavio.multiwindow.main.viewmode.SharedViewModel;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

public class BaseFragment extends BaseActionBarFragment {

    /**
     * Set in onCreate from getActivityViewModel; onDestroy, initActionCode and setResult
     * dereference it, so none of them may run before onCreate.
     */
    protected SharedViewModel sharedViewModel;
    /**
     * Built in the constructor, so it is never null; initActionCode merges every incoming share
     * data into it.
     */
    protected ShareData shareData;

    /**
     * Result of initActionCode: -1 with no arguments, 0 when the arguments lack ACTION_CODE_KEY
     * (Bundle.getInt's default), otherwise the stored value.
     */
    protected int actionCode;
    /**
     * getWindow, getApplicationContext and both getSystemService methods dereference this without
     * a check, so they only work between onAttach and onDetach.
     */
    protected FragmentActivity thisActivity;
    /**
     * Used by runOnUiThread once the activity reference has been cleared.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    public static final String ACTION_CODE_KEY = "REQUEST_CODE_KEY";
    /**
     * setResult always writes this key; the restored listener reads it with a default of -1.
     */
    public static final String RESULT_CODE_KEY = "RESULT_CODE_KEY";

    public static final String EXTRA_FROM_KEY = "EXTRA_FROM_KEY";
    public static final String TAG = "BaseFragment";
    private BaseFragmentViewModel mBaseFragmentViewModel;

    public BaseFragment() {
        this.shareData = new ShareData();
    }

    @SuppressWarnings("unchecked")
    public <T extends BaseViewModelWithBundle> T getFragmentViewModelWithOnCreate(Class<T> modelClass, Consumer<BaseViewModelWithBundle> consumer) {
        // The instanceof test fails only for a null model, so the consumer runs whenever a model
        // comes back.
        T model = getFragmentViewModel(modelClass);
        if (model instanceof BaseViewModelWithBundle) {
            consumer.accept((BaseViewModelWithBundle) model);
        }
        return model;
    }

    public SharedViewModel getSharedViewModel() {
        return sharedViewModel;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        logLifeCircle("onAttach");
        this.thisActivity = requireActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logLifeCircle("onCreate");
        // Uses the same two flags that make BaseActionBarFragment build its action bar view, so
        // the window feature and the custom bar go together.
        if (useActionBar() || useSystemActionBar()) {
            requestWindowFeature(Window.FEATURE_ACTION_BAR);
        }
        // Must come before initActionCode, which reads and writes through sharedViewModel.
        sharedViewModel = getActivityViewModel(SharedViewModel.class);
        mBaseFragmentViewModel = getFragmentViewModel(BaseFragmentViewModel.class);
        // The default hook does nothing; a subclass overrides initBundleViewModel to run
        // BaseViewModelWithBundle.onCreate on its own models.
        initBundleViewModel(BaseViewModelWithBundle::onCreate);
        actionCode = initActionCode();
    }

    @Nullable
    @Override
    public View onInflateView2(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        logLifeCircle("onInflateView");
        return super.onInflateView2(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        restoreFragmentResultCallback(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        logLifeCircle("onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sharedViewModel.onDestory(this);
        logLifeCircle("onDestroy");
    }

    protected void initBundleViewModel(Consumer<BaseViewModelWithBundle> consumer) {

    }

    private void restoreFragmentResultCallback(Bundle savedInstanceState) {
        // A nonzero id means registerFragmentResult ran before and its listener may have been lost
        // when the fragment was recreated.
        int actionId = mBaseFragmentViewModel.getActionId();
        // 恢复可能注册丢失的 setFragmentResultListener
        if (savedInstanceState != null && actionId != 0) {
            getParentFragmentManager().setFragmentResultListener(String.valueOf(actionId), BaseFragment.this, (key, bundle) -> {
                int resultCode = bundle.getInt(RESULT_CODE_KEY, -1);
                Intent result = new Intent();
                result.putExtras(bundle);
                if (TextUtils.equals(String.valueOf(actionId), key)) {
                    // For a stored id of 7 the key is "7"; the result code, the result bundle
                    // wrapped in an Intent and the bundle saved at registration reach
                    // onFragmentRestoreResult.
                    onFragmentRestoreResult(actionId, resultCode, result, mBaseFragmentViewModel.getBundle());
                }
            });
        }
        // 清除actionId
        mBaseFragmentViewModel.clearActionId();
    }

    /**
     * No-op hook for subclasses that handle results delivered after a restore.
     */
    public void onFragmentRestoreResult(int actionId, int resultCode, Intent data, Bundle bundle) {

    }

    /** Whether the page keeps its focused view when it comes back; the pages that place their own focus say no. */
    protected boolean isStoreViewFocus() {
        return true;
    }

    /** The extra bottom padding the panels give the page changed; a page that lays out its own form takes it. */
    protected void onFragmentExtraPaddingChanged(int extraPadding) {
    }

    /**
     * With the default getInSharedData (null), the only source is the share data sharedViewModel
     * holds for this fragment. Example: arguments holding ACTION_CODE_KEY = 5 return 5, and 5 is
     * recorded for setResult.
     */
    public int initActionCode() {
        Set<ShareData> set = getInSharedData();
        if (set == null) {
            set = new HashSet<>();
            set.add(sharedViewModel.getShareData(this));
        }
        for (ShareData shareData : set) {
            this.shareData.mergeData(shareData.getData());
        }
        int actionCode = -1;
        Bundle bundle = this.getArguments();
        if (null != bundle) {
            actionCode = bundle.getInt(ACTION_CODE_KEY);
        }
        sharedViewModel.setActionCode(this, actionCode);
        return actionCode;
    }

    protected void registerFragmentResult(int actionCode, OnFragmentResult callback, Bundle bundle) {
        // Registered with this fragment as lifecycle owner; a new listener for the same key
        // replaces the earlier one.
        getParentFragmentManager().setFragmentResultListener(String.valueOf(actionCode), this, callback);
        // The id and bundle are kept so that restoreFragmentResultCallback can register the
        // listener again.
        mBaseFragmentViewModel.setActionId(actionCode);
        mBaseFragmentViewModel.setBundle(bundle);
    }

    protected void registerFragmentResult(int actionCode, OnFragmentResult callback) {
        registerFragmentResult(actionCode, callback, null);
    }

    public void setResult(int resultCode) {
        this.setResult(resultCode, (Bundle) null);
    }

    /**
     * A null bundle becomes an empty one. A page opened with action code 5 publishes under "5",
     * which reaches the caller that registered code 5.
     */
    public void setResult(int resultCode, Bundle bundle) {
        if (null == bundle) {
            bundle = new Bundle();
        }
        bundle.putInt(RESULT_CODE_KEY, resultCode);
        getParentFragmentManager().setFragmentResult(String.valueOf(sharedViewModel.getActionCode(this)), bundle);
    }

    /**
     * Sends the extras of data, or an empty bundle when data or its extras are null, under the
     * same key as the Bundle variant.
     */
    public void setResult(int resultCode, Intent data) {
        Bundle bundle = null;
        if (null != data) {
            bundle = data.getExtras();
        }
        if (null == bundle) {
            bundle = new Bundle();
        }
        bundle.putInt(RESULT_CODE_KEY, resultCode);
        getParentFragmentManager().setFragmentResult(String.valueOf(sharedViewModel.getActionCode(this)), bundle);
    }

    public Fragment getFragment() {
        return this;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        logLifeCircle("onDetach");
        this.thisActivity = null;
    }

    /**
     * window supplier
     *
     * @return Window
     */
    protected Window getWindow() {
        return thisActivity.getWindow();
    }

    /**
     * context supplier
     *
     * @return context
     */
    protected Context getApplicationContext() {
        return thisActivity.getApplicationContext();
    }

    /**
     * view supplier
     *
     * @param id id
     * @return View
     */
    @Nullable
    protected <T extends View> T findViewById(int id) {
        // getView() is dereferenced, so this works only while the fragment's view exists.
        return getView().findViewById(id);
    }

    @Nullable
    protected <T extends View> T findViewById(@NonNull View view, int id) {
        return view.findViewById(id);
    }

    /**
     * service supplier
     *
     * @param name service class
     * @return service
     */
    public final <T> T getSystemService(@NonNull Class<T> name) {
        return thisActivity.getSystemService(name);
    }

    @Nullable
    public Object getSystemService(@NonNull String name) {
        return thisActivity.getSystemService(name);
    }

    public FragmentManager getSupportFragmentManager() {
        // Returns the child fragment manager, not the activity's.
        return getChildFragmentManager();
    }

    protected void onBackPressed() {
        // Back and finish both pop this fragment's back stack rather than ending the activity.
        popBackStack();
    }

    protected void finish() {
        popBackStack();
    }

    /**
     * Once detached, the runnable is always posted to the main looper instead of running at once.
     */
    public void runOnUiThread(Runnable runnable) {
        if (this.thisActivity != null) {
            this.thisActivity.runOnUiThread(runnable);
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * Null makes initActionCode fall back to sharedViewModel's share data for this fragment.
     */
    protected Set<ShareData> getInSharedData() {
        return null;
    }

    protected void openDrawer(boolean open) {
        // Acts only when isPhone() is true and the parent fragment's view holds
        // R.id.drawer_layout; otherwise nothing happens.
        if (isPhone()) {
            Fragment fragment = getParentFragment();
            if (fragment != null) {
                View v = fragment.getView();
                if (v != null) {
                    DrawerLayout drawerLayout = v.findViewById(R.id.drawer_layout);
                    if (drawerLayout != null) {
                        if (open) {
                            drawerLayout.open();
                        } else {
                            drawerLayout.close();
                        }
                    }
                }
            }
        }

    }

    /**
     * Called at each lifecycle step but empty, so it logs nothing.
     */
    void logLifeCircle(String life) {
    }

}
