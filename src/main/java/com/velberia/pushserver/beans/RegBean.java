/*
 * Keeps one process-wide RegBean, created by initInstance and cleared by disposeInstance. It
 * bridges a RegContext and a private SharedPreferences file that holds the reg id, the app's last
 * install or update time, the last language, and pending add and delete topic sets. registerPush
 * decides between a fresh registration and a resync. The resync in subscribeTopics and
 * subscribeUseAccounts diffs the wanted topics and accounts against the registered ones. It
 * records topic changes in preferences before calling subscribe or unsubscribe on the context.
 * Separately, an in-memory map tracks notification intents and a removal marker.
 */
package com.velberia.pushserver.beans;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RegBean {
	private static final String JSON_ENTITY_CODE = "code";
	
	private static final int STATUS_OK = 0;
	// Marker key kept in mNotifyIntent once a notification intent has been removed
	private static final int MiPush_NotifyRemoveFlag = 0x80000000;
	private static final int MiPush_ApplicationNoSetup = 0;
	private static final String MiPush_ApplicationUpdate = "push_application_last_update";
	private static final String MiPush_RegId = "MiPush_RegId";
	private static final String PushAppInfoToServer = "PushAppInfoToServerFlag";
	private static final String MiPush_ServerMails = "MiPush_ServerMails";
	private static final String MiPush_SystemLanguage = "push_system_language"; 
	private static final String MiPush_Add_Topics = "push__add_topics"; 
	private static final String MiPush_Delete_Topics = "push_delete_topics";
	private static final String MiPushPublicAlias = "push_message_all_user"; 
	
	private static RegBean mRegBean;
	
	/**
	 * Private preference file read for the reg id at construction and rewritten by every
	 * pending-topic and update-time helper.
	 */
	private SharedPreferences mMailPreferences;
	
	/**
	 * Maps a notification id to its intent as an intent-scheme URI string. It is created on the
	 * first addNotifyIntent call, so it stays null until then.
	 */
	private HashMap<Integer, String> mNotifyIntent;
	private RegContext mRegContext;
	
	private RegBean(RegContext regContext){
		this.mRegContext = regContext;
		// The reg id stored by an earlier run is copied into the context, so getRegId is non-null
		// right after construction if one was saved.
		mMailPreferences = this.mRegContext.getContext().getSharedPreferences(MiPush_ServerMails, Context.MODE_PRIVATE);
		this.mRegContext.setRegId(mMailPreferences.getString(MiPush_RegId, null));
	}
	
	private void dispose(){
		mRegContext.dispose();
		mRegContext = null;
		mMailPreferences = null;
	}
	
	public static void disposeInstance(){
		if (mRegBean != null){
			mRegBean.dispose();
			mRegBean = null;
		}
	}
	
	public static RegBean getInstance(){
		return mRegBean;
	}
	
	public static boolean hasInstance(){
		return mRegBean != null;
	}
	
	/**
	 * Later calls are ignored while an instance exists, so a different RegContext only takes
	 * effect after disposeInstance; getInstance returns null before this call.
	 */
	public static void initInstance(RegContext regContext){
		if (mRegBean == null){
			mRegBean = new RegBean(regContext);
		} 
	}
	

	private boolean isLanguageReset(){
		return !mMailPreferences.getString(MiPush_SystemLanguage, "").equals(mRegContext.getLanguage());
	}
	
	private boolean isPackageUpdated(){
		// The default 0 (MiPush_ApplicationNoSetup) also applies after registerFailed, so any real
		// update time then counts as newer.
		long lastUpdate = mMailPreferences.getLong(MiPush_ApplicationUpdate, MiPush_ApplicationNoSetup);
		long currentUpdate = -1;
		
		try{
			PackageInfo info = mRegContext.getContext().getPackageManager().getPackageInfo(mRegContext.getContext().getPackageName(), 0);
			if (info != null){
				currentUpdate = info.lastUpdateTime;
			}
		} catch (PackageManager.NameNotFoundException e) {
			currentUpdate= -1;
		} catch (RuntimeException re){
			currentUpdate = -1;
		}
		// A failed package lookup leaves -1, which stores nothing and makes the method return
		// false. Example: stored 100, current 250 stores 250 and returns true; stored 250, current
		// 100 stores 100 but returns false.
		if (currentUpdate > -1 && currentUpdate != lastUpdate){
			mMailPreferences.edit().putLong(MiPush_ApplicationUpdate, currentUpdate).commit();
		} 
		return currentUpdate > lastUpdate;
	}
	
	/**
	 * Merges the given topics into the pending-add set in preferences. The old set is read, its
	 * key removed, and the union written back under the same key.
	 */
	private void pushAddTopics(Set<String> mTopics){
		Set<String> mAddTopics = null;
		
		if (mMailPreferences.contains(MiPush_Add_Topics)){
			mAddTopics = mMailPreferences.getStringSet(MiPush_Add_Topics, new HashSet<String>());
			mMailPreferences.edit().remove(MiPush_Add_Topics).commit();
		} else {
			mAddTopics = new HashSet<String>();
		}
		
		mAddTopics.addAll(mTopics);
		mMailPreferences.edit().putStringSet(MiPush_Add_Topics, mAddTopics).commit();
		
	}
	
	/**
	 * Same merge as pushAddTopics, but for the pending-delete set.
	 */
	private synchronized void pushDeleteTopics(Set<String> deleteTopics){
		
		Set<String> mDeleteTopics = null;
		if (mMailPreferences.contains(MiPush_Delete_Topics)){
			mDeleteTopics = mMailPreferences.getStringSet(MiPush_Delete_Topics, new HashSet<String>());
			mMailPreferences.edit().remove(MiPush_Delete_Topics).commit();
		} else {
			mDeleteTopics = new HashSet<String>();
		}
		
		mDeleteTopics.addAll(deleteTopics);
		mMailPreferences.edit().putStringSet(MiPush_Delete_Topics, mDeleteTopics).commit();
	}
	
	private void setLastLanguage(){
		mMailPreferences.edit().putString(MiPush_SystemLanguage, mRegContext.getLanguage()).commit();
	}

	private void setPackageHasNoSetup(){
		mMailPreferences.edit().putLong(MiPush_ApplicationUpdate, MiPush_ApplicationNoSetup).commit();
	}

	public void addNotifyIntent(int notifyId, Intent intent){
		if (mNotifyIntent == null){
			mNotifyIntent = new HashMap<>();
		}
		mNotifyIntent.put(notifyId, intent.toUri(Intent.URI_INTENT_SCHEME));
	}

	public String getAccountTopic(String accountName){
		return mRegContext.getAccountTopic(accountName);
	}
	
	public List<String> getAllTopic(){
		return mRegContext.getAllTopic();
	}
	
	public Context getRegContext(){
		return mRegContext.getContext();
	}
	
	public String getRegId(){
		return mRegContext.getRegId();
	}
	
	public boolean isAppRunningTop(){
		// Looks only at the most recent task and checks whether its top activity belongs to this
		// app's package; no tasks gives false.
		ActivityManager sam = (ActivityManager)mRegContext.getContext().getSystemService(Context.ACTIVITY_SERVICE) ;
		List<ActivityManager.RunningTaskInfo> appList = sam.getRunningTasks(1);
		if (!appList.isEmpty()){
			return appList.get(0).topActivity.getPackageName().equals(mRegContext.getContext().getPackageName());
		}
		return false;
	}
	
	public void onAppRestart(){
		// If a removal was recorded, only the marker is dropped and the remaining entries survive
		// this restart. Otherwise every stored intent is cleared.
		if (mNotifyIntent != null && mNotifyIntent.size() > 0){
			if (mNotifyIntent.containsKey(MiPush_NotifyRemoveFlag)){
				mNotifyIntent.remove(MiPush_NotifyRemoveFlag);
			}else {
				mNotifyIntent.clear();
			}
		}
	}
	
	/**
	 * Drops one topic from the pending-add set; does nothing if no set has been stored yet.
	 */
	public void popAddTopics(String topic){
		Set<String> mAddTopics = null;
		
		if (mMailPreferences.contains(MiPush_Add_Topics)){
			mAddTopics = mMailPreferences.getStringSet(MiPush_Add_Topics, new HashSet<String>());
			if (mAddTopics.contains(topic)){
				mAddTopics.remove(topic);
			}
			mMailPreferences.edit().remove(MiPush_Add_Topics).commit();
			mMailPreferences.edit().putStringSet(MiPush_Add_Topics, mAddTopics).commit();
		} 
		
	}
	
	public void popDeleteTopics(String topic){
		Set<String> mDeleteTopics = null;
		if (mMailPreferences.contains(MiPush_Delete_Topics)){
			mDeleteTopics = mMailPreferences.getStringSet(MiPush_Delete_Topics, new HashSet<String>());
			if (mDeleteTopics.contains(topic)){
				mDeleteTopics.remove(topic);
			}
			mMailPreferences.edit().remove(MiPush_Delete_Topics).commit();
			mMailPreferences.edit().putStringSet(MiPush_Delete_Topics, mDeleteTopics).commit();
		} 
		
	}
	
	/**
	 * Resetting the stored update time to 0 makes the next registerPush treat the package as
	 * updated and register again.
	 */
	public void registerFailed(){
		setPackageHasNoSetup();
	}
	
	public boolean registerPush(String appId, String appKey){
		// The ternary short-circuits, so isPackageUpdated, which also rewrites the stored time,
		// only runs when a reg id already exists. Returns true when a registration was started,
		// false when only a resync ran.
		boolean needAuth = mRegContext.getRegId() == null;
		needAuth = needAuth ? true : isPackageUpdated();
		if (needAuth){
			mRegContext.registerPush(mRegContext.getContext(), appId, appKey);
		}else {
			subscribe();
		}
		return needAuth;
	}
	
	public void removeNotifyIntent(int notifyId){
		if (mNotifyIntent != null){
			mNotifyIntent.remove(notifyId);
			// Keyed by MiPush_NotifyRemoveFlag with an empty Intent, so onAppRestart can tell that
			// a removal happened since the last restart.
			if (!mNotifyIntent.containsKey(MiPush_NotifyRemoveFlag)){
				addNotifyIntent(MiPush_NotifyRemoveFlag, new Intent());
			}
		}
	}
	
	public void setAlias(String alias){
		mRegContext.setAlias(alias);
	}
	
	public void setPublicAlias(){
		setAlias(MiPushPublicAlias);
	}
	
	public void subscribe(String topic){
		mRegContext.subscribe(topic);
	}
	
	public void subscribe(){
		subscribeTopics();
		subscribeUseAccounts();
	}
	
	public void subscribeAccountTopic(String accountName){
		// A set is used, so if the account topic equals the account name it is recorded and
		// subscribed only once.
		Set<String> mTopics = new HashSet<String>();
		mTopics.add(getAccountTopic(accountName));
		mTopics.add(accountName);
		
		pushAddTopics(mTopics);
		for (String topic: mTopics){
			subscribe(topic);
		}
		
		mTopics.clear();
		// Reuses the emptied set to hold the single user account mapped from the name, then
		// registers it with the context.
		mTopics.add(mRegContext.getUserAccount(accountName));
		for (String userAccount : mTopics){
			mRegContext.setUserAccount(userAccount);
		}
		
	}
	
	public void subscribeTopics(){
		// Wanted topics: the public topics plus all account topics, added into the set the context
		// returns. Example: wanted {a,b}, registered [b,c] gives same {b}, add {a}, delete {c}.
		Set<String> mSubTopics = mRegContext.getPublicTopic();
		mSubTopics.addAll(mRegContext.getAllAccountTopic());
		List<String> mRegTopics = mRegContext.getAllTopic();
		Set<String> mSameTopics = new HashSet<String>();
		mSameTopics.addAll(mSubTopics);
		mSameTopics.retainAll(mRegTopics);
		
		Set<String> mAddTopics = new HashSet<String>();
		mAddTopics.addAll(mSubTopics);
		mAddTopics.removeAll(mSameTopics);
		
		Set<String> mDeletedTopics = new HashSet<String>();
		mDeletedTopics.addAll(mRegTopics);
		mDeletedTopics.removeAll(mSameTopics);
		
		if (mAddTopics.size() > 0){
			// Pending additions are recorded before any subscribe call is made.
			pushAddTopics(mAddTopics);
			for (String topic: mAddTopics){
				subscribe(topic);
			}
		}
		
		if (mDeletedTopics.size() > 0){
			pushDeleteTopics(mDeletedTopics);
			for (String topic: mDeletedTopics){
				mRegContext.unsubscribe(topic);
			}
		}
	
	}
	
	/**
	 * Same wanted-versus-registered diff as subscribeTopics, but for user accounts. Nothing is
	 * recorded in preferences; it only calls set or unset on the context.
	 */
	public void subscribeUseAccounts(){
		Set<String> mSubUseAccounts = mRegContext.getLocalUserAccounts();
		List<String> mRegUserAccounts = mRegContext.getAllUserAccount();
		Set<String> mSameAccounts = new HashSet<String>();
		mSameAccounts.addAll(mSubUseAccounts);
		mSameAccounts.retainAll(mRegUserAccounts);
		
		Set<String> mAddUserAccounts = new HashSet<String>();
		mAddUserAccounts.addAll(mSubUseAccounts);
		mAddUserAccounts.removeAll(mSameAccounts);
		
		Set<String> mDeletedUserAccounts = new HashSet<String>();
		mDeletedUserAccounts.addAll(mRegUserAccounts);
		mDeletedUserAccounts.removeAll(mSameAccounts);
		
		if (mAddUserAccounts.size() > 0){
			for (String name: mAddUserAccounts){
				mRegContext.setUserAccount(name);
			}
		}
		
		if (mDeletedUserAccounts.size() > 0){
			for (String name: mDeletedUserAccounts){
				mRegContext.unsetUserAccount(name);
			}
		}
		
	}

	public void unsubscribeFromMiServer(String accountName){
		Set<String> mTopics = new HashSet<>();
		mTopics.add(accountName);
		unsubscribeFromMiServer(mTopics);
	}
	
	public void unsubscribeFromMiServer(Set<String> accountNames){
		// A null result from the context is treated as empty. The account names themselves are
		// always added, so they are unsubscribed as topics too.
		Set<String> mDeletedAccount = mRegContext.getDeleteAccountTopic(accountNames);
		
		if (mDeletedAccount == null){
			mDeletedAccount = new HashSet<>();
		}
		
		mDeletedAccount.addAll(accountNames);
		
		pushDeleteTopics(mDeletedAccount);
		
		for(String name: mDeletedAccount){
			mRegContext.unsubscribe(name);
		}
		
		// The user accounts to unset are fetched separately from the topics above, again with null
		// treated as empty.
		mDeletedAccount = mRegContext.getDeleteUserAccount(accountNames);
		
		if (mDeletedAccount == null){
			mDeletedAccount = new HashSet<>();
		}
		
		for (String name : mDeletedAccount){
			mRegContext.unsetUserAccount(name);
		}
	}
	
}
