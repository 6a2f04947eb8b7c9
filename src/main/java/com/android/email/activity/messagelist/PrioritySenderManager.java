package com.android.email.activity.messagelist;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Parcelable;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.QuickContact;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.email.Log;
import com.android.email.Preferences;
import com.android.email.R;
import com.android.email.ThrottleForThread;
import com.android.email.activity.ContactStatusLoader;
import com.android.email.activity.MessageListFragment;
import com.android.email.activity.MessageListXL;
import com.android.email.activity.setup.AddPrioritySenderActivity;
import com.android.email.activity.utils.InteractiveTutorialHelper;
import com.android.email.activity.utils.InteractiveTutorialPopup;
import com.android.email.activity.utils.InteractiveTutorialPopup.OnIndicatorTouchListener;
import com.android.email.activity.utils.PackageInfo;
import com.android.email.util.EmailFeature;
import com.android.emailcommon.provider.EmailContent.Message;
import com.android.emailcommon.provider.EmailContent.VIPListColumns;
import com.android.emailcommon.utility.Utility;
import com.sec.android.touchwiz.animator.TwAbsDndAnimator;
import com.sec.android.touchwiz.animator.TwDndHorizontalListAnimator;
import com.sec.android.touchwiz.widget.TwAdapterView;
import com.sec.android.touchwiz.widget.TwAbsListView;
import com.sec.android.touchwiz.widget.TwHorizontalListView;

import java.util.ArrayList;

public class PrioritySenderManager {
    
    private int mMsgCount;
    private PrioritySenderAdapter mPrioritySenderAdapter;
    private final Activity mActivity;
    private Context mContext;
    private TwHorizontalListView mPrioritySenderListView;
    private ViewGroup mPrioritySenderView;
    private TextView mPrioritySubtitle; 
    private LinearLayout mPrioritySubTitleLayout;
    private int mPrioritySubtitleLeftPadding;
    private FrameLayout mPrioritySubtitleCheckBoxLayout = null;
    private CheckBox mPrioritySubtitleCheckBox = null;
    private TwDndHorizontalListAnimator mDndAnimator;
    private View mDragView = null;
    private View mPriorityDimSubtitle;
    private String editAddress = null;
    private final String TAG = "PrioritySenderManager";
    private boolean isEditMode = false;
    private int mAddPrioritySenderPos = -1;
    
    final Preferences mSharedPref;
    
    private OnPriorityListener mOnPriorityListener;
    
    private static final String[] PRIORITY_PROJECTION = 
     {
         "_id",
         "DisplayName",
         "EmailAddress",
         "Sender_Order"
     };

    public PrioritySenderManager(Activity activity) {
        mActivity = activity;
        mxl = (MessageListXL) mActivity;
        mContext = (Context) mActivity;
        mSharedPref = Preferences.getPreferences(mContext);
    }

