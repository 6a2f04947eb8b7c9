/*
 * Reads filter rules, UI filter rule rows and filter conditions from the email content provider
 * through a ContentResolver, turning each cursor row into an entity through that entity's cursor
 * constructor. The condition query runs at once and returns a list. The two rule queries put their
 * query in a Callable and hand it, with the URI and ViewModel, to a WpsQueryLiveData that is
 * returned to the caller. Every query closes its cursor in a finally block and yields null instead
 * of a list when the resolver gives no cursor.
 */
package com.norvavio.multiwindow.filterrule.dao;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Pair;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.emailcommon.provider.FilterCondition;
import com.android.emailcommon.provider.FilterRule;
import com.velberia.mail.providers.UiFilterRule;
import com.velberia.mail.querylib.WpsQueryLiveData;
import com.velberia.mail.querylib.WpsQueryQueryProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class Generated_FilterRuleDao_Impl implements FilterRuleDao {

    /**
     * Resolver shared by all queries, including those run later from the Callables.
     */
    private final ContentResolver mContentResolver;

    /**
     * Takes the resolver from the context held in a static field of WpsQueryQueryProvider, so that
     * field must already be set when this constructor runs.
     */
    public Generated_FilterRuleDao_Impl() {
        mContentResolver = WpsQueryQueryProvider.context.getContentResolver();
    }

    public Generated_FilterRuleDao_Impl(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null!");
        }
        // An Activity is swapped for its application context, so the resolver kept in this object
        // comes from the application rather than the Activity.
        if (context instanceof Activity) {
            context = context.getApplicationContext();
        }
        this.mContentResolver = context.getContentResolver();
    }

    @Override
    public final List<FilterCondition> getConditionList(final Uri _uri, final String selection, final String sortOrder) {
        // Formatting with "%1$s" yields just the URI's own string, so this parses a new Uri equal
        // to the one passed in.
        Uri _generatedUri = Uri.parse(String.format("%1$s", _uri.toString()));
        // No selection arguments are passed, so the selection string must carry its values inline
        // rather than as "?" placeholders.
        final Cursor _cursor = mContentResolver.query(_generatedUri,
                new String[]{
                        "_id",
                        "type",
                        "content"
                },
                selection, null, sortOrder);
        // A null cursor gives a null result, not an empty list, so callers must check for it; a
        // cursor with zero rows gives an empty list.
        if (_cursor == null) {
            return null;
        }
        try {
            final List<FilterCondition> _result;
            _result = new ArrayList<FilterCondition>();
            while(_cursor.moveToNext()) {
                final FilterCondition _entity;
                _entity = new FilterCondition(_cursor);
                _result.add(_entity);
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }

    @Override
    public final MutableLiveData<List<UiFilterRule>> getUiFilterRuleList(final long accountId, final ViewModel viewModel) {
        final Uri _uri = Uri.parse(String.format("content://com.android.email.provider/uifilterrulelist/%1$s", accountId));
        return new WpsQueryLiveData<List<UiFilterRule>>(mContentResolver, _uri, viewModel, true,
                new Callable<Pair<Cursor, List<UiFilterRule>>>() {

                    @Override
                    public Pair<Cursor, List<UiFilterRule>> call() throws Exception {
                        Uri _generatedUri = _uri;
                        // No selection, arguments or sort order are passed, so every row under the
                        // account URI comes back in whatever order the provider returns.
                        final Cursor _cursor = mContentResolver.query(_generatedUri,
                                new String[]{
                                        "_id",
                                        "name",
                                        "firsttype",
                                        "firstcontent",
                                        "secondtype",
                                        "secondcontent",
                                },
                                null, null, null);
                        // A missing cursor makes the Callable return null instead of a pair.
                        if (_cursor == null) {
                            return null;
                        }
                        try {
                            final List<UiFilterRule> _result;
                            _result = new ArrayList<UiFilterRule>();
                            while(_cursor.moveToNext()) {
                                final UiFilterRule _entity;
                                _entity = new UiFilterRule(_cursor);
                                _result.add(_entity);
                            }
                            // Each cursor row has become one UiFilterRule, and the pair returns
                            // that list together with the cursor it was read from.
                            return new Pair<>(_cursor, _result);
                        } finally {
                            _cursor.close();
                        }
                    }
                });
    }


    @Override
    public final MutableLiveData<List<FilterRule>> getRuleList(final Uri _uri, final ViewModel viewModel, final String selection, final String accountKey, final String sortOrder) {
        // The live data is given this reparsed URI, while the Callable below queries the original
        // _uri; both hold the same string.
        Uri _generatedUri = Uri.parse(String.format("%1$s", _uri.toString()));
        return new WpsQueryLiveData<List<FilterRule>>(mContentResolver, _generatedUri, viewModel, true,
                new Callable<Pair<Cursor, List<FilterRule>>>() {
                    @Override
                    public Pair<Cursor, List<FilterRule>> call() throws Exception {
                        Uri _generatedUri = _uri;
                        // The single accountKey value fills the one "?" in selection; for example,
                        // "accountKey=?" with "5" selects the rules of account 5.
                        final Cursor _cursor = mContentResolver.query(_generatedUri,
                                new String[]{
                                        "_id",
                                        "name",
                                        "accountKey",
                                        "conditionKey",
                                        "localMailboxKey",
                                        "operationType"
                                },
                                selection, new String[]{accountKey}, sortOrder);
                        if (_cursor == null) {
                            return null;
                        }
                        try {
                            final List<FilterRule> _result;
                            _result = new ArrayList<FilterRule>();
                            while(_cursor.moveToNext()) {
                                final FilterRule _entity;
                                _entity = new FilterRule(_cursor);
                                _result.add(_entity);
                            }
                            return new Pair<>(_cursor, _result);
                        } finally {
                            _cursor.close();
                        }
                    }
                });
    }

}
