/*
 * Saves an edited filter rule and its conditions through the content provider, in one of two ways.
 * In the provider-call path it compares the edited conditions with the saved originals and builds
 * update, delete and insert operations. It sets the rule's condition key from the kept ids and
 * sends everything in one Bundle to a single provider call. In the batch path it copies the chosen
 * mailbox onto the rule and applies plain updates for the rule and each condition.
 */
package com.velberia.email.mail.filter.viewmodel;

import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.FilterCondition;
import com.android.emailcommon.provider.FilterRule;
import com.velberia.mail.querylib.viewmodel.BaseViewModel;

import java.util.ArrayList;
import java.util.List;

public class EmailFilterRuleCreateViewModel extends BaseViewModel {

    public int curEditItem = 0;
    private boolean isChooseFolderButtonClicked = false ;

    public EmailFilterRuleCreateViewModel(Application application) {
        super(application);
    }

    public boolean isChooseFolderButtonClicked() {
        return isChooseFolderButtonClicked;
    }

    public void setChooseFolderButtonClicked(boolean chooseFolderButtonClicked) {
        isChooseFolderButtonClicked = chooseFolderButtonClicked;
    }

    /**
     * srcConditionList holds the conditions as last saved and disConditionList the edited ones;
     * emaiLFilterViewModel is read only in the batch path.
     */
    public void saveFilterRuleContentValue(FilterRule rule, EmaiLFilterViewModel emaiLFilterViewModel, List<FilterCondition> srcConditionList,
        List<FilterCondition> disConditionList, boolean isContentProviderImplement)
    {
        ArrayList<ContentProviderOperation> operationList = new ArrayList<>();

        if(isContentProviderImplement)
        {
            //通过调用 content provider 去进行数据创建更新与删除操作。
            List<FilterCondition> insertList = new ArrayList<>();
            List<FilterCondition> updateList = new ArrayList<>();
            List<FilterCondition> deleteList = new ArrayList<>();
            List<FilterCondition> unChangedList = new ArrayList<>();

            // Walks both lists together with i over the edited list and j over the originals. For
            // example, originals 3,5,7 and edited 3 (same), new, 7 (changed) give: 3 unchanged,
            // new inserted, 5 deleted, 7 updated.
            int i = 0;
            int j = 0;
            while (i < disConditionList.size()) {
                FilterCondition disCondition = disConditionList.get(i);
                if (!disCondition.isSaved()) {
                    insertList.add(disCondition);
                    ++i;
                    continue;
                }
                long id = disCondition.mId;
                // Precondition: saved edited conditions appear in srcConditionList in the same
                // relative order, so a mismatch at j means the original was removed and j can
                // advance.
                long id2 = srcConditionList.get(j).mId;
                if (id == id2) {
                    if (disCondition.equals(srcConditionList.get(j))) {
                        unChangedList.add(disCondition);
                    } else {
                        updateList.add(disCondition);
                    }
                    ++i;
                } else {
                    deleteList.add(srcConditionList.get(j));
                }
                ++j;
            }

            // Any originals left after the walk have no edited counterpart, so all of them are
            // deleted.
            for (; j < srcConditionList.size(); ++j) {
                deleteList.add(srcConditionList.get(j));
            }

            // Operations are queued as updates, then deletes, then inserts.
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            for (FilterCondition filterCondition : updateList) {
                ContentProviderOperation operation = ContentProviderOperation.newUpdate(filterCondition.getUri())
                    .withValue("type", filterCondition.getType())
                    .withValue("content", filterCondition.getContent()).build();
                operations.add(operation);
            }

            for (FilterCondition filterCondition : deleteList) {
                long id = filterCondition.mId;
                ContentProviderOperation operation = ContentProviderOperation.newDelete(ContentUris.withAppendedId(FilterCondition.CONTENT_URI, id)).build();
                operations.add(operation);
            }


            // Only unchanged and updated ids enter the key, since inserted conditions have no id
            // yet.
            StringBuilder conditionKeys = new StringBuilder();
            for (FilterCondition filterCondition : unChangedList) {
                conditionKeys.append(filterCondition.mId).append(",");
            }

            for (FilterCondition filterCondition : updateList) {
                conditionKeys.append(filterCondition.mId).append(",");
            }

            // Trims the trailing comma, so ids 3 and 7 give "3,7"; with no kept conditions the key
            // stays empty.
            String str = conditionKeys.toString();
            if (!TextUtils.isEmpty(str)) {
                str = str.substring(0, str.length() - 1);
            }

            String curRuleConditionsKey = str;

            rule.setConditionKey(curRuleConditionsKey);
            for (FilterCondition filterCondition : insertList) {
                ContentProviderOperation operation = ContentProviderOperation.newInsert(FilterCondition.CONTENT_URI)
                    .withValue("type", filterCondition.getType())
                    .withValue("content", filterCondition.getContent()).build();
                operations.add(operation);
            }

            Bundle bundle = new Bundle();
            bundle.putInt("insert count", insertList.size());
            // This copy of the key still ends with a comma, unlike the rule's conditionKey put
            // below.
            bundle.putString("condition key", conditionKeys.toString());
            bundle.putParcelableArrayList("content provider operation list", operations);

            // The rule's own columns travel in the same Bundle, so the provider can update the
            // rule alongside the condition operations.
            long ruleId = rule.mId;
            String name = rule.getName();
            long accountKey = rule.getAccountKey();
            long mailboxKey = rule.getLocalMailboxKey();
            int operationType = rule.getOperationType();

            bundle.putLong("_id", ruleId);
            bundle.putString("name", name);
            bundle.putLong("accountKey", accountKey);
            bundle.putString("conditionKey", rule.getConditionKey());
            bundle.putLong("localMailboxKey", mailboxKey);
            bundle.putInt("operationType", operationType);

            ContentResolver contentResolver = getContext().getContentResolver();
            Uri uri = rule.getUri();

            // The provider must handle this exact method name, and the returned Bundle is ignored.
            contentResolver.call(uri, "email_filter_rule_update", null, bundle);

        }
        else {
            // Batch path: the rule is pointed at the chosen mailbox and takes its display name, so
            // mMailBox must be non-null.
            rule.setLocalMailboxKey(emaiLFilterViewModel.mMailBox.mId);
            rule.setName(emaiLFilterViewModel.mMailBox.mDisplayName);
            operationList.add(ContentProviderOperation.newUpdate(rule.getUri()).withValues(rule.toContentValues()).build());

            // Each edited condition is written back with an update on its own URI; no inserts or
            // deletes are issued in this path.
            for (FilterCondition newFilterCondition : disConditionList) {
                ContentValues values = newFilterCondition.toContentValues();
                ContentProviderOperation operation = ContentProviderOperation.newUpdate(newFilterCondition.getUri()).withValues(values).build();
                operationList.add(operation);
            }

            // All operations go to the email authority in one batch; on failure the stack trace is
            // printed and the method returns normally without telling the caller.
            try {
                ContentResolver contentResolver = getContext().getContentResolver();
                contentResolver.applyBatch(EmailContent.AUTHORITY, operationList);
            } catch (OperationApplicationException | RemoteException e) {
                e.printStackTrace();
            }

        }
    }



}
