/*
 * Turns an incoming intent into an ActionChain for HomeActivity by dispatching on the intent's
 * action to a builder from a static table filled once at class load. handleIntent tags external
 * send intents with a "fromEmail" extra, lets the matching builder append steps to a fresh chain
 * and, when at least one step was added, hands the chain with the activity and first-resume flag
 * to IntentChainCallBackImpl before returning it. Whether a send came from this app is decided by
 * comparing the referrer package, read by reflection, with the activity's own package.
 */
package com.norvavio.multiwindow.action;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.norvavio.multiwindow.action.builder.AccountManagerEnryActionBuilder;
import com.norvavio.multiwindow.action.builder.AccountSetupActionBuilder;
import com.norvavio.multiwindow.action.builder.AttachmentActionBuilder;
import com.norvavio.multiwindow.action.builder.ChangePwdActionBuilder;
import com.norvavio.multiwindow.action.builder.ChatViewActionBuilder;
import com.norvavio.multiwindow.action.builder.ComposeActionBuilder;
import com.norvavio.multiwindow.action.builder.ConversationActionBuilder;
import com.norvavio.multiwindow.action.builder.ConversationListActionBuilder;
import com.norvavio.multiwindow.action.builder.CreateAccountActionBuilder;
import com.norvavio.multiwindow.action.builder.OauthActionBuilder;
import com.norvavio.multiwindow.action.builder.OnActionBuilder;
import com.norvavio.multiwindow.action.builder.ReceiveSettingActionBuilder;
import com.norvavio.multiwindow.action.builder.SendActionBuilder;
import com.norvavio.multiwindow.action.builder.SendFailedActionBuilder;
import com.norvavio.multiwindow.action.builder.SendMutipleActionBuilder;
import com.norvavio.multiwindow.action.builder.SendToActionBuilder;
import com.norvavio.multiwindow.action.builder.WidgetComposeActionBuilder;
import com.norvavio.multiwindow.action.chain.ActionChain;
import com.norvavio.multiwindow.action.manager.IntentChainCallBackImpl;
import com.norvavio.multiwindow.main.HomeActivity;
import com.norvavio.multiwindow.utils.NavigationUtils;

import java.lang.reflect.Field;
import java.util.HashMap;

public class IntentManager {

    /**
     * Keyed by intent action and written only in the static block below. Entries mapped to null
     * behave like unregistered actions, since handleIntent only checks the value from get.
     */
    private static HashMap<String,OnActionBuilder> actionBuilderHashMap = new HashMap<>();
    static {
        actionBuilderHashMap.put(Intent.ACTION_SEND,new SendActionBuilder());
        actionBuilderHashMap.put(Intent.ACTION_SENDTO,new SendToActionBuilder());
        actionBuilderHashMap.put(Intent.ACTION_SEND_MULTIPLE,new SendMutipleActionBuilder());
        actionBuilderHashMap.put(IntentAction.ACTION_CREATE_ACCOUNT,new CreateAccountActionBuilder());
        actionBuilderHashMap.put(IntentAction.ACTION_MANAGER_ENTRY,new AccountManagerEnryActionBuilder());
        actionBuilderHashMap.put(IntentAction.ACTION_CHANGE_PWD,new ChangePwdActionBuilder());
        actionBuilderHashMap.put(Intent.ACTION_EDIT,null);
        actionBuilderHashMap.put(IntentAction.ACTION_REPLY,null);
        actionBuilderHashMap.put(IntentAction.ACTION_TO_SERVER_SETUP,new AccountSetupActionBuilder());
        actionBuilderHashMap.put(IntentAction.ACTION_TO_OAUTH,new OauthActionBuilder());
        actionBuilderHashMap.put(IntentAction.ACTION_COMPOSE,new ComposeActionBuilder());
        actionBuilderHashMap.put(IntentAction.ACTION_CONVERSATION_LIST,new ConversationListActionBuilder());
        actionBuilderHashMap.put(IntentAction.ACTION_WIDGET_COMPOSE,new WidgetComposeActionBuilder());
        actionBuilderHashMap.put(IntentAction.ACTION_CONVERSATION_DETAIL,new ConversationActionBuilder());
        actionBuilderHashMap.put(IntentAction.ACTION_CHAT_VIEW,new ChatViewActionBuilder());
        actionBuilderHashMap.put(IntentAction.ACTION_ATTACHMENT,new AttachmentActionBuilder());
        actionBuilderHashMap.put(IntentAction.ACTION_SEND_FAILED,new SendFailedActionBuilder());
        actionBuilderHashMap.put(IntentAction.ACTION_RECEIVE_SETTING,new ReceiveSettingActionBuilder());
    }


    /**
     * 解析Action成为CallBack链表
     */
    public static ActionChain handleIntent(Intent intent , HomeActivity activity, boolean isFirstResume) {

        String action = intent.getAction();
        // A null or empty action returns null, whereas an unknown or null-mapped action still
        // returns an empty chain, so callers must handle both.
        if (TextUtils.isEmpty(action)) {
            return null;
        }
        ActionChain actionChain = new ActionChain();
        NavigationUtils.log("intent",action);
        OnActionBuilder onActionBuilder = actionBuilderHashMap.get(action);
        // Set before onBuild so the builder can read it. ACTION_SENDTO is not included, and a send
        // from this app gets no extra at all, so it keeps any value already on the intent.
        if(isSendAction(action)&&!isFromEmail(activity)){
            intent.putExtra("fromEmail",false);
        }
        if (onActionBuilder != null) {
            onActionBuilder.onBuild(intent,action,actionChain);
        }
        // A head only exists if the builder appended something; an empty chain is returned without
        // creating the callback.
        if(actionChain.getHead()!=null){
            IntentChainCallBackImpl chainCallBack = new IntentChainCallBackImpl(actionChain,activity,isFirstResume);
            chainCallBack.onChainBuild(activity);
        }

        return actionChain;
    }

    /**
     * Action是否为发送邮件
     */
    private static boolean isSendAction(String action){
        return TextUtils.equals(action,Intent.ACTION_SEND)||TextUtils.equals(action,Intent.ACTION_SEND_MULTIPLE);
    }

    /**
     * 是否由本应用发起
     */
    private static boolean isFromEmail(Activity activity){
        // A null referrer, as from a failed reflection read, never equals the package name, so
        // such send intents count as external.
        return TextUtils.equals(getReferrer(activity),activity.getPackageName());
    }

    /**
     * 通过反射获取来源Package
     */
    private static String getReferrer(Activity activity) {
        try {
            // mReferrer is a private field of Activity, so it is looked up on Activity.class and
            // made accessible; any exception, such as the field being absent, gives null.
            Field field = Activity.class.getDeclaredField("mReferrer");
            field.setAccessible(true);
            return (String) field.get(activity);
        } catch (Exception e) {
            return null;
        }
    }
}
