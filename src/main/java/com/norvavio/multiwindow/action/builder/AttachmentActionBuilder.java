/*
 * Requires an available account and appends two MainFragment nodes in order: a RIGHT mainfragment
 * node restricted by forPhone, then a LEFT attachmentManagerFragment node that receives the launch
 * extras.
 */
package com.norvavio.multiwindow.action.builder;

import android.content.Intent;

import com.android.email.R;
import com.norvavio.multiwindow.action.chain.ActionChain;
import com.norvavio.multiwindow.action.chain.HandlerHost;
import com.norvavio.multiwindow.action.chain.IDActionNavigateNode;
import com.norvavio.multiwindow.main.MainFragment;

public class AttachmentActionBuilder implements OnActionBuilder {
    @Override
    public void onBuild(Intent launchIntent, String action,
                        ActionChain chain) {
         chain.setNeedAccountAvailable(true)
         .append(
                 new IDActionNavigateNode(
                         HandlerHost.RIGHT, MainFragment.class)
                         .setActionId(R.id.mainfragment)
                         .forPhone()
         ).append(
                 new IDActionNavigateNode(
                         HandlerHost.LEFT, MainFragment.class)
                         .setActionId(R.id.attachmentManagerFragment)
                         .setBundle(launchIntent.getExtras())
         );
    }
}
