/*
 * Shows a grid of attachment sources and passes the chosen item's integer command to an
 * AddAttachmentCallback, then dismisses the dialog. onCreateDialog takes a PackageManager from the
 * callback when the callback is a MessageCompose. getData then builds the items, and each addItem
 * looks up an installed package and renders its icon through drawableToBitmap. Icon size is kept
 * in mDesktopIconWidth and mDesktopIconHeight. These come from a reference wallpaper bitmap when
 * not displayed on self, or from the first rendered icon, or from the email app's icon. After
 * recreation, the quick-response flag comes from saved state and the callback from the host
 * activity.
 */
package com.huawei.email.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.baseutils.LogUtils;
import com.android.email.R;
import com.android.email.activity.MessageCompose;
import com.android.email.utils.Utils;
import com.huawei.android.app.WindowManagerEx;
import com.huawei.emailcommon.utility.HwUtils;

import java.util.ArrayList;
import java.util.List;

public class AttachmentTypeSelectDialog extends DialogFragment {
    private AlertDialog mDialog;
    /**
     * Written to the saved state so it survives recreation.
     */
    private boolean mEnableQuickResponse;
    private AttachmentTypeSelectorAdapter mAttTypeAdapter;
    private GridView mAddAttaGridView;
    /**
     * Not saved; after recreation it is restored only when the host activity is a MessageCompose.
     */
    private AddAttachmentCallback mAddAttCallback;
    private PackageManager mPackageManager;
    /**
     * -1 means no icon size has been chosen yet. In that case drawableToBitmap sizes each bitmap
     * from its drawable instead.
     */
    private int mDesktopIconWidth = -1;
    private int mDesktopIconHeight = -1;

    /**
     * Used when the framework recreates the fragment; onCreateDialog then fills the fields from
     * saved state.
     */
    public AttachmentTypeSelectDialog() {

    }

    public AttachmentTypeSelectDialog(AddAttachmentCallback addAttCallback, boolean selected) {
        mEnableQuickResponse = selected;
        mAddAttCallback = addAttCallback;
    }

    private List<AttachmentTypeSelectorAdapter.IconListItem> getData(Context context,
            boolean enableQuickResponse) {
        // When not displayed on self, the size is fixed first from the reference wallpaper bitmap,
        // so every icon is drawn at that size.
        setIconWidthAndHeiIfNotDisplayOnSelf(context);

        List<AttachmentTypeSelectorAdapter.IconListItem> data
                = new ArrayList<AttachmentTypeSelectorAdapter.IconListItem>();
        // Commands: 1 gallery, 2 file, 3 camera, 4 recorder, 5 audio, 6 quick response
        addItem(context, data, "com.android.gallery3d", 1);
        // Camera and recorder are offered only when displayed on self. The resulting order is
        // gallery, camera, file, audio, recorder, quick response. Packages that are not found are
        // skipped.
        boolean isDisplayOnSelf = Utils.isDisplayOnSelf(context);
        if (isDisplayOnSelf) {
            addItem(context, data, "com.huawei.camera", 3);
        }
        addItem(context, data, "com.huawei.hidisk", 2);
        addItem(context, data, "com.android.mediacenter", 5);
        if (isDisplayOnSelf) {
            addItem(context, data, "com.android.soundrecorder",
                    4);
        }
        if (enableQuickResponse) {
            // By this point drawableToBitmap may already have stored the first app icon's scaled
            // size. The email app's icon is used only if no size was set.
            if (mDesktopIconWidth
                    == -1 || mDesktopIconHeight == -1) {
                setIconWidthAndHeight(context);
            }
            // The quick response icon uses the stored size, so it matches the app icons.
            Bitmap quickResDes = Utils.drawableToBitmap(context,
                    context.getDrawable(R.drawable.quick_response_icon), mDesktopIconWidth,
                    mDesktopIconHeight);
            addItem(data, context.getString(R.string.quick_response), quickResDes,
                    6);
        }
        return data;
    }

