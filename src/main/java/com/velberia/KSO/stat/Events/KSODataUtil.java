/*
 * Collects locally stored statistics, sends them to a server as one form post, and clears the
 * local copy when the post succeeds. getInstance creates one shared instance along with the static
 * data holder and database helper that the other methods read from. uploadData fills that holder
 * with usage history, upload info, the merged event array from getEvents and crash info, then
 * posts its string form. startUploadData wraps that post with status updates, deletes data and
 * saves upload times on success, and the static helpers read those saved times to schedule the
 * next upload.
 */
package com.velberia.KSO.stat.Events;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velberia.KSO.stat.CustomEvent.ClientDefinedCustomEvent;
import com.velberia.KSO.stat.KSOStat;
import com.velberia.KSO.stat.MailError;
import com.velberia.KSO.stat.StatisticsDatabaseHelper;
import com.velberia.KSO.stat.Utils.DESUtil;
import com.velberia.KSO.stat.Utils.KingsoftHttpUtils;
import com.velberia.KSO.stat.Utils.LogUtil;
import com.velberia.KSO.stat.Utils.Utility;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KSODataUtil {
	public Context mContext = null;
	private static final String MAIL_DATA_TAG = KSOStat.TAG;
	private static final String UPLOAD_PARAMETER = "q";
	/**
	 * Created lazily under the class lock in getInstance, and volatile so that the unlocked first
	 * check sees a fully built instance.
	 */
	private static volatile KSODataUtil sKSODataUtil = null;
	/**
	 * This field and the helper below are set only in getInstance, so they stay null until it has
	 * been called with a non-null context.
	 */
	private static KSOData sKSOData = null;
	private static StatisticsDatabaseHelper mStatisticsDatabaseHelper;


	private static final long SEC = 1000; //milliseconds
	private static final long MIN = 60*SEC;
	private static final long HOUR = 60*MIN;
	/**
	 * Preference keys written after a successful upload: the first holds the raw millisecond time
	 * and the second holds that time converted by DESUtil.
	 */
	private static final String LAST_UPLOAD_TIME = "KSODataLastUploadTime";
	private static final String LAST_BASE_DATA_UPLOAD_TIME = "KSOBaseDataLastUploadTime";
	/**
	 * 8 * 60 * 60 * 1000 = 28,800,000 ms between regular uploads.
	 */
	public static final long UPLOAD_INTERVAL_TIME = 8*HOUR;
	public static final long UPLOAD_INTERVAL_TIME_FOR_DEBUG = 2 * MIN;
	/**
	 * Fixed delay that getNextUploadDelayTime returns on debug channels instead of the
	 * interval-based value.
	 */
	private static final long DEBUG_UPLOAD_DELAY_TIME = 30*SEC;
	
	
	private KSODataUtil(Context c){
		mContext = c;
	}
	
	/**
	 * Returns null if it is called with a null context before any instance exists, and later calls
	 * ignore their argument. Only the application context is kept, so a passed-in activity is not
	 * held.
	 */
	public static KSODataUtil getInstance(Context c){
		if (sKSODataUtil == null){
			synchronized(KSODataUtil.class){
				if (sKSODataUtil == null){
					if (c == null){
						LogUtil.e(MAIL_DATA_TAG, "Failed to init KSODataUtil because of the null context");
					}else{
						sKSOData = new KSOData(c.getApplicationContext());
						mStatisticsDatabaseHelper = StatisticsDatabaseHelper.getInstance(c.getApplicationContext());
						sKSODataUtil = new KSODataUtil(c.getApplicationContext());
					}
				}
			}
		}
		 return sKSODataUtil;
	}
	
	//Add client defined custom event
	private List<JSONObject> getClientDefinedCustomEventList() {
		List<JSONObject> aList = new ArrayList<JSONObject>();
		JSONObject jsonObject = null;
		
		// Wraps each registered event that has a non-empty payload as {type, account, payload},
		// with a null account stored as an empty string. One exception ends the whole loop, but
		// the events already added are still returned.
		if (KSOStat.mClientDefinedCustomEventList != null) {
			try {
				LogUtil.i(KSOStat.TAG, "Use client defined custom event");
				for (final ClientDefinedCustomEvent anEvent : KSOStat.mClientDefinedCustomEventList) {
					if (anEvent != null) {
						jsonObject = anEvent.getCustomEventJsonObject();
						if (jsonObject != null && jsonObject.length() > 0) {
							String anAccount = anEvent.getAccount();
							if (anAccount == null) {
								anAccount = "";
							}
							
							JSONObject finalJsonObject = new JSONObject();
							finalJsonObject.put("type", KSOEvent.EventType.CUSTOM_EVENT.getValue());
							finalJsonObject.put("account", anAccount);
							finalJsonObject.put("payload", jsonObject);
							aList.add(finalJsonObject);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return aList;
	}
	
	/**
	 * Builds one object per account holding type and account. For each stored date it adds a key,
	 * the date converted to a timestamp string, whose value is an array of single-entry objects,
	 * one per count row. For example, account "a" with event "open" counted 3 on one date gives
	 * {"type":…, "account":"a", "<timestamp>":[{"open":3}]}. Any exception ends the build, and
	 * only the accounts finished before it are returned.
	 */
	private JSONArray getCountEvents(){
		JSONArray countEvents = new JSONArray();
		try {
			
			if (mStatisticsDatabaseHelper != null){
				List<String> accounts = mStatisticsDatabaseHelper.getDistinctCountEventAccount();			
				if (accounts.size() > 0){
					for (String anAccount : accounts){
					//For each user
						JSONObject jsonObject = new JSONObject();
						
						jsonObject.put("type", KSOEvent.EventType.COUNT_EVENT.getValue());
						jsonObject.put("account", anAccount);
						//Add the event counts of every date, keyed by the date timestamp.
						
						List<String> dates = mStatisticsDatabaseHelper.getDistinctCountEventDateByAccount(anAccount);
						
						for (String aDate : dates){
							
							List<String> eventNames = mStatisticsDatabaseHelper.getDistinctCountEventNamesByAccountAndDate(anAccount, aDate);
							JSONArray eventArray = new JSONArray();
							for (String oneEventName : eventNames){
								List<Integer> count = mStatisticsDatabaseHelper.getEventCountsByAccountAndDateAndName(anAccount, aDate, oneEventName);
								
								for (int aCount : count){
									JSONObject oneEventJson = new JSONObject();
									oneEventJson.put(oneEventName, aCount);
									eventArray.put(oneEventJson);
								}
							}
							
							String dateTimestamp = DESUtil.convertDateStringToDateTimestampString(aDate);
							jsonObject.put(dateTimestamp, eventArray);
						}
						
						countEvents.put(jsonObject);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return countEvents;
	}
	
	/**
	 * Gives one object per account with type, account and a flow array that holds each event ID's
	 * stored timestamps through KSOEventFlow. A JSONException skips the rest of that account, but
	 * its object is still added with the fields put so far.
	 */
	private JSONArray getFlowEvents(){
		JSONArray userClickEvents = new JSONArray();
		//UserClickEvent is an Array
		if (mStatisticsDatabaseHelper != null){
			List<String> accounts = mStatisticsDatabaseHelper.getUserClickEventUsers();
			for (String anAccount : accounts){
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("type", KSOEvent.EventType.FLOW_EVENT.getValue());
					jsonObject.put("account", anAccount);
					List<String> eventsIDs = mStatisticsDatabaseHelper.getUserClickEventEventIDByUser(anAccount);
					JSONArray userClickEventArray = new JSONArray();
					for (String eventID : eventsIDs){
						KSOEventFlow eventFlow = new KSOEventFlow(eventID);
						List<Long> timeStamps = mStatisticsDatabaseHelper.getUserClickEventTimesByUserAndEventID(anAccount, eventID);
						eventFlow.setEventHappenedTimeStampList(timeStamps);
						userClickEventArray.put(eventFlow.getEventFlowJsonObject());
					}
					jsonObject.put("flow", userClickEventArray);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				userClickEvents.put(jsonObject);
			}
		}
		return userClickEvents;
	}
	
	/**
	 * For each account, nests the stored JSON strings as payload[eventName][eventTime] = array of
	 * parsed objects. An account with no event names is left out, and a name or time with no
	 * entries is skipped. A JSONException, including one from an unparsable stored string, drops
	 * the whole account.
	 */
	private List<JSONObject> getType3Event() {
		List<JSONObject> aList = new ArrayList<JSONObject>();
		
		List<String> usersHaveType3Event = mStatisticsDatabaseHelper.getDistinctType3EventUsers();
		for (String oneAccount : usersHaveType3Event) {
			JSONObject objectAccount = new JSONObject();
			try {
				objectAccount.put("type", KSOEvent.EventType.NEW_CUSTOM_EVENT.getValue());
				objectAccount.put("account", oneAccount);
				List<String> eventNameList = mStatisticsDatabaseHelper.getDistinctType3EventNameByAccount(oneAccount);
				if (eventNameList.size() != 0) {
					JSONObject objectEventName = new JSONObject();
					for (String eventName : eventNameList) {
						List<String> eventTimeList = mStatisticsDatabaseHelper.getDistinctType3EventTimeByNameAndAccount(oneAccount, eventName);
						if (eventTimeList.size() != 0) {
							JSONObject objectEventTime = new JSONObject();
							for (String eventTime : eventTimeList) {
								List<String> everyEventJsonStringList = mStatisticsDatabaseHelper.getType3EventsByTimeAndNameAndAccount(oneAccount, eventName, eventTime);
								if (everyEventJsonStringList.size() != 0) {
									JSONArray arrayEveryEventJson = new JSONArray();
									for (String aJsonString : everyEventJsonStringList) {
										JSONObject everyEventJsonObject = new JSONObject(aJsonString);
										arrayEveryEventJson.put(everyEventJsonObject);
									}
									objectEventTime.put(eventTime, arrayEveryEventJson);
								}
							}
							objectEventName.put(eventName, objectEventTime);
						}
					}
					objectAccount.put("payload", objectEventName);
					aList.add(objectAccount);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return aList;
	}
	
	/**
	 * Concatenates the four sources in a fixed order: count, flow, client-defined, then type 3. A
	 * failure while copying one of the first two arrays loses only the rest of that source.
	 */
	private JSONArray getEvents(){
		JSONArray aJsonArray = new JSONArray();
		
		try {
			JSONArray countEvents = getCountEvents();
			for (int i = 0; i < countEvents.length(); i++) {
				aJsonArray.put(countEvents.getJSONObject(i));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		try {
			JSONArray flowEvents = getFlowEvents();
			for (int i = 0; i < flowEvents.length(); i++) {
				aJsonArray.put(flowEvents.getJSONObject(i));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		List<JSONObject> clientDefinedEvents = getClientDefinedCustomEventList();
		for (JSONObject jsonObject : clientDefinedEvents) {
			aJsonArray.put(jsonObject);
		}
		
		List<JSONObject> type3Events = getType3Event();
		for (JSONObject aJsonObject : type3Events) {
			aJsonArray.put(aJsonObject);
		}
		return aJsonArray;
	}
	
	private int setMailUsageHistory(){
		// Returns 0 when the usage history was set, 1 when there is none.
		int returnStatus = 1;
		if (mStatisticsDatabaseHelper != null){
			List<KSOHistory> historyList = mStatisticsDatabaseHelper.getUsageHistoryList();
			if (historyList.size() != 0){
				// The returned 0 or 1 is passed on by uploadData to setUploadInfo.
				sKSOData.setUsageHistory(historyList);
				returnStatus = 0;
			}
		}
		return returnStatus;
	}
	
	/**
	 * Synchronized on the single instance, so two uploads never fill the shared sKSOData at the
	 * same time. It returns false without posting when the helper is null, and otherwise returns
	 * what the HTTP helper reports.
	 */
	private synchronized boolean uploadData(){
		boolean requestReturnStatus = false;
		if (mStatisticsDatabaseHelper != null){
			int historyDataStatus = setMailUsageHistory();
			sKSOData.setUploadInfo(mContext, historyDataStatus);
			sKSOData.setEvents(getEvents());
			List<String> crashList = MailError.getMailCrashInfo(mContext);
			sKSOData.setErrorStackInfoList(crashList);
			if (Utility.isChannelDebug(mContext)){
				LogUtil.i(KSOStat.TAG, "The upload data is: " + sKSOData.toString());
			}
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		    // The whole serialized payload travels as the single form field named by
		    // UPLOAD_PARAMETER.
		    nameValuePairs.add(new BasicNameValuePair(UPLOAD_PARAMETER, sKSOData.toString())) ;
		    UrlEncodedFormEntity encFormEntity = null;
			try {
				encFormEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		    String uploadUrl = "https://upload.example:443/index2.php";
		    // Debug channel builds post to the test host instead.
		    if (Utility.isChannelDebug(mContext)){
		    	uploadUrl = "https://upload-test.example/index2.php";
		    }
		    requestReturnStatus = KingsoftHttpUtils.getInstance().sentHttpPostRequest(uploadUrl, encFormEntity);
		}
		return requestReturnStatus;
	}
	
	/**
	 * Marks pending rows before the attempt. On success it marks structured data as uploaded,
	 * deletes the stored tables and client-defined events, and saves both upload times. On failure
	 * it marks the rows again and deletes nothing.
	 */
	public boolean startUploadData(){
		mStatisticsDatabaseHelper.updateAllNotUploadStatusAsNotOriginal();
		boolean requestReturnStatus = false;
		LogUtil.i(MAIL_DATA_TAG, "Start to upload data...");
		requestReturnStatus = uploadData();
		if (requestReturnStatus){
			//Set the upload status as uploaded if upload successfully
			mStatisticsDatabaseHelper.updateAllStructuredDataAsUploaded();
			LogUtil.i(KSOStat.TAG, "Upload data success, delete them.");
			mStatisticsDatabaseHelper.deleteTable();
			//Delete client defined custom event after successfully upload
			if (KSOStat.mClientDefinedCustomEventList != null) {
				for (ClientDefinedCustomEvent aCustomEvent : KSOStat.mClientDefinedCustomEventList) {
					if (aCustomEvent != null) {
						aCustomEvent.deleteCustomEvent();
					}
				}
			}
			// These saved values drive getNextUploadDelayTime and isUploadBaseDataToday, and
			// commit writes them synchronously before the method returns.
			SharedPreferences aSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
			SharedPreferences.Editor editor = aSharedPreferences.edit();  
			long currentTime = System.currentTimeMillis();
			editor.putLong(LAST_BASE_DATA_UPLOAD_TIME, DESUtil.convertTimestampToDateTimestamp(currentTime));
			editor.putLong(LAST_UPLOAD_TIME, currentTime);  
			editor.commit();
		}else{
			mStatisticsDatabaseHelper.updateAllNotUploadStatusAsNotOriginal();
			LogUtil.e(MAIL_DATA_TAG, "Error: Upload mail data failed");
		}
		return requestReturnStatus;
	}
	
	/**
	 * Uploads only when forced or on a debug channel; otherwise it returns false and leaves stored
	 * data untouched.
	 */
	public boolean tryToUploadData(boolean aUploadBaseData) {
		boolean requestReturnStatus = false;
		if (aUploadBaseData) {
			//force upload data
			requestReturnStatus = startUploadData();
		} else if (Utility.isChannelDebug(mContext)) {
			//debug mode always uploads data
			requestReturnStatus = startUploadData();
		}
		return requestReturnStatus;
	}
	
	/**
	 * Measures the gap from the last successful upload. If the last upload was 3 hours ago, the
	 * result is 8h - 3h = 5h, which is 18,000,000 ms. A gap of 9 hours, or no saved time (stored
	 * as 0, which makes the gap huge), gives the 5000 ms default. Math.abs also turns a saved time
	 * in the future into a positive gap. Debug channels always get 30 seconds.
	 */
	public static long getNextUploadDelayTime(Context c) {
		long aLastUploadDataTime = getLastUploadTime(c, LAST_UPLOAD_TIME);
		long now = System.currentTimeMillis();
		long delayTime = Math.abs(now - aLastUploadDataTime);
		
		long defaultDelayTime = 5000;

		if (Utility.isChannelDebug(c)) {
			delayTime = DEBUG_UPLOAD_DELAY_TIME;
		} else {
			if (delayTime < UPLOAD_INTERVAL_TIME) {
				delayTime = UPLOAD_INTERVAL_TIME - delayTime;
			} else {
				delayTime = defaultDelayTime;
			}
		}
        
		// For a 5 hour delay this logs "5H 0M 0S later".
		LogUtil.i(KSOStat.TAG, "Next upload time is " + (delayTime/HOUR) + "H " + (delayTime % HOUR)/MIN +"M " + (delayTime % MIN)/SEC +"S later");
		return delayTime;
	}
	/**
	 * Returns 0 when the key has never been written.
	 */
	private static long getLastUploadTime(Context c, String anKey) {
		SharedPreferences aSharedPreferences = PreferenceManager.getDefaultSharedPreferences(c);
		long lastTimeStamp = aSharedPreferences.getLong(anKey, 0);
		return lastTimeStamp;
	}
	
	
	/**
	 * True when the converted timestamp for now is greater than the value saved, by the same
	 * conversion, at the last successful upload. This includes the case where nothing has been
	 * saved yet and the stored value is 0.
	 */
	public static boolean isUploadBaseDataToday(Context c) {
		long lastUploadBaseDataTime = getLastUploadTime(c, LAST_BASE_DATA_UPLOAD_TIME);
		if (DESUtil.convertTimestampToDateTimestamp(System.currentTimeMillis()) > lastUploadBaseDataTime) {
			return true;
		} else {
			return false;
		}
	}
}
