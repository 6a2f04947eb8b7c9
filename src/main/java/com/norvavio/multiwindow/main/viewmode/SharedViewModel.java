package com.norvavio.multiwindow.main.viewmode;

import android.app.Application;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.Transformations;

import com.norvavio.multiwindow.ui.BaseFragment;
import com.norvavio.multiwindow.ui.login.dialogFragment.BaseDialogFragment;
import com.norvavio.multiwindow.ui.login.viewmodel.BaseViewModelWithSavedState;

/**
 * description 全局共享ViewModel类
 */
public class SharedViewModel extends BaseViewModelWithSavedState {

    /**
     * These prefixes keep LiveData entries and ShareData entries apart inside the one
     * SavedStateHandle, so the same key can hold both without collision.
     */
    public static final String TAG_LIVEDATA = "livedata_";
    public static final String TAG_NO_STICKY_LIVEDATA = "nosticky_livedata_";
    public static final String TAG_SHARE_BEAN = "shareBean_";

    public SharedViewModel(Application application, SavedStateHandle savedStateHandle) {
        super(application, savedStateHandle);
    }

    /**
     * Writes to the same saved-state entry that getLiveData(key) returns, so observers of that key
     * receive the value.
     */
    @Deprecated
    public <T> void setValue(String key, T value) {
        String tagKey = getLiveDataKey(key);
        savedStateHandle.<T>getLiveData(tagKey).setValue(value);
    }

    private String getLiveDataKey(String key) {
        return TAG_LIVEDATA + key;
    }

    @Deprecated
    public <T> MutableLiveData<T> getLiveData(String key) {
        String tagKey = getLiveDataKey(key);
        return savedStateHandle.getLiveData(tagKey);
    }

    @Deprecated
    public <T> MutableLiveData<T> getNoStickyLiveData(String key) {
        String tagKey = getLiveDataKey(key);
        // Wraps the same saved-state entry with distinctUntilChanged, so observers skip a value
        // equal to the previous one. Each call creates a new wrapper.
        return (MutableLiveData<T>) Transformations.distinctUntilChanged(savedStateHandle.<T>getLiveData(tagKey));
    }

    /**
     * 通过 fragment 对象获取关联的 ShareData 对象
     *
     * @param fragment 传入当前 fragment 对象
     * @return 返回当前 fragment 关联的 ShareData 对象，fragment 为 null 时返回 null
     */
    public ShareData getShareData(DialogFragment fragment) {
        if (fragment == null) {
            return null;
        }
        // Keyed by the fully qualified class name, so all instances of one fragment class share a
        // single ShareData.
        return getShareData(fragment.getClass().getName());
    }

    /**
     * 通过 fragment 的 Class 获取关联的 ShareData 对象
     *
     * @param clazz 传入当前 fragment 对应的 Class
     * @return 返回当前 fragment 关联的 ShareData 对象，clazz 为 null 时返回 null
     */
    public ShareData getShareDataWithDialogFragment(Class<? extends BaseDialogFragment> clazz) {
        if (clazz == null) {
            return null;
        }
        return getShareData(clazz.getName());
    }

    /**
     * 通过 fragment 对象获取关联的 ShareData 对象
     *
     * @param fragment 传入当前 fragment 对象
     * @return 返回当前 fragment 关联的 ShareData 对象，fragment 为 null 时返回 null
     */
    public ShareData getShareData(BaseFragment fragment) {
        if (fragment == null) {
            return null;
        }
        return getShareData(fragment.getClass());
    }

    /**
     * 通过 fragment 的 Class 获取关联的 ShareData 对象
     * 如：
     * <code>getShareData(LoginFragment.class);</code> 表示获取 LoginFragment 关联的 ShareData 对象
     *
     * @param clazz 传入当前 fragment 对应的 Class
     * @return 返回当前 fragment 关联的 ShareData 对象，clazz 为 null 时返回 null
     */
    public ShareData getShareData(Class<? extends BaseFragment> clazz) {
        if (clazz == null) {
            return null;
        }
        return getShareData(clazz.getName());
    }

    /**
     * 通过传入的 key 值，获取该 key 关联的 ShareData 对象，不存在时创建
     *
     * @param key 关联的 key 值
     * @return 返回传入的 key 关联的 ShareData 对象，key 为空时返回 null
     */
    public ShareData getShareData(String key) {
        // A null or empty key returns null and stores nothing.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        String tagKey = getShareDataKey(key);
        ShareData shareData = savedStateHandle.get(tagKey);
        // Created lazily and stored in the handle, so later calls with the same key return this
        // same instance. SavedStateHandle.set throws if ShareData is not a type it can save.
        if (shareData == null) {
            shareData = new ShareData();
            savedStateHandle.set(tagKey, shareData);
        }
        return shareData;
    }

    private String getShareDataKey(String key) {
        return TAG_SHARE_BEAN + key;
    }

    /**
     * 设置关联的 fragment 的动作码，通过该动作码可以确定关联的 fragment 当前触发的动作
     *
     * @param fragment 与动作码相关联的 fragment, 必须继承 BaseFragment 或 BaseDialogFragment
     * @param actionId 设置这个 fragment 的动作码
     */
    public void setActionCode(Fragment fragment, int actionId) {
        // A null fragment fails both instanceof checks and ends in the RuntimeException below. The
        // getShareData calls in these branches therefore never return null.
        if (fragment instanceof BaseFragment) {
            BaseFragment baseFragment = (BaseFragment) fragment;
            getShareData(baseFragment).setMode(actionId);
        } else if (fragment instanceof BaseDialogFragment) {
            BaseDialogFragment baseFragment = (BaseDialogFragment) fragment;
            getShareData(baseFragment).setMode(actionId);
        } else {
            throw new RuntimeException("the fragment must be extends BaseFragment or BaseDialogFragment!");
        }
    }

    /**
     * 获取关联的 fragment 的动作码
     *
     * @param fragment fragment 对象
     * @return 返回该 fragment 关联的动作码
     */
    public int getActionCode(Fragment fragment) {
        // Reading creates an empty ShareData if none exists yet, so an unset fragment yields
        // ShareData's default action id.
        if (fragment instanceof BaseFragment) {
            BaseFragment baseFragment = (BaseFragment) fragment;
            return getShareData(baseFragment).getMode();
        } else if (fragment instanceof BaseDialogFragment) {
            BaseDialogFragment baseFragment = (BaseDialogFragment) fragment;
            return getShareData(baseFragment).getMode();
        } else {
            throw new RuntimeException("the fragment must be extends BaseFragment or BaseDialogFragment!");
        }

    }

    /**
     * 在 fragment 销毁的时候，释放关联的 ShareData 对象和 LiveData
     *
     * @param fragment 销毁的 fragment
     */
    public void onDestory(BaseFragment fragment) {
        if (fragment == null) {
            return;
        }
        // Both entries are keyed by class name, so this also clears state that other live
        // instances of the same class share.
        savedStateHandle.remove(getShareDataKey(fragment.getClass().getName()));
        savedStateHandle.remove(getLiveDataKey(fragment.getClass().getName()));
    }


}
