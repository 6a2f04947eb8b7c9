/*
 * Started service that may speak a new-message announcement through a shared TextToSpeech engine
 * and then stops itself. onStart reads the call state and several system settings to decide
 * whether to call makeTts. makeTts either creates the engine, whose init listener later sets
 * language and engine and speaks, or reuses the existing engine and speaks at once. Speech happens
 * only for mode 4, and completion, failures and suppressed requests end the service through
 * stopSelf with the latest start id. The engine field is static, so it outlives a single instance
 * until onDestroy shuts it down.
 */
package com.android.email.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.IBinder;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import com.android.email.Log;
import com.android.email.R;

import java.util.HashMap;
import java.util.Locale;

public class TextToSpeechService extends Service implements TextToSpeech.OnUtteranceCompletedListener {
	/**
	 * stopSelf(int) stops the service only if this matches the most recent start id, so finishing
	 * an older request cannot end a newer one.
	 */
	private int mServiceStartId = -1;
	private static TextToSpeech mTts = null;
	private Context mContext;
	private int mMode;
	private String mSpeechTitle;
	private String mSpeechSubject;
	private String mSpeechText;
	private ToneGenerator toneGenerator;
	private TelephonyManager mTelephonyManager;
	private int alertOnCallMode;
	private boolean isOnCall;
	private int drivingMode;
	private int emailTTSMode;
	
	private String[] mSpeechTextArray;

	@Override
	public void onCreate()
	{
		super.onCreate();
		try{
			mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			if(mTelephonyManager == null)
			{
				Log.d("textToSpeechService", "Null Pointer Exception set isOnCall as false");
				isOnCall = false;
			}
			else{
				// OFFHOOK means a call is active or being dialled; a ringing phone does not count
				// as on a call.
				isOnCall = (mTelephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK);
			}
		}catch (Exception e){
			isOnCall = false;
			e.printStackTrace();
		}
	}
	
