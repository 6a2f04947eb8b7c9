/*
 * Declares the queries for mail filter rules and their keyword conditions. The two rule queries
 * return live data bound to a ViewModel; the condition query returns a plain list at once.
 */
package com.norvavio.multiwindow.filterrule.dao;

import android.net.Uri;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.emailcommon.provider.FilterCondition;
import com.android.emailcommon.provider.FilterRule;
import com.velberia.mail.providers.UiFilterRule;

import java.util.List;

/**
 * getRuleList takes a single selection argument, which the implementation wraps in a one-element
 * array, so its selection string should hold exactly one placeholder.
 */
public interface FilterRuleDao {

    /**
     * 获取邮件过滤规则(UI样式).
     */
    MutableLiveData<List<UiFilterRule>> getUiFilterRuleList(long accountId, ViewModel viewModel);

    /**
     * 获取邮件过滤规则.
     */
    MutableLiveData<List<FilterRule>> getRuleList(Uri uri, ViewModel viewModel, String selection, String selectionArg, String sortOrder);

    /**
     * 获取过滤关键字列表.
     */
    List<FilterCondition> getConditionList(Uri uri, String selection, String sortOrder);
}
