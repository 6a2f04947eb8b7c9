/*
 * Hosts one BaseFragment whose class name arrives in the launching intent, and logs account and
 * folder data from an activity-scoped ApplicationViewModel. start(Context, Class) puts the class
 * name under the "name" extra, and getFragment reads it back and builds the fragment by
 * reflection. onCreate sets up the observers on every creation but adds the fragment only on a
 * fresh launch, because after recreation the fragment manager restores it.
 */
package com.norvavio.multiwindow.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.android.email.R;
import com.velberia.log.utils.LogUtility;
import com.velberia.log.utils.LogUtils;
import com.norvavio.mail.appcompat.app.AppCompatActivity;
import com.norvavio.multiwindow.main.viewmode.ApplicationViewModel;
import com.norvavio.multiwindow.ui.BaseFragment;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";

    /**
     * Puts no "name" extra in the intent, so getFragment returns null and the container stays
     * empty.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    public static void start(Context context, Class<? extends BaseFragment> cls) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("name", cls.getName());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        initData();
        // Skipped when state is restored, so the restored fragment is not added a second time.
        if (savedInstanceState == null) {
            init();
        }
    }

    private void initData() {
        // Scoped to this activity, so the view model outlives configuration changes while these
        // observers are registered again on each onCreate.
        ApplicationViewModel model = new ViewModelProvider(this).get(ApplicationViewModel.class);
        model.getAccounts().observe(this, accounts -> {
            if (accounts.size() == 0) {
                LogUtils.e(TAG, "accounts is null ");
            }
        });

        model.getAccount().observe(this, account -> {
            LogUtils.e(TAG, "current name is " + LogUtility.getLogStateEmailAddress(account.getEmailAddress()));
        });

        model.getFolders().observe(this, folders -> {
            LogUtils.e(TAG, "my first folder is " + folders.get(0).name);
        });

        model.getFolder().observe(this, folder -> {
            LogUtils.e(TAG, "current folder is " + folder.name);
        });
    }

    private void init() {
        FrameLayout frameLayout = findViewById(R.id.container);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        BaseFragment fragment = getFragment();
        // A null fragment means the name was missing or could not be built; the transaction is
        // then never committed.
        if (fragment == null) return;

        transaction.add(R.id.container, fragment);
        transaction.commit();
    }

    BaseFragment getFragment() {
        String name = getIntent().getStringExtra("name");
        BaseFragment fragment;
        try {
            // Needs a public no-argument constructor. A null name makes Class.forName throw
            // NullPointerException, and an unknown class, a missing constructor, a throwing
            // constructor or a failed cast also throws. The catch handles each of these and
            // returns null.
            Class<?> cls = Class.forName(name);
            fragment = (BaseFragment) cls.getConstructor().newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return fragment;
    }
}
