/*
 * Shows a single dialog that explains a runtime permission request, and chooses between that
 * dialog and the platform permission request. The checkPermissions overloads ask RuntimePermission
 * whether a permission type is denied with its rationale suppressed. If it is, they build the
 * dialog through showReqeustPermissionPopup; if not, they call
 * RuntimePermission.requestPermission. The dialog, its list of permission types, the function name
 * and the body layout are held in one static LastPermissionDialog that every method here shares.
 * While the dialog shows, a package-manager listener rechecks the listed types, rebuilds the body
 * for those still denied and cancels the dialog once none remain.
 */
package com.android.emailcommon.utility;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Binder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class PermissionUtil {
    /**
     * Shared record of the current or last dialog. It is assigned only by the private constructor,
     * so it stays null until getInstance has run once. That is why showReqeustPermissionPopup
     * calls getInstance when it finds it null.
     */
    private static LastPermissionDialog mPermissionDialog;
    /**
     * Settings action used by createOpenManageAppPermissionIntent to open the details screen for
     * this package.
     */
    public static String ACTION_APPLICATION_DETAILS_SETTINGS = "android.settings.APPLICATION_DETAILS_SETTINGS";

    /**
     * Receives the DialogInterface button constant of the permission dialog. Cancelling with back
     * is reported as BUTTON_NEGATIVE.
     */
    public interface DailogClickListener {
        void onClick(int which);
    }

    /**
     * Holder idiom: sInstance, and with it mPermissionDialog, is created when getInstance first
     * touches this class.
     */
    private static final class PermissionUtilHolder {
        static final PermissionUtil sInstance = new PermissionUtil();
    }

    /**
     * Besides building the instance, this fills the static dialog record that the static methods
     * rely on.
     */
    private PermissionUtil() {
        mPermissionDialog = new LastPermissionDialog();
    }

    public static PermissionUtil getInstance() {
        return PermissionUtilHolder.sInstance;
    }

    /**
     * Dismissing and then clearing the record means the next showReqeustPermissionPopup call
     * builds a new dialog instead of returning early because one is still showing. The activity is
     * only checked for null.
     */
    public static void onResume(Activity activity) {
        // dismiss dialog when resume. init last permission dialog.
        if (activity != null && mPermissionDialog != null && mPermissionDialog.getDialog() != null && mPermissionDialog.getDialog().isShowing()) {
            mPermissionDialog.getDialog().dismiss();
            mPermissionDialog.init();
        }
    }

    /**
     * True only for a non-empty array in which every entry is granted. For example, {GRANTED,
     * DENIED} returns false at the second entry, and {} returns false because the loop is skipped.
     */
    public static boolean verifyPermissions(int[] grantResult) {
        boolean isGranted = false;
        if (grantResult.length >= 1) {
            for (int granted : grantResult) {
                if (granted != PackageManager.PERMISSION_GRANTED) {
                    return isGranted;
                }
            }
            isGranted = true;
        }
        return isGranted;
    }

    /**
     * Builds a data URI of the form "package:<this package name>", so Settings opens the details
     * of this app.
     */
    public static Intent createOpenManageAppPermissionIntent(Context context){
        Intent i = new Intent()
                .setAction(ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", context.getPackageName(), null));
        // CLEAR_TOP and SINGLE_TOP make an existing Settings activity come back to the top instead
        // of stacking a new copy.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return i;
    }

    /**
     * The never-ask check uses the fragment's context and the dialog uses its activity. Otherwise
     * the request goes through the fragment, so the result is delivered to the fragment.
     */
    public static void checkPermissions(int requestCode, int requestType, Fragment fragment, String functionName, PermissionUtil.DailogClickListener clickListener) {
        if (RuntimePermission.isNeverAskCheckedPermission(requestType, fragment.getContext())) {
            showReqeustPermissionPopup(requestType, fragment.getActivity(), functionName, clickListener);
        } else {
            RuntimePermission.requestPermission(requestCode, requestType, fragment);
        }
    }
    /**
     * The request type is also used as the request code.
     */
    public static void checkPermissions(int requestType, Activity activity, String functionName, PermissionUtil.DailogClickListener clickListener) {
        checkPermissions(requestType, requestType, activity, functionName, clickListener);
    }

    public static void checkPermissions(int requestCode, int requestType, Activity activity, String functionName, PermissionUtil.DailogClickListener clickListener) {
        if (RuntimePermission.isNeverAskCheckedPermission(requestType, activity)) {
            showReqeustPermissionPopup(requestType, activity, functionName, clickListener);
        } else {
            RuntimePermission.requestPermission(requestCode, requestType, activity);
        }
    }

    /**
     * If any one type is never-ask denied, the dialog lists every requested type, not just that
     * one, and no request is sent. Otherwise all names of all types go out in one request.
     */
    public static void checkPermissions(int requestCode, ArrayList<Integer> requestedPermissions, Activity activity, String functionName, PermissionUtil.DailogClickListener clickListener) {
        for (int type : requestedPermissions) {
            if (RuntimePermission.isNeverAskCheckedPermission(type, activity)) {
                showReqeustPermissionPopup(requestedPermissions, activity, functionName, clickListener);
                return;
            }
        }

        RuntimePermission.requestPermission(requestCode, requestedPermissions, activity);
    }

    /**
     * Wraps the single type in a one-element list so that both entry points share the list
     * version.
     */
    public static void showReqeustPermissionPopup(int requestedPermissions, Activity activity, String functionName, PermissionUtil.DailogClickListener clickListener) {
        ArrayList<Integer> permType = new ArrayList<>();
        permType.add(requestedPermissions);
        showReqeustPermissionPopup(permType, activity, functionName, clickListener);
    }

    /**
     * Builds and shows the explanation dialog. Its state is stored in mPermissionDialog so that
     * the permissions listener can update or close it later.
     */
    public static void showReqeustPermissionPopup(ArrayList<Integer> requestedPermissions, final Activity activity, String functionName, final DailogClickListener clickListener) {
        if (mPermissionDialog == null) {
            getInstance();
        }

        Resources res = activity.getResources();
        // Button label ids are looked up by name in the calling package at run time. They stay 0
        // when resources are null.
        int settingsStringId = 0;
        int cancelStringId = 0;
        if (res != null) {
            settingsStringId = res.getIdentifier("permission_popup_SETTINGS", "string", activity.getPackageName());
            cancelStringId = res.getIdentifier("cancel_action", "string", activity.getPackageName());
        }
        // Only one dialog exists at a time. A call made while it is showing is ignored, and the
        // first call's list and function name are kept.
        if (mPermissionDialog.getDialog() != null && mPermissionDialog.getDialog().isShowing()) {
            return;
        }

        // The type list and the function name are stored so the listener can recompute the denied
        // types and rebuild the message.
        mPermissionDialog.setPermissions(requestedPermissions);
        mPermissionDialog.setLastFunctionName(functionName);

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setMessage(getPermissionPopupBody(activity, functionName));
        View bodyLayout = getPermissionPopupBodyLayout(activity, activity.getLayoutInflater(), requestedPermissions);
        // The body container is kept so the listener can replace its rows in place without
        // recreating the dialog.
        mPermissionDialog.setBodyLayout((LinearLayout) bodyLayout);
        alertDialogBuilder.setView(bodyLayout);

        alertDialogBuilder.setNegativeButton(cancelStringId,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // Stops listening for permission changes once the user declines.
                        activity.getPackageManager().removeOnPermissionsChangeListener(mOnPermissionsChangedListener);
                        if (clickListener != null) {
                            clickListener.onClick(whichButton);
                        }
                    }
                });

        alertDialogBuilder.setPositiveButton(settingsStringId,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Opens the details screen for this app in Settings, then reports the
                        // button to the caller.
                        Intent i = createOpenManageAppPermissionIntent(activity);
                        activity.startActivity(i);
                        if (clickListener != null) {
                            clickListener.onClick(whichButton);
                        }
                    }
                });
        // Back-key cancellation takes the same cleanup path as the negative button and reports
        // BUTTON_NEGATIVE. Calling cancel() from the listener also ends up here.
        alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                activity.getPackageManager().removeOnPermissionsChangeListener(mOnPermissionsChangedListener);
                if (clickListener != null) {
                    clickListener.onClick(DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });
        mPermissionDialog.setDialog(alertDialogBuilder.create());
        // A touch outside does not close the dialog. Only the buttons or back do.
        mPermissionDialog.getDialog().setCanceledOnTouchOutside(false);
        mPermissionDialog.getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The listener is registered only once the dialog is visible, so changes are
                // tracked just while it can be updated.
                activity.getPackageManager().addOnPermissionsChangeListener(mOnPermissionsChangedListener);
            }
        });

        mPermissionDialog.getDialog().show();
    }

    /**
     * Keeps the showing dialog in step with permission grants made elsewhere.
     */
    private static PackageManager.OnPermissionsChangedListener mOnPermissionsChangedListener =
            new PackageManager.OnPermissionsChangedListener() {
                @Override
                public void onPermissionsChanged(int uid) {
                    // Goes on only when the changed uid equals Binder.getCallingUid().
                    if (Binder.getCallingUid() == uid) {
                        Log.d("PermissionUtil", "Email onPermissionsChanged");
                        // To update permission status to granted from other popup.
                        if (mPermissionDialog.getDialog() != null && mPermissionDialog.getDialog().isShowing()) {
                            // Recomputes which stored types are still denied. For example, with
                            // [1, 6] stored and type 1 granted elsewhere, this returns [6].
                            ArrayList<Integer> newPermissionList = RuntimePermission.hasSelfPermission(mPermissionDialog.getPermissions(), mPermissionDialog.getDialog().getContext());
                            if (newPermissionList != null) {
                                // An empty list means every type is now granted. cancel() runs
                                // onCancel, which removes this listener and reports
                                // BUTTON_NEGATIVE, and then the record is cleared.
                                if (newPermissionList.isEmpty()) {
                                    try {
                                        mPermissionDialog.getDialog().cancel();
                                    } catch (IllegalArgumentException e) {
                                        e.printStackTrace();
                                    }
                                    mPermissionDialog.init();
                                } else if (!newPermissionList.equals(mPermissionDialog.getPermissions())) {
                                    mPermissionDialog.setPermissions(newPermissionList);
                                    mPermissionDialog.getDialog().setMessage(getPermissionPopupBody(mPermissionDialog.getDialog().getContext(), mPermissionDialog.getLastFunctionName()));
                                    LinearLayout body = mPermissionDialog.getBodyLayout();
                                    body.removeAllViews();
                                    body.addView(getPermissionPopupBodyLayout(mPermissionDialog.getDialog().getContext(), mPermissionDialog.getDialog().getLayoutInflater(), newPermissionList));
                                }
                            }
                        }
                    }
                }
            };

    /**
     * Formats a string resource, looked up by name in the context's package, with functionName as
     * its format argument.
     */
    public static String getPermissionPopupBody(Context context, String functionName) {
        Resources res = context.getResources();
        int permissionPopupFunctionDsecId = 0;

        if (res != null) {
            permissionPopupFunctionDsecId = res.getIdentifier("permission_popup_function_dsec", "string", context.getPackageName());
        }
        return res.getString(permissionPopupFunctionDsecId, functionName);
    }

    /**
     * Builds a vertical LinearLayout with one inflated row per type. Each row's text view shows
     * the group label and the group icon, tinted and sized from resources looked up by name.
     */
    public static View getPermissionPopupBodyLayout(Context context, LayoutInflater layoutInflater, ArrayList<Integer> requestedPermissions) {
        Resources res = context.getResources();
        int packageItemId = 0;
        int pakageNameId = 0;
        int popup_icon_color = 0;
        int popup_image_size = 0;
        int text_margin_bottom = 0;
        if (res != null) {
            packageItemId = res.getIdentifier("runtime_permission_package_item", "layout", context.getPackageName());
            pakageNameId = res.getIdentifier("runtime_permission_pakage_name", "id", context.getPackageName());
            popup_icon_color = res.getIdentifier("email_runtime_permission_popup_icon_color", "color", context.getPackageName());
            popup_image_size = res.getIdentifier("permission_popup_image_size", "dimen", context.getPackageName());
            text_margin_bottom = res.getIdentifier("winset_dialog_body_text_margin_bottom", "dimen", context.getPackageName());
        }
        LinearLayout lay = new LinearLayout(context);
        lay.setOrientation(LinearLayout.VERTICAL);
        for (int permission : requestedPermissions) {
            View av = layoutInflater.inflate(packageItemId, null);
            TextView tv = (TextView) av.findViewById(pakageNameId);
            String groupName = getPermissionGroupString(context, permission);
            int imageId = getPermissionGroupImage(context, permission);
            Drawable image = context.getDrawable(imageId);
            image.setTint(context.getColor(popup_icon_color));
            // The dimension is truncated to whole pixels and used as both the width and the height
            // of the icon.
            int bounds = (int) context.getResources().getDimension(popup_image_size);
            image.setBounds(0, 0, bounds, bounds);
            tv.setCompoundDrawablesRelative(image, null, null, null);
            tv.setText(groupName);
            lay.addView(av);
        }
        // A spacer sized by a dimension resource is added below the rows only when there are two
        // or more rows.
        if (requestedPermissions.size() > 1) {
            View lastMargin = new View(context);
            lastMargin.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(text_margin_bottom)));
            lay.addView(lastMargin);
        }
        return lay;
    }

    /**
     * Resolves the icon of a type's permission group from the first name of the type: permission
     * info, then group, then icon resource id. Returns 0 when either name lookup fails.
     */
    public static int getPermissionGroupImage(Context context, int requestedPermission) {
        int drawableResource = 0;
        try {
            //Getting permissionInfo -> if multiple permissions in one group, there is OR condition.
            //No checking needed which permission we got because just perm group information will be shown in permission popup.
            String permission = RuntimePermission.getPermissions(requestedPermission)[0];
            PackageManager pm = context.getPackageManager();
            PermissionInfo info = pm.getPermissionInfo(permission, PackageManager.GET_PERMISSIONS);
            PermissionGroupInfo pgi = pm.getPermissionGroupInfo(
                    info.group, PackageManager.GET_PERMISSIONS);
            drawableResource = pgi.icon;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return drawableResource;
    }

    /**
     * Returns the label of a type's permission group, resolved from the group's labelRes in this
     * context's resources. It returns null when the permission lookup fails.
     */
    public static String getPermissionGroupString(Context context, int requestedPermission) {
        String label = null;
        try {
            //Getting permissionInfo -> if multiple permissions in one group, there is OR condition.
            //No checking needed which permission we got because just perm group information will be shown in permission popup.
            String permission = RuntimePermission.getPermissions(requestedPermission)[0];
            PackageManager pm = context.getPackageManager();
            PermissionInfo pi = pm.getPermissionInfo(permission, PackageManager.GET_PERMISSIONS);
            // This label is kept as the result if the group lookup below fails. Otherwise the
            // group label replaces it.
            label = (String) pi.loadLabel(pm);
            PermissionGroupInfo pgi = pm.getPermissionGroupInfo(pi.group, PackageManager.GET_PERMISSIONS);
            label = context.getResources().getString(pgi.labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return label;
    }

    /**
     * Plain holder for the dialog, its type list, the function name and the body layout. init()
     * clears all four, and a null dialog lets the next popup call build a new one.
     */
    private static class LastPermissionDialog {
        private AlertDialog mPermissionDialog = null;
        private String mLastFunctionName = null;
        private ArrayList<Integer> mLastPermissions = null;
        private LinearLayout mBodyLayout = null;

        public LastPermissionDialog() {
        }

        public void init() {
            mPermissionDialog = null;
            mLastFunctionName = null;
            mLastPermissions = null;
            mBodyLayout = null;
        }

        public void setBodyLayout(LinearLayout layout) {
            mBodyLayout = layout;
        }

        public LinearLayout getBodyLayout() {
            return mBodyLayout;
        }

        public void setDialog(AlertDialog newDialog) {
            mPermissionDialog = newDialog;
        }

        public AlertDialog getDialog() {
            return mPermissionDialog;
        }

        public void setLastFunctionName(String name) {
            mLastFunctionName = name;
        }

        public String getLastFunctionName() {
            return mLastFunctionName;
        }

        public void setPermissions(ArrayList<Integer> newPermissions) {
            mLastPermissions = newPermissions;
        }

        public ArrayList<Integer> getPermissions() {
            return mLastPermissions;
        }
    }

}