    public void initView(final ViewGroup baseView, final OnPriorityListener l) {
        if(mPrioritySenderView == null) {
            this.mPrioritySenderView = baseView;
            this.mPrioritySenderListView = (TwHorizontalListView)mPrioritySenderView.findViewById(R.id.priority_listview);
            this.mDndAnimator = new TwDndHorizontalListAnimator(mContext, mPrioritySenderListView);
            this.mDndAnimator.setDndController(mDndController);
            this.mDndAnimator.setDndListener(mDndListener);
            mPrioritySubTitleLayout = (LinearLayout)mPrioritySenderView.findViewById(R.id.priority_sender_sub_title_layout);
            mPrioritySubTitleLayout.setNextFocusUpId(R.id.priority_listview);
            mPrioritySubtitleCheckBoxLayout = (FrameLayout)mPrioritySenderView.findViewById(R.id.message_list_checkbox_layout);
            this.mPrioritySubtitle = (TextView)mPrioritySenderView.findViewById(R.id.priority_subtitle);
            Typeface font_Regular = EmailTypeFace.createRobotoRegular();
            this.mPrioritySubtitle.setTypeface(font_Regular);
            
            mPrioritySubtitleLeftPadding = mContext.getResources().getDimensionPixelSize(R.dimen.priority_senders_subtitle_left_padding);
            this.mPrioritySubtitleCheckBox = (CheckBox)mPrioritySenderView.findViewById(R.id.checkbox_subtitle_priority);
            mContext.getResources().getDimensionPixelSize(R.dimen.message_list_item_checkbox_size);
            mPrioritySubtitleCheckBox.getMinHeight();
            this.mPrioritySubtitleCheckBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    l.onSubtitleCheckboxSelected(mPrioritySubtitleCheckBox.isChecked());
                }
            });
            
            this.mPrioritySubTitleLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    l.onSubtitleCheckboxSelected(mPrioritySubtitleCheckBox.isChecked() ? false : true);
                }
            });
            this.mPrioritySenderListView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            this.mPrioritySubtitle.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            
            // Consume all touch events on the subtitle.
            this.mPrioritySubtitle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    return true;
                }
            });
            
            mPriorityDimSubtitle = mPrioritySenderView.findViewById(R.id.priority_subtitle_dim);
            mPriorityDimSubtitle.setVisibility(View.INVISIBLE);
            mOnPriorityListener = l;
            mPrioritySenderView.setVisibility(View.VISIBLE);
            this.mPrioritySenderListView.setOnItemClickListener(mPrioritySenderListItemClick);
            this.mPrioritySenderListView.setOnItemLongClickListener(mPrioritySenderListItemLongClick);
            this.mPrioritySenderListView.setOnTouchListener(mPrioritySenderOnTouch);
            this.mPrioritySenderListView.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) && mPrioritySenderListView.hasFocus()) {
                            if (mPrioritySubtitleCheckBoxLayout.getVisibility() == View.VISIBLE) {
                                mPrioritySubTitleLayout.requestFocus();
                                mPrioritySenderListView.playSoundEffect(SoundEffectConstants.CLICK);
                                return true;
                            }
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        if (isEditMode()) {
                            int pos = mPrioritySenderListView.getSelectedItemPosition();
                            if (pos == 1) {
                                return true;
                            }
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        if (isEditMode() && EmailFeature.isChinesePremiumFolder(mContext)) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                mLongPressedByOkKey = true;
                            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                                mLongPressedByOkKey = false;
                            }
                        }
                    }
                    return false;
                }
            });
            
            mPrioritySenderListView.setDividerHeight(0);
            
            mPrioritySenderListView.setSelector(R.drawable.priority_sender_bg_selector);
        }
    }

    public boolean requestFocusToPrioritySubtitle() {
        boolean result = false;
        if (mPrioritySubtitleCheckBoxLayout.getVisibility() == View.VISIBLE) {
            mPrioritySubTitleLayout.requestFocus();
            result = true;
        }
        return result;
    }
 
    private boolean mIsDrawerOpend = false;
    public void setDrawerOpen(boolean open) {
        mIsDrawerOpend = open;
    }

    public void setListFocusable(boolean focusable) {
        if (mPrioritySenderListView != null) {
            mPrioritySenderListView.setFocusable(focusable);
        }
    }

    public View getBaseView() {
        return mPrioritySenderView;
    }
    
    public int getCount() {
        return mMsgCount;
    }
    
    private String mSelectedVIPAddress = null;
    public void setSelected(String address) {
        if (mVIPList.size() < 2) {
            mSelectedVIPAddress = null;
            if (mVIPList.size() == 1) {
                mSelectedVIPAddress = mVIPList.get(0).mAddress;
            } else {
                updateSubtitle(mSelectedVIPAddress);
            }
        } else {
            mSelectedVIPAddress = address;
            if (this.mOnPriorityListener != null) {
                this.mOnPriorityListener.onSenderSelected(address);
            }    
        }
        updateSubtitle(mSelectedVIPAddress);
        if (mSelectedVIPAddress == null || mSelectedVIPAddress.length() == 0) {
            String[] vipaccount = new String[mVIPList.size()];
            int size = mVIPList.size();
            for (int dex = 0; dex < size; dex += 1) {
                vipaccount[dex] = mVIPList.get(dex).mAddress;
            }
            mMsgCount = Message.getVipMessageCount(mContext, Message.getVipSelection(vipaccount));
        } else {
            mMsgCount = Message.getVipMessageCount(mContext, Message.getVipSelection(new String[] {
                mSelectedVIPAddress}));
        }
        int selectedCount = 0;
        boolean isSelectMode = false;
        if (mxl != null && mxl.getUIHandler() != null && mxl.getUIHandler().getMessageListFragment() != null) {
            selectedCount = mxl.getUIHandler().getMessageListFragment().getSelectedCount();
            isSelectMode = MessageListFragment.isInSelectionMode();
            if (mxl.getUIHandler().getMessageListFragment().isSearchOpen() || mxl.getUIHandler().getMessageListFragment().isDefaultViewMode() == false) {
                mMsgCount = mxl.getUIHandler().getMessageListFragment().getMessageCount();
            }
        }
        updateSubtitleCheckbox(isSelectMode, selectedCount, mMsgCount);
        mSharedPref.setSelectedPriority(mSelectedVIPAddress);
        if (mPrioritySenderAdapter != null) {
            mPrioritySenderAdapter.setSelectedAddress(mSelectedVIPAddress);
        }
    }
    
    public class VIPObserver extends ContentObserver {
        private ThrottleForThread mThrottle = null;
        
        public VIPObserver(Handler handler) {
            super(handler);
            mThrottle = new ThrottleForThread("VIPObserver", buildCache);
            mHandler = handler;
        }
        
        private void startTask(Uri uri) {
            mContext.getContentResolver()
                .registerContentObserver(uri,
                    true, this);
            mThrottle.onEvent();
        }

        private boolean forced = false;

        public void forceUpdate() {
            forced = true;
            this.onChange(false);
        }

        private void stopTask() {
            mThrottle.cancelScheduledCallback();
            mContext.getContentResolver().unregisterContentObserver(this);
        }

        @Override
        public void onChange(boolean selfChange) {
            mThrottle.onEvent();
        }

        private Runnable updateList = new Runnable() {
            @Override
            public void run() {
                Parcelable p = mPrioritySenderListView.onSaveInstanceState();
                loadView();
                mPrioritySenderListView.onRestoreInstanceState(p);
            }
        };
        private Runnable requestClose = new Runnable() {
            @Override
            public void run() {
                if (mOnPriorityListener != null) {
                    mOnPriorityListener.needToClose();
                }
            }
        };
        private Runnable buildCache = new Runnable() {
            @Override
            public void run() {
                final ArrayList<VIPData> vipList = new ArrayList<VIPData>();
                Cursor cursor = null;
                Context context = mContext;
                if (context != null) {
                    try {
                        cursor = context.getContentResolver().query(
                                VIPListColumns.CONTENT_URI,
                                PRIORITY_PROJECTION, null, null, "Sender_Order");
                        while (cursor != null && cursor.moveToNext()) {
                            String address = cursor.getString(2);
                            String name = cursor.getString(1);
                            Bitmap image = null;
                            ContactStatusLoader.Result result = ContactStatusLoader.load(context, address);
                            Cursor nameCursor = null;
                            if (result != null && result != ContactStatusLoader.Result.UNKNOWN) {
                                try {
                                    nameCursor = context.getContentResolver().query(
                                    result.mLookupUri,
                                    new String[]{ Contacts.DISPLAY_NAME }, null, null, null);
                                    if (nameCursor.moveToFirst()) {
                                        name = nameCursor.getString(0);
                                    } 
                                } catch (Exception e) {
                                  e.printStackTrace();
                                } finally {
                                    if (nameCursor != null && !nameCursor.isClosed()) {
                                        nameCursor.close();
                                    }
                                }
                                image = result.mPhoto;
                            } else {
                                name = null;
                            }
                            long id = cursor.getLong(0);
                            long priorityOrder = cursor.getLong(3);
                            int unreadcount = Message.getVipMessageCount(context, 
                                Message.getVipUnreadSelection(new String[]{address}));
                            VIPData data = new VIPData();
                            data.mAddress = address;
                            if(name == null) {
                                data.mName = address;
                            } else {
                                data.mName = name;
                            }
                            data.mId = id;
                            if(image != null) {
                                Drawable ripple = mActivity.getDrawable(R.drawable.ripple_circle);
                                BitmapDrawable bitmapDrawable = roundBitmap(context, image);
                                LayerDrawable ld = new LayerDrawable(new Drawable[] {
                                        bitmapDrawable, ripple});
                                data.mImage = ld;
                            }
                            data.mUnreadCount = unreadcount;
                            data.mOrder = priorityOrder;
                            vipList.add(data);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                    Log.d(TAG, "buildCache - vipList.size :" + vipList.size() + " mIsStarted - " + mIsStarted +" forced - " + forced);
                    if (vipList.size() == 0) {
                        mVIPList = vipList;
                        if (mIsStarted) {
                            mHandler.post(requestClose);
                        }
                    } else {
                        if(forced || verifyData(mVIPList, vipList)) {
                            mVIPList = vipList;
                            if(mIsStarted) {
                                if(isEditMode()) {
                                    mUpdateReserved = true;
                                } else {
                                   mHandler.post(updateList);
                                   forced = false;
                                }
                            }
                        }
                    }
                }
            }
        };
        private final Handler mHandler;
    }

    private void saveOrder() {
        if(mPrioritySenderAdapter != null) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            int count = mPrioritySenderAdapter.getCount();
            for(int i=1;i<count;i++) {
                VIPData data = (VIPData) mPrioritySenderAdapter.getItem(i);
                if (data.mId != -2 && data.mId != -1) {
                    Uri uri = ContentUris.withAppendedId(VIPListColumns.CONTENT_URI, data.mId);
                    ContentProviderOperation cpo = ContentProviderOperation.newUpdate(uri)
                            .withValue("Sender_Order", i-1).build();
                    ops.add(cpo);
                }
            }
            try {
                mContext.getContentResolver().applyBatch("com.android.email.provider",ops );
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
    }
    
    private MessageListXL mxl = null;
    private boolean mUpdateReserved = false;
    private boolean mIsStarted = false;
    
    public void startVIPView() {
        mIsStarted = true;
        loadView();
        int position = -1;
        for(VIPData data : mVIPList) {
            if(data.mAddress.equals(mSelectedVIPAddress)) {
                position = mVIPList.indexOf(data);
            }
        }
        
        if(position != -1) {
            mPrioritySenderListView.smoothScrollToPosition(position);
        }
    }
    
    private void loadView() {
        this.mDndAnimator.setDndController(mDndController);
        this.mDndAnimator.setDndListener(mDndListener);
        if (mPrioritySenderAdapter != null) {
            mPrioritySenderAdapter.release();
        }
        Context context = mContext;
        if(context != null) {
            mPrioritySenderAdapter = new PrioritySenderAdapter(context,
                    mVIPList, mOnPriorityListener);
            mPrioritySenderListView.setAdapter(mPrioritySenderAdapter);
            if (mInteractivePopup != null) {
                if (mPrioritySenderAdapter != null) {
                    mAddPrioritySenderPos = mPrioritySenderAdapter.getAddPrioritySenderPosition();
                } else {
                    mAddPrioritySenderPos = -1;
                }
                mInteractivePopup.dismiss();
            }
            setupInteractiveHelp();
            mUpdateReserved = false;
            setSelected(mSelectedVIPAddress);
        }
    }
    
    public void stopVIPView() {
        if(mIsStarted == true) {
            mIsStarted = false;
            mPrioritySenderListView.setAdapter(null);
            mDndAnimator.setDndController(null);
            mDndAnimator.setDndListener(null);
            mPrioritySenderAdapter = null;
        }
    }
    
    public void startService(Handler handler) {
        mSelectedVIPAddress = Preferences.getPreferences(mContext).getSelectedPriority();
        mObserver = new VIPObserver(handler);
        mMessageObserver = new VIPObserver(handler);
        mObserver.startTask(VIPListColumns.CONTENT_URI);
        mMessageObserver.startTask(Message.CONTENT_URI);
    }

    public void stopService() {
        if (mObserver != null) {
            mObserver.stopTask();
            mObserver = null;
        }
        if(mMessageObserver != null) {
            mMessageObserver.stopTask();
            mMessageObserver = null;
        }
    }

    public VIPObserver getPriorityObserver() {
        return mObserver;
    }
    
    private boolean verifyData(ArrayList<VIPData> oldData, ArrayList<VIPData> newData) {
        boolean result = false;
        if (oldData.size() != newData.size()) {
            result = true;
        } else {
            int size = oldData.size();
            for (int i = 0; i < size; i += 1) {
                if (!oldData.get(i).equals(newData.get(i))) {
                    return true;
                }
            }
        }
        return result;
    }

    public VIPObserver mObserver = null;
    public VIPObserver mMessageObserver = null;
    
    private BitmapDrawable roundBitmap(Context context, Bitmap bitmap) {
        int imageSize = context.getResources().getDimensionPixelSize(R.dimen.priority_senders_image_size);
        Canvas canvas = new Canvas();
        Bitmap mask = null;
        Bitmap dst = null;
        try {
            mask = BitmapFactory.decodeResource(context.getResources(), R.drawable.email_priority_thumnail_pic);
            dst = Bitmap.createBitmap(imageSize, imageSize,
                Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError oe) {
            Log.d(TAG + ":roundBitmap", "OutOfMemoryError");
            oe.printStackTrace();
        }

        BitmapDrawable bitmapDrawable = null;
        if (mask != null && dst != null) {

            canvas.setBitmap(dst);
            Rect srcR = mTempSrc;
            srcR.right = bitmap.getWidth();
            srcR.bottom = bitmap.getHeight();
            Rect dstR = mTempDst;
            dstR.right = imageSize;
            dstR.bottom = imageSize;
            
            canvas.drawBitmap(bitmap, srcR, dstR, mTempPaint);
            Paint paint = new Paint();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            
            canvas.drawBitmap(mask, 0, 0,  paint);
            bitmapDrawable = new BitmapDrawable(context.getResources(), dst);
        }
        return bitmapDrawable;
    }
    
    private ArrayList<VIPData> mVIPList = new ArrayList<VIPData>();
    private Rect mTempSrc = new Rect(0,0,0,0);
    private Rect mTempDst = new Rect(0,0,0,0);
    private Paint mTempPaint = new Paint();
    
    public String getPriorityQuery(String address)  {
        String priorityQueryString;
        if (address != null) {
            String[] senders = { address };
            priorityQueryString = " AND (" + Message.getVipSelection(senders) + ")";
        } else {
            priorityQueryString = " AND (" + Message.getVipSelection(Utility.getVipListaddress(mContext)) + ")";
        }
        
        return priorityQueryString;
    }
    
    public void destoryPrioritySenderManager() {
        stopService();
        dismissInteractivePopup();
        stopVIPView();
        mContext = null;
    }
    
    private void updateSubtitle(String address) {
        String subtitle = null;
        do {
            if (mVIPList == null || address == null) {
                break;
            }

            for (VIPData data : mVIPList) {
                if (address.equals(data.mAddress)) {
                    subtitle = data.mName;
                    break;
                }
            }
        } while (false);

        if (subtitle == null) {
            subtitle = mContext.getResources().getString(R.string.message_list_all_priority_sender);
        }

        if (mPrioritySubtitle != null) {
            mPrioritySubtitle.setText(subtitle);
        }
    }
    
    public void reLoadList() {
        mObserver.forceUpdate();
    }

    public void invalidate() {
        this.mPrioritySenderListView.invalidateViews();
    }

    public void restoreChange() {
        loadView();
    }

    public void applyChange() {
        String s = mSharedPref.getSelectedPriority();
        ArrayList<String> deletedList = null;
        if(mPrioritySenderAdapter != null) {
            deletedList = mPrioritySenderAdapter.getDeletedList();
        }
        if (deletedList != null) {
            for (String address : deletedList) {
                Utility.removeVipContact(mContext, address);
                if (s != null) {
                    if (s.equals(address)) {
                        this.setSelected("");
                        mSelectedVIPAddress = null;
                    }
                }
            }
            saveOrder();
        }
    }
    
    public interface OnPriorityListener {
        void onSenderSelected(String address);

        void focusDoneBtn();

        void onChange();

        void onSenderChanged();
        
        void onOpenEditmode(boolean editMode);

        void onSubtitleCheckboxSelected(boolean isChecked);

        void needToClose();
    }

    private TwAbsDndAnimator.TwDndListener mDndListener = new TwAbsDndAnimator.TwDndListener() {
        @Override
        public void onDragAndDropStart() {
            Log.d(TAG, "TwDndListener : OnDragAndDropStart()!!");
            mDragView = mDndAnimator.getDragView();
            mDragView.setPressed(false);

            ImageView thum = (ImageView) mDragView.findViewById(R.id.priority_thumnail);
            thum.setImageAlpha(76);
            thum.getBackground().setAlpha(76);

            View back = mDragView.findViewById(R.id.priority_image);
            back.getBackground().setAlpha(76);
        }

        @Override
        public void onDragAndDropStop() {
            Log.d(TAG, "TwDndListener : OnDragAndDropStop()!!");
            ImageView thum = (ImageView) mDragView.findViewById(R.id.priority_thumnail);
            thum.setImageAlpha(255);
            thum.getBackground().setAlpha(255);

            View back = mDragView.findViewById(R.id.priority_image);
            back.getBackground().setAlpha(255);

            mDndAnimator.setDndMode(false);
            mDragView = null;
        }
    };

    private TwAbsDndAnimator.TwDndController mDndController = new TwAbsDndAnimator.TwDndController() {
        @Override
        public void dropDone(int startPos, int destPos) {
            Log.d(TAG, "TwDndController - dropDone, startPos :" + startPos + " destPos : "
                    + destPos);
            if (startPos != destPos && isEditMode()) {
                VIPData sData = (VIPData) mPrioritySenderAdapter.getItem(startPos);
                VIPData dData = (VIPData) mPrioritySenderAdapter.getItem(destPos);
                long startId = sData.mId;
                long destId = dData.mId;
                if (startId != -1 && startId != -2 && destId != -1 && destId != -2) {
                    mPrioritySenderAdapter.changeOrder(startPos, destPos);
                    mOnPriorityListener.onChange();
                }
            }
        }

        @Override
        public boolean allowDrop(int startPos, int destPos) {
            Log.d(TAG, "TwDndController - allowDrop, startPos :" + startPos + " destPos : "
                    + destPos);
            boolean allow = false;
            if (destPos >= 0 && destPos < mPrioritySenderAdapter.getCount()) {
                VIPData dData = (VIPData) mPrioritySenderAdapter.getItem(destPos);
                long destId = dData.mId;
                if (destId != -1 && destId != -2) {
                    allow = true;
                }
            }
            return allow;
        }

        @Override
        public boolean allowDrag(int startPos) {
            Log.d(TAG, "TwDndController - allowDrag, startPos : " + startPos);
            VIPData sData = (VIPData) mPrioritySenderAdapter.getItem(startPos);
            long id = sData.mId;
            return (id != -1 && id != -2);
        }
    };
    private View.OnTouchListener mPrioritySenderOnTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean result = false;
            if (mInteractivePopup != null
                    && InteractiveTutorialHelper.isInteractiveTutorialMode(mActivity)) {
                mInteractivePopup.showInvalidAction();
                result = true;
            }
            return result;
        }
    };

    private TwAdapterView.OnItemLongClickListener mPrioritySenderListItemLongClick = new TwAdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(TwAdapterView<?> parent, View view, int position, long id) {
            VIPData data = (VIPData) mPrioritySenderAdapter.getItem(position);
            long senderId = data.mId;
            boolean result = true;
            if (senderId == -1 || senderId == -2) {
                result = false;
            } else {
                if (!isEditMode()) {
                    openEditMode();
                } else {
                    if (EmailFeature.isChinesePremiumFolder(mContext)
                            && mLongPressedByOkKey) {
                        mLongPressedByOkKey = false;
                        return result;
                    }
                    mDndAnimator.setDndMode(true);
                    result = mDndAnimator.getDndOnItemLongClickListener().onItemLongClick(parent, view, position, id);
                }
            }
            return result;
        }
    };
    
    private TwAdapterView.OnItemClickListener mPrioritySenderListItemClick = new TwAdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(TwAdapterView<?> parent, View view, int position, long id) {
            VIPData data = (VIPData) mPrioritySenderAdapter.getItem(position);
            if (isEditMode()) {
                mPrioritySenderAdapter.removeItem(data);
                mPrioritySenderView.clearAccessibilityFocus();
                if (mPrioritySenderAdapter.getCount() == 1) {
                    mOnPriorityListener.focusDoneBtn();
                    
                } else {
                    if (mPrioritySenderAdapter.getCount() - 2 >= 0) {
                        mPrioritySenderListView.focusSearch(View.FOCUS_RIGHT);
                    }
                    
                }
            } else {
                mOnPriorityListener.onSenderChanged();
                long currentId = data.mId;
                String address = data.mAddress;
                String selected = mPrioritySenderAdapter.getSelectedAddress();
                if (selected != null && selected.equals(address)) {
                    // Do nothing
                } else {
                    if (currentId == -1) {
                        setSelected(null);
                        mPrioritySubtitle.setText(mContext
                                .getString(R.string.message_list_all_priority_sender));
                    } else if (currentId == -2) { // "Add Priority
                                                  // Sender"
                        AddPrioritySenderActivity.actionAddPrioritySender(mActivity);
                    } else {
                        setSelected(address);
                    }
                    mPrioritySenderListView.invalidateViews();
                    mPrioritySenderListView.clearAccessibilityFocus();
                    if (EmailFeature.isChinesePremiumFolder(mContext)) {
                        View v = mxl.getUIHandler().getMessageListFragment().getListView();
                        if (v != null) {
                            if (mMsgCount == 0) {
                                v.setFocusable(false);
                            } else {
                                v.setFocusable(true);
                            }
                        }
                    }
                }
            }
        }
    };
    
    TwAbsListView.OnScrollListener mPrioritySenderOnScroll = new TwAbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(TwAbsListView listView, int scrollState) {
        }

        @Override
        public void onScroll(TwAbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            if (InteractiveTutorialHelper.isInteractiveTutorialMode(mActivity)
                    && mInteractivePopup != null) {
                TwAbsListView listView = view;
                boolean isAddPrioritySenderVisible = false;
                if (mAddPrioritySenderPos != -1
                        && firstVisibleItem + visibleItemCount > mAddPrioritySenderPos) {
                    isAddPrioritySenderVisible = true;
                } else {
                    mPrioritySenderListView.smoothScrollToPosition(mAddPrioritySenderPos);
                    Log.d(TAG, "firstVisibleItem =" + firstVisibleItem + " visibleItemCount = "
                            + visibleItemCount + " PrioritySenderPos = " + mAddPrioritySenderPos
                            + " totalItemCount= " + totalItemCount);
                }
                if (isAddPrioritySenderVisible) {
                    int addPrioritySenderRelativePos = mAddPrioritySenderPos - firstVisibleItem;
                    View v = listView.getChildAt(addPrioritySenderRelativePos);
                    mInteractivePopup
                            .drawPopupAtLocation(v.findViewById(R.id.priority_thumnail));

                } else {
                    mInteractivePopup.dismiss();
                }
            }
        }
    };
    
    private CommonPickerDialog.OnCommonPickerSelected mViewMenuCallback = new CommonPickerDialog.OnCommonPickerSelected() {
        @Override
        public void onItemSelected(int position) {
            if (position == 0) {
                openEditMode();
            } else if (position == 1) {
                CheckSenderTask task = new CheckSenderTask();
                task.execute();
            }
        }
    };
    
    private void openEditMode() {
        if (!isEditMode()) {
            setEditMode(true);
            mOnPriorityListener.onOpenEditmode(isEditMode());
            mPriorityDimSubtitle.setVisibility(View.VISIBLE);
            mPriorityDimSubtitle.setBackgroundColor(0xff000000);
            mPriorityDimSubtitle.getBackground().setAlpha(76);
            mPrioritySubTitleLayout.setClickable(false);
            mPrioritySubtitleCheckBox.setClickable(false);
            mActivity.invalidateOptionsMenu();
        }
    }
    
    public void closeEditMode() {
        if (isEditMode()) {
            setEditMode(false);
            mOnPriorityListener.onOpenEditmode(isEditMode());
            mPriorityDimSubtitle.setVisibility(View.INVISIBLE);
            mPrioritySubTitleLayout.setClickable(true);
            mPrioritySubtitleCheckBox.setClickable(true);
            mActivity.invalidateOptionsMenu();
        }
    }
    
    public boolean isEditMode() {
        return isEditMode;
    }
    
    public void setEditMode(boolean editmode) {
        isEditMode = editmode;
        if(mUpdateReserved && mObserver != null) {
            mObserver.forceUpdate();
        }
        if (mPrioritySenderAdapter != null) {
            mPrioritySenderAdapter.setEditMode(editmode);
        }
        invalidate();
    }

    private InteractiveTutorialPopup mInteractivePopup;

    public void updateTutorialPopup() {
        this.setupInteractiveHelp();
    }

    private void setupInteractiveHelp() {
        if (InteractiveTutorialHelper.isInteractiveTutorialMode(mActivity)
                && !((MessageListXL) mActivity).getUIHandler().isAccountDrawerOpen()) {
            if (mInteractivePopup == null) {
                if (mPrioritySenderAdapter == null) {
                    mInteractivePopup = new InteractiveTutorialPopup(mActivity,
                            InteractiveTutorialPopup.LAYOUT_TYPE.HELP_ADD_PRIORITY_SENDER);
                } else {
                    mInteractivePopup = new InteractiveTutorialPopup(mActivity,
                            InteractiveTutorialPopup.LAYOUT_TYPE.HELP_ADD_PRIORITY_SENDER_1);
                    mInteractivePopup.drawPopupAtLocation(mPrioritySenderListView);
                }
                mInteractivePopup.setOnIndicatorTouchListener(new OnIndicatorTouchListener() {
                    @Override
                    public void onTouch() {
                        AddPrioritySenderActivity.actionAddPrioritySender(mActivity);
                        mInteractivePopup.destroyPopupWindow();
                        mActivity.finish();
                    }
                });
                if (mPrioritySenderListView != null) {
                    mPrioritySenderListView.setOnScrollListener(mPrioritySenderOnScroll);
                }
            }
            if (mPrioritySubtitleCheckBox != null) {
                mPrioritySubtitleCheckBox.setClickable(false);
            }
            findAddPrioritySender();
        }
    }

    private void findAddPrioritySender() {
        if (this.mPrioritySenderListView != null) {
            mPrioritySenderListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mActivity != null && !mActivity.isFinishing()) {
                        if (mPrioritySenderListView.getChildCount() == 0) {
                            Log.d(TAG, "ListView is empty");
                        } else {
                            try {
                                if (mAddPrioritySenderPos == -1) {
                                    mAddPrioritySenderPos = mPrioritySenderAdapter
                                            .getAddPrioritySenderPosition();
                                }
                                mPrioritySenderListView.setSelection(mAddPrioritySenderPos);
                                mPrioritySenderListView.smoothScrollToPosition(mAddPrioritySenderPos);
                            } catch (Exception e) {
                                Log.e(TAG, "e = " + e.getMessage());
                            }
                        }
                    } else {
                        Log.d(TAG, "Activity is null");
                    }
                }
            }, 500);
        }
    }

    public boolean onBackPressed() {
        boolean result = false;
        if (isEditMode()) {
            if (EmailFeature.isChinesePremiumFolder(mContext)) {
                mLongPressedByOkKey = false;
            }
            closeEditMode();
            this.restoreChange();
            result = true;
        } else if (InteractiveTutorialHelper.isInteractiveTutorialMode(mActivity)) {
            dismissInteractivePopup();
            InteractiveTutorialHelper.resetInteractiveTutorialMode(mActivity);
            ((MessageListXL) mActivity).finish();
        }
        return result;
    }

    public void dismissInteractivePopup() {
        if (InteractiveTutorialHelper.isInteractiveTutorialMode(mActivity) && mInteractivePopup != null) {
            mInteractivePopup.destroyPopupWindow();
        }
    }    
    
    private class CheckSenderTask extends AsyncTask<Void, Void, Void> {
        private Uri mQuickContactLookupUri;
        
        public CheckSenderTask() {
        
        }
        
        @Override
        protected void onPreExecute() {
            mQuickContactLookupUri = null;
        }
        
        @Override
        protected Void doInBackground(Void... params) {
            Uri uri = Uri.withAppendedPath(Email.CONTENT_LOOKUP_URI, Uri.encode(editAddress));
            
            Uri lookupUri = ContactsContract.Data.getContactLookupUri(mContext.getContentResolver(), uri);
            mQuickContactLookupUri = lookupUri;
            return null;
        }
      
        @Override
        protected void onPostExecute(Void result) {
            addOrshowContact();  
        }

        public void addOrshowContact() {
            if (mQuickContactLookupUri != null) {
                // show quick contact
                try {
                    if (PackageInfo.isEnabledPkg(mActivity, PackageInfo.CONTACT)) {
                        QuickContact.showQuickContact(
                            mActivity, mPrioritySenderView, mQuickContactLookupUri,
                            QuickContact.MODE_LARGE, null);
                    } else {
                        Intent disableIntent = new Intent();  
                        disableIntent.setClassName("com.sec.android.app.popupuireceiver", "com.sec.android.app.popupuireceiver.DisableApp");
                        disableIntent.putExtra("app_package_name",PackageInfo.CONTACT);
                        mActivity.startActivityForResult(disableIntent,0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
            } else {
                Uri uri = Uri.fromParts("mailto", editAddress, null);  
                Intent intent = new Intent("com.android.contacts.action.SHOW_OR_CREATE_CONTACT", uri);  

                try {
                    if (PackageInfo.isEnabledPkg(mActivity, PackageInfo.CONTACT)) {
                        mActivity.startActivityForResult(intent, 3);    
                    } else {
                        Intent disableIntent = new Intent();  
                        disableIntent.setClassName("com.sec.android.app.popupuireceiver", "com.sec.android.app.popupuireceiver.DisableApp");
                        disableIntent.putExtra("app_package_name",PackageInfo.CONTACT);   
                        mActivity.startActivityForResult(disableIntent,0);    
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    public void updateSubtitleCheckbox(boolean isInSelectionMode, int selectedCount, int totalMessageCount) {
        if (mPrioritySubtitleCheckBox != null) {
            if ((selectedCount != 0) && selectedCount == totalMessageCount && isInSelectionMode) {
                mPrioritySubtitleCheckBox.setChecked(true);
            } else {
                mPrioritySubtitleCheckBox.setChecked(false);
            }
            Preferences settingValue = Preferences.getPreferences(mContext);
            if (settingValue.getHideCheckboxes()) {
                if (isInSelectionMode && totalMessageCount != 0) {
                    mPrioritySubtitleCheckBoxLayout.setVisibility(View.VISIBLE);
                    mPrioritySubtitle.setPadding(0, mPrioritySubtitle.getPaddingTop(), mPrioritySubtitle.getPaddingRight(), mPrioritySubtitle.getPaddingBottom());
                } else {
                    mPrioritySubtitleCheckBoxLayout.setVisibility(View.GONE);
                    mPrioritySubtitle.setPadding(mPrioritySubtitleLeftPadding, mPrioritySubtitle.getPaddingTop(), mPrioritySubtitle.getPaddingRight(), mPrioritySubtitle.getPaddingBottom());
                }
            } else {
                if (totalMessageCount != 0) {
                    mPrioritySubtitleCheckBoxLayout.setVisibility(View.VISIBLE);
                    mPrioritySubtitle.setPadding(0, mPrioritySubtitle.getPaddingTop(), mPrioritySubtitle.getPaddingRight(), mPrioritySubtitle.getPaddingBottom());
                } else {
                    mPrioritySubtitleCheckBoxLayout.setVisibility(View.GONE);
                    mPrioritySubtitle.setPadding(mPrioritySubtitleLeftPadding, mPrioritySubtitle.getPaddingTop(), mPrioritySubtitle.getPaddingRight(), mPrioritySubtitle.getPaddingBottom());
                }
            }

            if (mPrioritySubtitleCheckBoxLayout.getVisibility() == View.VISIBLE) {
                mPrioritySubTitleLayout.setFocusable(true);
            } else {
                mPrioritySubTitleLayout.setFocusable(false);
            }
            if (mPrioritySenderView != null) {
                mPrioritySenderView.invalidate();
            }
        }
    }
    
    private boolean mLongPressedByOkKey = false;
}
