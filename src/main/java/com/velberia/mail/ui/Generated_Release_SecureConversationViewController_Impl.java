/*
 * Implements OnReleaseAble for SecureConversationViewController by dropping the controller's view
 * and widget references. reset walks a fixed list of the owner's fields. It hands each non-null
 * one to the optional OnReleaseObjCallback through onPreRelease, then sets the field to null so
 * the owner no longer holds it. The callback always sees a value before its field is cleared, and
 * every field is cleared whether or not a callback is given. With debugLog on, a single debug line
 * names the owner's class followed by the field list from getLog.
 */
package com.velberia.mail.ui;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_SecureConversationViewController_Impl implements OnReleaseAble<SecureConversationViewController> {

    /**
     * The owner's fields are assigned directly, so they must be visible from this package. Any
     * field added to the controller is kept until it is also added here and to getLog.
     */
    @Override
    public final void reset(SecureConversationViewController owner, OnReleaseObjCallback onReleaseObjCallback, boolean debugLog){
        // A null owner returns before logging, so nothing is reported or cleared.
        if(owner == null) return ;
        if(debugLog){
            // getLog's text follows the class name with no separator, for example " start release:
            // SecureConversationViewController{mWebView,mConversationHeaderView,...}".
            Log.d("ReleaseLog" , " start release: "+ owner.getClass().getSimpleName() + getLog());
        }

        //region release fields 
        //release  mWebView;
        if(onReleaseObjCallback!= null && owner.mWebView != null){
            onReleaseObjCallback.onPreRelease(owner.mWebView);
        }
        // Fields are cleared one at a time in this fixed order. When the callback runs for a
        // field, the fields later in the list are still set on the owner, and the ones before it
        // are already null.
        owner.mWebView = null;
        //release  mConversationHeaderView;
        if(onReleaseObjCallback!= null && owner.mConversationHeaderView != null){
            onReleaseObjCallback.onPreRelease(owner.mConversationHeaderView);
        }
        owner.mConversationHeaderView = null;
        //release  mMessageHeaderView;
        if(onReleaseObjCallback!= null && owner.mMessageHeaderView != null){
            onReleaseObjCallback.onPreRelease(owner.mMessageHeaderView);
        }
        owner.mMessageHeaderView = null;
        //release  mMessageInviteView;
        if(onReleaseObjCallback!= null && owner.mMessageInviteView != null){
            onReleaseObjCallback.onPreRelease(owner.mMessageInviteView);
        }
        owner.mMessageInviteView = null;
        //release  mMessageFooterView;
        if(onReleaseObjCallback!= null && owner.mMessageFooterView != null){
            onReleaseObjCallback.onPreRelease(owner.mMessageFooterView);
        }
        owner.mMessageFooterView = null;
        //release  mMessageTipsView;
        if(onReleaseObjCallback!= null && owner.mMessageTipsView != null){
            onReleaseObjCallback.onPreRelease(owner.mMessageTipsView);
        }
        owner.mMessageTipsView = null;
        //release  mAttachmentSecurityTipsView;
        if(onReleaseObjCallback!= null && owner.mAttachmentSecurityTipsView != null){
            onReleaseObjCallback.onPreRelease(owner.mAttachmentSecurityTipsView);
        }
        owner.mAttachmentSecurityTipsView = null;
        //release  messageView;
        if(onReleaseObjCallback!= null && owner.messageView != null){
            onReleaseObjCallback.onPreRelease(owner.messageView);
        }
        owner.messageView = null;
        //release  mWebCrashTipsView;
        if(onReleaseObjCallback!= null && owner.mWebCrashTipsView != null){
            onReleaseObjCallback.onPreRelease(owner.mWebCrashTipsView);
        }
        owner.mWebCrashTipsView = null;
        //release  messageCardInfoView;
        if(onReleaseObjCallback!= null && owner.messageCardInfoView != null){
            onReleaseObjCallback.onPreRelease(owner.messageCardInfoView);
        }
        owner.messageCardInfoView = null;
        //release  mRootView;
        if(onReleaseObjCallback!= null && owner.mRootView != null){
            onReleaseObjCallback.onPreRelease(owner.mRootView);
        }
        // The root and scroll views are handled after the header, tip and body views listed above
        // them. A callback for mRootView therefore runs after the owner has already dropped those
        // child references.
        owner.mRootView = null;
        //release  mScrollView;
        if(onReleaseObjCallback!= null && owner.mScrollView != null){
            onReleaseObjCallback.onPreRelease(owner.mScrollView);
        }
        owner.mScrollView = null;
        //release  et_quick_reply;
        if(onReleaseObjCallback!= null && owner.et_quick_reply != null){
            onReleaseObjCallback.onPreRelease(owner.et_quick_reply);
        }
        owner.et_quick_reply = null;
        //release  btn_send_quick_reply;
        if(onReleaseObjCallback!= null && owner.btn_send_quick_reply != null){
            onReleaseObjCallback.onPreRelease(owner.btn_send_quick_reply);
        }
        owner.btn_send_quick_reply = null;
        //release  reDownLayout;
        if(onReleaseObjCallback!= null && owner.reDownLayout != null){
            onReleaseObjCallback.onPreRelease(owner.reDownLayout);
        }
        owner.reDownLayout = null;
        //release  ll;
        if(onReleaseObjCallback!= null && owner.webViewContainer != null){
            onReleaseObjCallback.onPreRelease(owner.webViewContainer);
        }
        owner.webViewContainer = null;
        //release  mQuickReplyLayer;
        if(onReleaseObjCallback!= null && owner.mQuickReplyLayer != null){
            onReleaseObjCallback.onPreRelease(owner.mQuickReplyLayer);
        }
        owner.mQuickReplyLayer = null;
        //release  qrbb;
        if(onReleaseObjCallback!= null && owner.quickReplyBottomBar != null){
            onReleaseObjCallback.onPreRelease(owner.quickReplyBottomBar);
        }
        owner.quickReplyBottomBar = null;
        //release  mRemoteSearchBodyPrompt;
        if(onReleaseObjCallback!= null && owner.mRemoteSearchBodyPrompt != null){
            onReleaseObjCallback.onPreRelease(owner.mRemoteSearchBodyPrompt);
        }
        owner.mRemoteSearchBodyPrompt = null;
        //release  quick_replay;
        if(onReleaseObjCallback!= null && owner.quick_replay != null){
            onReleaseObjCallback.onPreRelease(owner.quick_replay);
        }
        owner.quick_replay = null;
        //release  mEncryptTipsView;
        if(onReleaseObjCallback!= null && owner.mEncryptTipsView != null){
            onReleaseObjCallback.onPreRelease(owner.mEncryptTipsView);
        }
        owner.mEncryptTipsView = null;
        //release  viewAllBody;
        if(onReleaseObjCallback!= null && owner.viewAllBody != null){
            onReleaseObjCallback.onPreRelease(owner.viewAllBody);
        }
        // viewAllBody is the last field. After this assignment none of the listed fields on the
        // owner holds a view.
        owner.viewAllBody = null;

        //endregion
    }
    /**
     * Returns a constant brace-wrapped, comma-separated list of field labels in the same order
     * that reset processes them. reset appends it to its debug line.
     */
    public final String getLog(){
        return "{mWebView,mConversationHeaderView,mMessageHeaderView,mMessageInviteView,mMessageFooterView,mMessageTipsView,mAttachmentSecurityTipsView,messageView,mWebCrashTipsView,messageCardInfoView,mRootView,mScrollView,et_quick_reply,btn_send_quick_reply,reDownLayout,ll,mQuickReplyLayer,qrbb,mRemoteSearchBodyPrompt,quick_replay,mEncryptTipsView,viewAllBody}";
    }
}