    private void setIconWidthAndHeiIfNotDisplayOnSelf(Context context) {
        if (!Utils.isDisplayOnSelf(context)) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.reference_wallpaper);
            mDesktopIconWidth = bitmap.getWidth();
            mDesktopIconHeight = bitmap.getHeight();
        }
    }

    /**
     * Takes the minimum width and intrinsic height of the email app's icon. If the package is not
     * found, the sizes stay as they were.
     */
    private void setIconWidthAndHeight(Context context) {
        try {
            final ApplicationInfo appInfo = mPackageManager
                    .getApplicationInfo("com.android.email", PackageManager.GET_UNINSTALLED_PACKAGES);
            if (appInfo != null) {
                Drawable drawable = appInfo.loadIcon(mPackageManager);
                mDesktopIconWidth = drawable.getMinimumWidth();
                mDesktopIconHeight = drawable.getIntrinsicHeight();
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.w("AttachmentTypeSelectDialog", "initializeIconWidthAndHeight -> e" + e.getMessage());
        }
    }

    private void addItem(Context context,
            List<AttachmentTypeSelectorAdapter.IconListItem> attachSelectItems,
            String packageName,
            int command) {
        try {
            // Without a PackageManager, which happens when the callback is not a MessageCompose,
            // no app items are added and only quick response can appear.
            if (mPackageManager != null) {
                final ApplicationInfo appInfo = mPackageManager.getApplicationInfo(packageName,
                        PackageManager.GET_UNINSTALLED_PACKAGES);
                if (appInfo != null) {

                    AttachmentTypeSelectorAdapter.IconListItem tempItem
                            = new AttachmentTypeSelectorAdapter.IconListItem(
                            appInfo.loadLabel(mPackageManager).toString(),
                            drawableToBitmap(context, appInfo.loadIcon(mPackageManager)), command);
                    attachSelectItems.add(tempItem);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.w("AttachmentTypeSelectDialog", "addItem -> e" + e);
        }
    }

    /**
     * Adds an item whose bitmap is already built, without a package lookup.
     */
    private void addItem(List<AttachmentTypeSelectorAdapter.IconListItem> attachSelectItems,
            String title, Bitmap resource, int command) {

        AttachmentTypeSelectorAdapter.IconListItem tempItem = new AttachmentTypeSelectorAdapter.IconListItem(title,
                resource, command);
        attachSelectItems.add(tempItem);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogUtils.d("AttachmentTypeSelectDialog", "onCreateDialog");
        Context context = getActivity();
        LayoutInflater inflateFactory = LayoutInflater.from(getActivity());
        // Returning null here means the fragment gets no dialog to show.
        if (inflateFactory == null) {
            LogUtils.w("AttachmentTypeSelectDialog", "onCreateDialog-> null == inflateFactory");
            return null;
        }
        View attSelectView = inflateFactory.inflate(R.layout.attachment_select_grid, null);
        if (attSelectView == null) {
            LogUtils.w("AttachmentTypeSelectDialog", "onCreateDialog-> null == textEntryView");
            return null;
        }
        // On recreation the constructor arguments are gone, so the flag is read back and the host
        // activity becomes the callback again.
        if (savedInstanceState != null) {
            mEnableQuickResponse = savedInstanceState.getBoolean("enableQuickResponse", false);
            if (context instanceof MessageCompose) {
                mAddAttCallback = (MessageCompose) context;
            }
        }
        if (mAddAttCallback != null && mAddAttCallback instanceof MessageCompose) {
            mPackageManager = ((MessageCompose) mAddAttCallback).getPackageManager();
        }

        mAttTypeAdapter = new AttachmentTypeSelectorAdapter(context,
                R.layout.attachment_select_adapter, getData(context, mEnableQuickResponse));

        mAddAttaGridView = (GridView) attSelectView.findViewById(R.id.gv_grid_attachment);
        mAddAttaGridView.setAdapter(mAttTypeAdapter);
        mAddAttaGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                AttachmentTypeSelectorAdapter adapter
                        = (AttachmentTypeSelectorAdapter) adapterView.getAdapter();
                AttachmentTypeSelectorAdapter.IconListItem item = adapter.getItem(position);
                LogUtils.d("AttachmentTypeSelectDialog",
                        "onItemClick-->item Command : " + item.getCommand());
                // The command is forwarded only when the callback is a MessageCompose. The dialog
                // is dismissed either way.
                if (mAddAttCallback != null && mAddAttCallback instanceof MessageCompose) {
                    mAddAttCallback.doActionByCommand(item.getCommand());
                }
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(context.getString(R.string.attachment_string))
                .setView(attSelectView)
                .setNegativeButton(R.string.cancel_action, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Uses the stored mDialog, which is assigned before the button can be
                        // pressed.
                        mDialog.cancel();
                    }
                });
        mDialog = b.create();
        return mDialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mDialog != null) {
            // Keeps the soft keyboard from resizing the dialog window, then hides any keyboard
            // that is showing.
            mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
        HwUtils.hideSoftInputOnDialog(this);
        // When not displayed on self, the grid is given focus.
        if (!Utils.isDisplayOnSelf(getActivity())) {
            mAddAttaGridView.requestFocus();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        LogUtils.d("AttachmentTypeSelectDialog", "onDismiss");
        super.onDismiss(dialog);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("enableQuickResponse", mEnableQuickResponse);

    }

    public interface AddAttachmentCallback {
        void doActionByCommand(int command);
    }


    /**
     * Renders a drawable into a new bitmap and returns null when the drawable is null.
     */
    public Bitmap drawableToBitmap(Context context, Drawable drawable) {
        if (drawable == null) {
            LogUtils.w("AttachmentTypeSelectDialog", "drawableToBitmap->drawable is null, return directly.");
            return null;
        }

        Bitmap.Config config;
        // Drawables that are not opaque need ARGB_8888 to keep their alpha. Opaque drawables use
        // RGB_565, which has no alpha and takes two bytes per pixel.
        if (drawable.getOpacity() != PixelFormat.OPAQUE) {
            config = Bitmap.Config.ARGB_8888;
        } else {
            config = Bitmap.Config.RGB_565;
        }
        Bitmap bitmap;
        // When displayed on self, or when no size is stored yet, the size comes from the drawable
        // scaled by getRogModeSize. Otherwise the stored desktop size is used.
        if (Utils.isDisplayOnSelf(context) || mDesktopIconWidth == -1
                || mDesktopIconHeight == -1) {
            int origin_w = drawable.getMinimumWidth();
            int origin_h = drawable.getIntrinsicHeight();

            int new_w = getRogModeSize(context, origin_w);
            int new_h = getRogModeSize(context, origin_h);

            // With quick response enabled, the first icon rendered while the height is still -1
            // sets the stored size. Later icons, including the quick response icon, reuse that
            // size.
            if (mDesktopIconHeight == -1 && mEnableQuickResponse) {
                mDesktopIconWidth = new_w;
                mDesktopIconHeight = new_h;
            }
            LogUtils.i("AttachmentTypeSelectDialog", "drawableToBitmap->drawable width: " +
                    new_w + " height: " + new_h);
            bitmap = Bitmap.createBitmap(new_w, new_h, config);
            // Setting the bounds makes the drawable fill the whole bitmap when it is drawn.
            drawable.setBounds(0, 0, new_w, new_h);
        } else {
            bitmap = Bitmap.createBitmap(mDesktopIconWidth, mDesktopIconHeight, config);
            drawable.setBounds(0, 0, mDesktopIconWidth, mDesktopIconHeight);
        }
        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Scales a size by the current shorter display side divided by the shorter side from
     * getOriginDisWidth. For example, 1080/1440 = 0.75, so 192 becomes 144. The cast to int drops
     * any fraction. If the divisor is -1 or 0, the size is returned unchanged, which also avoids
     * dividing by zero.
     */
    public static int getRogModeSize(Context context, int originSize) {
        int originDisWidth = getOriginDisWidth();
        if (originDisWidth == -1 || originDisWidth == 0) {
            return originSize;
        }
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        d.getMetrics(dm);
        int disWidth = dm.widthPixels < dm.heightPixels ? dm.widthPixels : dm.heightPixels;
        double rogScreenScale = (double) disWidth / originDisWidth;
        int rogModeSize = (int) (originSize * rogScreenScale);
        return rogModeSize;
    }

    /**
     * Returns the shorter side of the point filled by WindowManagerEx.getDisplaySize, or -1 if the
     * call throws any exception.
     */
    private static int getOriginDisWidth() {
        Point initialSize = new Point();
        try {
            WindowManagerEx.getDisplaySize(0, 0, initialSize);
            return initialSize.x < initialSize.y ? initialSize.x : initialSize.y;
        } catch (RemoteException e1) {
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }
}
