/*
 * Tracks which email screen is in front and, when a message view is visible, keeps its
 * RigidWebView for later use. register stores the UI controller and activity and then calls
 * updateMode, which asks the inner CheckMode for a mode code. Negative codes describe controller
 * states, and a code of zero or more is an index into CheckMode's list of activity classes.
 * unRegister clears every reference and puts the mode back to -4, so updateMode needs a fresh
 * register call before it gives a useful result.
 */
package com.android.email.activity;

import android.app.Activity;
import androidx.fragment.app.Fragment;

import com.android.email.activity.setup.AccountSettings;
import com.android.email.activity.setup.AccountSetupActivity;
import com.android.email.activity.setup.AccountSetupDomain;
import com.android.email.activity.setup.AccountSigTempSetting;
import com.android.email.view.RigidWebView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class InteractionController {
    protected CheckMode mCheckMode;
    protected int mMode;
    protected RigidWebView mWebView;

    protected UIControllerBase mUIController;
    protected Activity mActivity;

    /**
     * Starts at -4, the same value reset and CheckMode use for "no recognised state".
     */
    InteractionController(){
        mCheckMode = new CheckMode();
        mMode = -4;
    }

   protected void register(UIControllerBase uiContr, Activity activity){

       mUIController = uiContr;
       mActivity = activity;

       // The mode and web view are refreshed only here and in explicit updateMode calls, so they
       // reflect the screen at the time of registration.
       updateMode();
   }

   protected void unRegister(){
       reset();
   }

   protected int updateMode(){
       mMode = mCheckMode.getMode(mUIController, mActivity);
       // Cleared first so that any mode other than -1 or -3 leaves no web view from an earlier
       // screen.
       mWebView = null;
       // A message view is shown, either beside the list or on its own
       if(mMode == -1 ||
          mMode == -3) {
              Fragment f = mUIController.getMessageViewFragment();
              mWebView = ((MessageViewFragment)f).getRigidWebView();
       }

       return mMode;
   }

   private void reset(){
       mUIController =  null;
       mActivity = null;
       mWebView = null;
       mMode = -4;
   }

   public class CheckMode{
        /**
         * Order matters: getIndexValue returns the position of the first class the activity is an
         * instance of, so these positions are the mode codes for activities without a UI
         * controller.
         */
        private final List<Class<? extends Activity>> mEmailActivities = Collections.unmodifiableList(
            Arrays.asList(
                    MessageCompose.class,      // 0
                    AccountFolderList.class,   // 1
                    AccountSettings.class,
                    FriendList.class,
                    AccountSigTempSetting.class,
                    AccountSetupActivity.class,
                    AccountSetupDomain.class,
                    MessageAttachList.class,  //7
                    EmailListSelectActivity.class,
                    EmailMapView.class,
                    MessageComposeReservationSetting.class,
                    MessageFileView.class,
                    MessageListAtViewer.class //12
            ));

        private final int mEmailActivitiesSize = mEmailActivities.size();

        private int mMode;

        CheckMode(){
            mMode = -4;
        }

        /**
         * Returns -1 when list and message view are both visible, -3 for a message view
         * without a list, -2 for another controller state, the index in the activity
         * list when there is no controller, or -4.
         */
        public int getMode(UIControllerBase uiContr, Activity activity){
            mMode = -4;
            if(uiContr != null){
                mMode = -2;
                if(uiContr.isMessageListInstalled()){
                    if(uiContr.isMessageViewInstalled() &&
                       uiContr.mActivity.isRightLayoutVisible()) {
                            mMode = -1;
                    }
                }else{
                    // Reads the enclosing controller's mUIController rather than the uiContr
                    // argument; register sets that field to the same object before updateMode
                    // runs.
                    if(mUIController.isMessageViewInstalled()){
                        mMode = -3;
                    }
                }
            }else{
                mMode = getIndexValue(activity);
            }
            return mMode;
        }

        /**
         * Example: a MessageAttachList activity matches at position 7 and returns 7. A null
         * activity or one matching no class returns -4.
         */
        private int getIndexValue(Activity activity){
            for(int i = 0; i < mEmailActivitiesSize; ++i){
               if((activity !=null) && mEmailActivities.get(i).isInstance(activity)){
                       mMode = i;
                       return mMode;
               }
            }
            mMode = -4;
            return mMode;
        }
    }
}
