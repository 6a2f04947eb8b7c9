/*
 * Talks to a bound remote service through Messenger IPC and relays per-stream results to
 * listeners. Once the connection arrives, an initialize message goes out, followed by every queued
 * request not yet sent. The service replies to IncomingHandler, which notifies the matching
 * listener, drops that request and disconnects once none remain. All state is static and guarded
 * by synchronizing on userRequests, so userRequests and mContext must be set before the service
 * connects.
 */
package sstream.lib.covers;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.Locale;
import java.util.Map;

class MessengerProvider {	
	/**
	 * Keyed by stream id lower-cased with Locale.US, so "News" and "news" share one entry; also
	 * the lock for all static state here.
	 */
	static Map<String, Request> userRequests;
	
	static Context mContext = null;
	static boolean mIsBound = false;
	static Messenger mService = null;
	static StreamUpdateListener mStreamUpdateListener = null;
	/**
	 * Set as replyTo on every outgoing message; the no-argument Handler binds to the Looper of the
	 * thread that first initializes this class.
	 */
	static Messenger mMessenger = new Messenger(new IncomingHandler());
	
	/**
	 * mIsSent lets requests queued before the connection exists be flushed exactly once in
	 * onServiceConnected.
	 */
	class Request {
		StreamUpdateListener mListener;
		boolean mIsSent;
		Bundle mBundle;
	}
	
	private static ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
        	// hold the lock!
        	synchronized (userRequests) {
                mService = new Messenger(service);
                Bundle bundle = new Bundle();
                bundle.putString("library_version", "1.2");
                bundle.putString("app_package_name", mContext.getApplicationInfo().packageName);
                // Sent first so the service sees the library version and package name before any
                // request.
                sendMessage(1/*INITIALIZE_MESSAGE*/, bundle);
                for (Request req : userRequests.values()) {
                	if (!req.mIsSent) {
                		sendMessage(3/*REQUEST_MESSAGE*/, req.mBundle);
                		req.mIsSent = true;
                	}
                }
			}
        }
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
            // An unexpected disconnect still unbinds and fails every pending request.
            disconnectServer();
        }
    };
    
    static boolean disconnectServer() {
    	synchronized (userRequests) {
    		if (mIsBound) 
            {
                // Sent before unbinding, because sendMessage drops everything once mIsBound is
                // false.
                sendMessage(2, null);
                mContext.unbindService(mConnection);
                mIsBound = false;
            }
            // Answered requests were already removed, so only unanswered ones get
            // DISCONNECTED_FROM_SSTREAM.
            for (Request request : userRequests.values()) {
            	request.mListener.onFailure(StreamUpdateListener.ErrorMessage.DISCONNECTED_FROM_SSTREAM);
            }
            mService = null;
            userRequests.clear();
            // False after any unbind done above.
            return mIsBound;
    	}
    }
    
    /**
     * Drops the message silently when not bound or not yet connected, and swallows
     * RemoteException, so callers never learn of a lost send.
     */
    private static void sendMessage(int what, Bundle bundle) {
        if (mIsBound) 
        {
        	if (mService != null) {
        		try {
	        		Message msg = Message.obtain(null, what);
	                msg.replyTo = mMessenger;
	                if (bundle != null) {
	                	msg.setData(bundle);
	                }
	                mService.send(msg);
        		} catch (RemoteException e) {
        		}
            }
        }
        
    }
    
    static class IncomingHandler extends Handler {
		@Override
        public void handleMessage(Message msg) {
			// hold the lock!
        	synchronized (userRequests) {
        		
	            switch (msg.what) {
	            // Code 3 is a request when sent and a feed item update when received.
	            case 3/*FEED_ITEM_UPDATE_MESSAGE*/:
	            	onFeedItemUpdate(msg.getData());
	            	// remove the item that we have received an update for
	            	userRequests.remove(msg.getData().getString("stream_id").toLowerCase(Locale.US));
	            	// Disconnecting with an empty map triggers no failure callbacks.
	            	if (userRequests.isEmpty()) {
	            		disconnectServer();
	            	}
	                break;
	            default:
	                super.handleMessage(msg);
	            }
        	}
        }
		
		private void onFeedItemUpdate(Bundle data) {
			// hold the lock!
			synchronized (userRequests) {
				boolean result = data.getBoolean("result");
				Request request = userRequests.get(data.getString("stream_id").toLowerCase(Locale.US));
				// Replies for unknown or already answered stream ids are ignored.
				if (request == null) {
					return;
				}
				if (result) {
					request.mListener.onSuccess(result);
				}
				else {
					String errorMessage = data.getString("errorMessage");
					// Maps by enum name: "DISCONNECTED_FROM_SSTREAM" matches directly, while an
					// unknown or missing name makes valueOf throw and leaves UNKNOWN.
					StreamUpdateListener.ErrorMessage msg = StreamUpdateListener.ErrorMessage.UNKNOWN;
					try {
						msg = StreamUpdateListener.ErrorMessage.valueOf(errorMessage);
					} catch (Exception e) {
						Log.d("CoverLockLibrary", "Invalid error code: " + errorMessage + ", using " + msg + " instead");
					}
					request.mListener.onFailure(msg);
				}
			}
		}
		
    }
}
