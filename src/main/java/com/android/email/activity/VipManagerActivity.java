/*
 * Hosts the VIP contact manager screen. start launches it as a new task carrying the caller's
 * bundle, onCreate passes the intent extras to a VipManagerFragment placed in the content area,
 * and the home button acts as back.
 */
package com.android.email.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import com.android.email.EmailUseful;

public class VipManagerActivity extends EmailUseful.ParentNormalActivity{

    private Bundle extras = null;
    public static void start(Context context, Bundle bundle) {
        Intent intent = new Intent(context, VipManagerActivity.class);
        intent.putExtras(bundle);
        // FLAG_ACTIVITY_NEW_TASK lets start be called with a non-Activity context, such as the
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);
        super.onCreate(savedInstanceState);
        extras = getIntent().getExtras();
        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores the existing one and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(android.R.id.content, VipManagerFragment.newInstance(extras));
            ft.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Handle the home button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
