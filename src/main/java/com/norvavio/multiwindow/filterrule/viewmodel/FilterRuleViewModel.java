/*
 * Gives filter-rule screens one object for reading and changing filter rules, their conditions and
 * an account's local mailboxes. Reads go to DAOs obtained from DaoManager and return live data
 * tied to this ViewModel. Creating and deleting rules and creating folders call static model
 * methods with the ViewModel's context.
 */
package com.norvavio.multiwindow.filterrule.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.android.emailcommon.provider.FilterCondition;
import com.android.emailcommon.provider.FilterRule;
import com.android.emailcommon.provider.Mailbox;
import com.velberia.mail.providers.UiFilterRule;
import com.velberia.mail.querylib.viewmodel.BaseViewModel;
import com.norvavio.multiwindow.bean.MailboxDao;
import com.norvavio.multiwindow.bean.UiMailbox;
import com.norvavio.multiwindow.dao.DaoManager;
import com.norvavio.multiwindow.filterrule.dao.FilterRuleDao;

import java.util.List;

public class FilterRuleViewModel extends BaseViewModel {

    /**
     * Both DAOs are fetched once, when the ViewModel is built.
     */
    private final FilterRuleDao mDaoImpl = DaoManager.getInstance().getDao(FilterRuleDao.class);
    private final MailboxDao mMailboxDao = DaoManager.getInstance().getDao(MailboxDao.class);

    public FilterRuleViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<List<UiFilterRule>> getUiFilterRuleList(long accountId) {
        return mDaoImpl.getUiFilterRuleList(accountId, this);
    }

    public LiveData<List<FilterRule>> getFilterRuleList(long accountId) {
        // The account id fills the "?" as text, so 12 becomes "12", and rules come back in
        // ascending id order.
        return mDaoImpl.getRuleList(FilterRule.CONTENT_URI, this, "accountKey=?", String.valueOf(accountId), "_id ASC");
    }

    /**
     * 查询筛选规则下的关键字信息列表
     *
     * @param conditionKeys 关键字Id, 例如: 1,2,3
     */
    public List<FilterCondition> getFilterRuleConditionList(String conditionKeys) {
        // Splitting "1,2,3" gives {"1","2","3"}; a null string throws NullPointerException, and an
        // empty string gives one empty id.
        String[] conditionIds = conditionKeys.split(",");
        return mDaoImpl.getConditionList(FilterCondition.CONTENT_URI, FilterCondition.generateSelection(conditionIds), "_id ASC");
    }

    /**
     * 获取账户下本地文件夹列表.
     */
    public LiveData<List<UiMailbox>> getLocalMailboxes(long accountId) {
        // The account id is joined into the text directly, while the type goes through the
        // placeholder with the value 32 passed below; results come highest id first.
        String selection = "type =? AND accountKey =" + accountId + " ";
        return mMailboxDao.getMailboxesByType(selection, 32, "_id DESC");
    }

    /**
     * 创建筛选规则.
     */
    public boolean createFilterRule(long accountKey, String name, long localMailBoxKey, List<FilterCondition> conditions) {
        return FilterRule.createFilterRule(getContext(), name, accountKey, localMailBoxKey, conditions);
    }

    /**
     * 删除筛选规则.
     */
    public int deleteFilterRule(String[] ids, long accountKey) {
        return FilterRule.deleteFilterRules(getContext(), ids, accountKey);
    }

    /**
     * 创建本地文件夹.
     */
    public Mailbox createLocalMailbox(long accountId, String name) {
        Mailbox localFolder = Mailbox.newLocalMailbox(accountId, name);
        // The mailbox is saved before it is returned, so the caller gets the object that was
        // stored.
        localFolder.save(getContext());
        return localFolder;
    }
}
