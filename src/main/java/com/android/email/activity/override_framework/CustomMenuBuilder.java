/*
 * MenuBuilder that also keeps a weak reference to each added presenter. clearPresenters can then
 * detach every presenter still alive without keeping any of them from being collected.
 */
package com.android.email.activity.override_framework;

import android.content.Context;

import com.android.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.MenuPresenter;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

public class CustomMenuBuilder extends MenuBuilder {

    private final Context mContext;
    private CopyOnWriteArrayList<WeakReference<MenuPresenter>> mPresenters =
        new CopyOnWriteArrayList<WeakReference<MenuPresenter>>();

	public CustomMenuBuilder(Context context) {
		super(context);
		mContext = context;
	}

	@Override
    public void addMenuPresenter(MenuPresenter presenter) {
		 super.addMenuPresenter(presenter);
		mPresenters.add(new WeakReference<MenuPresenter>(presenter));
		// Binds the presenter to this builder using the construction context.
		presenter.initForMenu(mContext, this);
    }


    public void clearPresenters() {
        // Iterates a snapshot of the copy-on-write list; collected presenters are skipped, and all
        // references are dropped afterwards.
        for (WeakReference<MenuPresenter> ref : mPresenters) {
            final MenuPresenter item = ref.get();
            if (item != null) {
                removeMenuPresenter(item);
            }
        }
        mPresenters.clear();

    }
}
