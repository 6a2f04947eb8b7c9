/*
 * Declares what RegBean needs from its host: the Android Context, the push-service calls, and the
 * locally stored and server-registered lists of topics and user accounts. The string constants are
 * key names that RegBean does not reference.
 */
package com.velberia.pushserver.beans;

import android.content.Context;

import java.util.List;
import java.util.Set;

public interface RegContext{

	public static final String SYS_VERSION = "sysVersion";
	public static final String DEVICE_NAME = "deviceName";
	public static final String DEVICE_ID = "deviceId";
	public static final String NETWORK = "network";
	public static final String CARRIERS = "carriers";
	public static final String REG_ID = "pushRegId";
	public static final String RESOLUTION = "resolution";
	public static final String TIMESTAMP = "timestamp";
	public static final String LANGUAGE = "language";
	public static final String ALIAS = "pushAlias";
	public static final String TOPIC = "pushTopic";
	public static final String VERSION_CODE = "versionCode";
	public static final String VERSION_NAME = "versionName";
	public static final String PACKAGE_NAME = "packageName";
	public static final String CHANNEL = "channel";
	public static final String PROTOCOL = "protocol";
	public static final String EMAIL = "email";

	/**
	 * Part of the wanted topic set in subscribeTopics, merged into the set from getPublicTopic.
	 */
	Set<String> getAllAccountTopic();

	String getAccountTopic(String accountName);

	/**
	 * The registered side of the topic diff; entries missing from the wanted set are unsubscribed.
	 */
	List<String> getAllTopic();

	List<String> getAllUserAccount();

	/**
	 * May return null; RegBean then substitutes an empty set.
	 */
	Set<String> getDeleteAccountTopic(Set<String> accountNames);

	Set<String> getDeleteUserAccount(Set<String> accountNames);

	/**
	 * The wanted side of the user-account diff in subscribeUseAccounts.
	 */
	Set<String> getLocalUserAccounts();

	String getUserAccount(String mobile);

	/**
	 * RegBean adds account topics directly into the returned set, so it must be mutable.
	 */
	Set<String> getPublicTopic();

	String getLanguage();

	boolean isPushToServerError(String topic);

	void saveAllTopicToDb();
	
	void dispose();

	Context getContext();

	void setUserAccount(String mobile);

	void setAlias(String alias);

	void unSetAlias(String alias);

	void unsubscribe(String topic);

	void setRegId(String regId);
	
	void unsetUserAccount(String mobile);

	String getRegId();

	void subscribe(String topic);

	/**
	 * RegBean passes its appKey argument as the third parameter.
	 */
	void registerPush(Context appContext, String appId, String appTopic);
	
}
