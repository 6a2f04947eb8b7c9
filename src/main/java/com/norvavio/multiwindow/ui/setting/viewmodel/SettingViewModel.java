/*
 * Feeds the top-level settings screen with a map from localized entry titles to navigation
 * destination ids, and the list of accounts as LiveData from AccountDao. It also keeps the key of
 * the entry selected last.
 */
package com.norvavio.multiwindow.ui.setting.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.android.email.R;
import com.velberia.mail.querylib.viewmodel.BaseViewModel;
import com.norvavio.multiwindow.bean.AccountDao;
import com.norvavio.multiwindow.bean.TransAccount;
import com.norvavio.multiwindow.dao.DaoManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingViewModel extends BaseViewModel {

    /**
     * Reused map: every getDisplayInfo call clears and refills it, so a caller holding an earlier
     * result sees it change.
     */
    private final Map<String,Integer> mDisplayMap = new HashMap<>();

    /**
     * Read and written only through its accessors. Because it is held in a ViewModel, it outlives
     * configuration changes of the screen.
     */
    private String mLastSelectedKey;

    public SettingViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Keys are the resolved strings for the current locale and values are destination ids. HashMap
     * keeps no order, so iteration order is not the screen order.
     */
    public Map<String,Integer> getDisplayInfo() {
        mDisplayMap.clear();
        mDisplayMap.put(context.getString(R.string.settings_add_account),R.id.accountAdd);
        mDisplayMap.put(context.getString(R.string.settings_display),R.id.displaySettingFragment);
        mDisplayMap.put(context.getString(R.string.setting_key_settings_operation),R.id.operationSettingFragment);
        mDisplayMap.put(context.getString(R.string.setting_key_settings_attachment),R.id.attachmentSettingFragment);
        mDisplayMap.put(context.getString(R.string.settings_notification),R.id.notificationSettingFragment);
        mDisplayMap.put(context.getString(R.string.privacy_and_help),R.id.privacyHelpFragment);
        return mDisplayMap;
    }

    public LiveData<List<TransAccount>> getAccounts() {
        AccountDao accountDao = DaoManager.getInstance().getDao(AccountDao.class);
        return accountDao.getAccount(this);
    }

    public void setLastSelectedKey(String lastSelectedKey) {
        this.mLastSelectedKey = lastSelectedKey;
    }

    public String getLastSelectedKey() {
        return mLastSelectedKey;
    }
}