	@Override
	public void onStart(Intent intent, int startId) {

		// Settings are read again on each start, so changes take effect for the next request.
		alertOnCallMode = Settings.System.getInt(getContentResolver(),"alertoncall_mode", 0); 
		drivingMode = Settings.System.getInt(getContentResolver(),"driving_mode_on", 0);
		
		emailTTSMode = Settings.System.getInt(getContentResolver(),"driving_mode_email_notification", 0);
		
		
		mServiceStartId = startId;
		
		try {
			if (mTelephonyManager != null)
				isOnCall = (mTelephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK);
		} catch (Exception e) {
			isOnCall = false;
			e.printStackTrace();
		}
		
		try {
			mSpeechTextArray = intent.getStringArrayExtra("TTS_TEXT");
			mMode = intent.getIntExtra("TTS_MODE", 0);
			// Modes 0 and 1 cut off any current speech; other modes leave it playing so new speech
			// queues behind it.
			if (mTts != null && (mMode == 0 || mMode == 1)) {
				mTts.stop();
			}
		} catch (Exception e) {
			// something null happened. do not make tts
			e.printStackTrace();
			// A null intent lands here through the caught exception, and the request ends without
			// speech.
			mMode = 0;
			stopSelf(mServiceStartId);
			return;
		}

		if(isOnCall )
		{
			// During a call, only setting 2 lets speech through; 1, 0 or any other value stops the
			// request.
			if(alertOnCallMode == 1)
			{
				// always off mode for alertoncall: nothing is spoken
				mMode = 0;
				stopSelf(mServiceStartId);
			}
			else if(alertOnCallMode == 2)
			{
				// always on mode for alertoncall so text to speech enabled.
				makeTts();
			}
			else
			{
				mMode = 0;
				stopSelf(mServiceStartId);
			}
		}
		else
		{
			// Off a call, the two driving settings enable speech for any mode; otherwise mode 4
			// stops here, and other modes reach speakNewMessageInfo, which stops them without
			// speaking.
			if(emailTTSMode == 1 && drivingMode == 1){
				makeTts();
			}		
			else
			{
			
				if (mMode != 4)
					makeTts();
				else
				{
					Log.d("textToSpeechService", "stopself called!!!!!!!!!!!!!!");
					mMode = 0;
					stopSelf(mServiceStartId);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the static field makes the next start create and initialise a fresh engine.
		if (mTts != null) {
			try {
				mTts.shutdown();
				mTts = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (toneGenerator != null) {
			toneGenerator.stopTone();
			toneGenerator.release();
		}
		Log.e("New Message TTS", "########## Destroy called !!!!! ##########");
	}

	@Override
	public IBinder onBind(Intent arg0) {
		if (mContext == null)
			mContext = this;
		return null;
	}

	private void makeTts() {
		try {
			// Engine creation is asynchronous, so speaking waits for initListener.onInit.
			if (mTts == null) {
				mTts = new TextToSpeech(this, initListener);
				mTts.setOnUtteranceCompletedListener(this);
			} else {
				synchronized (mTts) 
				{
					initTTS();
					speakNewMessageInfo();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			mMode = 0;
			stopSelf(mServiceStartId);
		}
	}

	private void initTTS() {
		if (mTts != null) {
			// Availability is checked for the language alone, but setLanguage uses the full
			// default locale; an unavailable language falls back to US English.
			Locale locale = new Locale(Locale.getDefault().getLanguage());
			int result;
			if (locale != null)
			{
				result = mTts.isLanguageAvailable(locale);
				if (result == TextToSpeech.LANG_AVAILABLE || result == TextToSpeech.LANG_COUNTRY_AVAILABLE	|| result == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE)
					mTts.setLanguage(Locale.getDefault());
				else
					mTts.setLanguage(Locale.US);
			}
			// This switches the engine back to the system default if another one is current.
			if (!mTts.getCurrentEngine().equals(mTts.getDefaultEngine()))
				mTts.setEngineByPackageName(mTts.getDefaultEngine());
		}
	}

	private void speakNewMessageInfo() {
		if (mTts != null) {
			HashMap<String, String> myHashAlarm = new HashMap<String, String>();
			myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "New message tts ended");
			if(isOnCall )
			{
				// During a call the announcement plays on the voice-call stream; otherwise it uses
				// the music stream.
				myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_STREAM, Integer.toString(AudioManager.STREAM_VOICE_CALL));
			}
			else{
				myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_STREAM, Integer.toString(AudioManager.STREAM_MUSIC));
			}
			
			if(mSpeechTextArray == null || mSpeechTextArray.length == 0 ){
				//Do Nothing.
				return;
			}
			
			if (Settings.Secure.getInt(getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0) == 1) {
			}
			if(mMode == 4) { // if the service is started for New Msg Tts.
				// Index 0 fills the title format, and a non-empty index 1 adds the subject text
				// after it, so mode 4 needs an array of at least two elements.
				mSpeechTitle = String.format(getResources().getString(R.string.tts_notification_new_title), mSpeechTextArray[0]);
				if(mSpeechTextArray[1] != null && mSpeechTextArray[1].length() > 0){
					mSpeechSubject = String.format(getResources().getString(R.string.tts_notification_new_subject), mSpeechTextArray[1]);
					mSpeechText = mSpeechTitle+mSpeechSubject;
				}
				else{
					mSpeechText = mSpeechTitle;
				}
				// QUEUE_ADD places the text after any current speech, and the utterance id makes
				// onUtteranceCompleted fire when it ends.
				mTts.speak(mSpeechText == null ? "" : mSpeechText, TextToSpeech.QUEUE_ADD, myHashAlarm);
			}
			else {
				stopSelf(mServiceStartId);
			}
		}
	}

	/* code to initialize tts engine */
	private 

	TextToSpeech.OnInitListener initListener = new TextToSpeech.OnInitListener() {
		@Override
		public void onInit(final int status) {

			// A failed init, or an engine already shut down, ends the request without speaking.
			if (status != TextToSpeech.SUCCESS || mTts == null) {
				mMode = 0;
				stopSelf(mServiceStartId);
				return;
			}
			try {
				synchronized (mTts) {
					initTTS();
					speakNewMessageInfo();
				}
			} catch (Exception e) {
				e.printStackTrace();
				mMode = 0;
				stopSelf(mServiceStartId);
			}
		}
	};

	@Override
	public void onUtteranceCompleted(String utteranceId) {
		// The loop waits until the engine reports no speech before the service stops.
		while(mTts.isSpeaking()){
		}
		stopSelf(mServiceStartId);
	}
}
