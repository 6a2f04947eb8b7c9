/*
 * Maps integer permission types 0 to 10 to arrays of permission names and wraps the platform calls
 * that check and request them. getPermissions is the single mapping, used by every other method
 * here and by PermissionUtil. The hasSelfPermission overloads report whether every name of a type
 * is granted to this app, or granted according to another package's requested-permission flags.
 * The list overload returns the types that are still denied. isNeverAskCheckedPermission tells
 * PermissionUtil to show its explanation dialog instead of sending a request.
 */
package com.android.emailcommon.utility;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;

public class RuntimePermission {
    /**
     * These name arrays back types 0 to 10 in getPermissions. A request asks for every name in an
     * array, while group lookups and the never-ask check use only the first name.
     */
    public static final String[] PERMISSION_CALENDAR = new String[] {
        Manifest.permission.READ_CALENDAR,
        Manifest.permission.WRITE_CALENDAR
    };
    public static final String[] PERMISSION_CONTACTS = new String[] {
        Manifest.permission.READ_CONTACTS,
        Manifest.permission.WRITE_CONTACTS,
        Manifest.permission.GET_ACCOUNTS
    };
    public static final String[] PERMISSION_TEXT = new String[] {
        Manifest.permission.SEND_SMS,
        Manifest.permission.RECEIVE_SMS
    };
    public static final String[] PERMISSION_EXTERNAL_STORAGE = new String[] {
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public static final String[] PERMISSION_PHONE = new String[] {
        Manifest.permission.READ_CALL_LOG,
        Manifest.permission.WRITE_CALL_LOG
    };
    public static final String[] PERMISSION_LOCATION = new String[] {
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    };
    public static final String[] PERMISSION_CAMERA = new String[] {
        Manifest.permission.CAMERA
    };
    public static final String[] PERMISSION_AUDIO = new String[] {
        Manifest.permission.RECORD_AUDIO
    };
    public static final String[] PERMISSION_MEMO = new String[] {
        "com.samsung.android.memo.READ"

    };
    public static final String[] PERMISSION_GOOGLE_PHOTOS = new String[] {
        "com.google.android.apps.photos.permission.GOOGLE_PHOTOS"

    };
    public static final String[] PERMISSION_ATTACHMENT = new String[] {
        "com.android.email.permission.READ_ATTACHMENT"

    };

    /**
     * Returns the types that have at least one ungranted name, in input order, and an empty list
     * when all are granted. For example, [0, 6] with calendar granted and camera denied gives [6].
     */
    public static ArrayList<Integer> hasSelfPermission(ArrayList<Integer> requestTypes, Context context){
        ArrayList<Integer> deniedType = new ArrayList<>();

        for(int type: requestTypes){
            if(!hasSelfPermission(type, context)){
                deniedType.add(type);
            }
        }

        return deniedType;
    }

    /**
     * Below API 23 this returns true, because runtime checks do not apply there. Otherwise it
     * returns false at the first name of the type that is not granted.
     */
    public static boolean hasSelfPermission(int requestType, Context context){
        if (Build.VERSION.SDK_INT >= 23) {
            for(String p : RuntimePermission.getPermissions(requestType)) {
                if(context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Judges another package by its requested-permission flags. It returns false if the package is
     * not found and true if the package requests nothing. Names the package does not request are
     * skipped, and any requested name without the GRANTED flag gives false.
     */
    public static boolean hasSelfPermission(int requestType, Context context, String packageName){
        if (Build.VERSION.SDK_INT >= 23) {
            String[] permTypes = RuntimePermission.getPermissions(requestType);
            PackageInfo packageInfo = null;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            } catch (PackageManager.NameNotFoundException e){
                e.printStackTrace();
                return false;
            }

            String[] requestedPermissions = packageInfo.requestedPermissions;
            int[] requestedPermissionsFlags = packageInfo.requestedPermissionsFlags;
            if (requestedPermissions == null) {
                return true;
            }

            for (String perm: permTypes) {
                // Linear search. If i ends equal to the array length, the package does not request
                // this name.
                int i = 0;
                for (; i < requestedPermissions.length; i++) {
                    if (perm.equals(requestedPermissions[i]))
                        break;
                }

                if (i < requestedPermissions.length) {
                    // If Permission is not granted.
                    if((requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) == 0
                    ){
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Unknown types are logged and return null.
     */
    public static String[] getPermissions(int requestType){
        String[] permissions = null;

        switch(requestType) {
            case 0:
                permissions = PERMISSION_CALENDAR;
                break;
            case 1:
                permissions = PERMISSION_CONTACTS;
                break;
            case 2:
                permissions = PERMISSION_TEXT;
                break;
            case 3:
                permissions = PERMISSION_EXTERNAL_STORAGE;
                break;
            case 4:
                permissions = PERMISSION_PHONE;
                break;
            case 5:
                permissions = PERMISSION_LOCATION;
                break;
            case 6:
                permissions = PERMISSION_CAMERA;
                break;
            case 7:
                permissions = PERMISSION_AUDIO;
                break;
            case 8:
                permissions = PERMISSION_MEMO;
                break;
            case 9:
                permissions = PERMISSION_GOOGLE_PHOTOS;
                break;
            case 10:
                permissions = PERMISSION_ATTACHMENT;
                break;
            default:
                Log.d("RuntimePermission", "requestPermission - switch default");
                break;
        }
        return permissions;
    }

    /**
     * Concatenates every name of every type into one request. For example, [0, 6] sends
     * READ_CALENDAR, WRITE_CALENDAR and CAMERA under one requestCode.
     */
    public static void requestPermission(int requestCode, ArrayList<Integer> requestType, Activity activity){
        ArrayList<String> permissions = new ArrayList<>();

        for(int type: requestType){
            permissions.addAll(Arrays.asList(getPermissions(type)));
        }
        activity.requestPermissions(permissions.toArray(new String[0]),requestCode);
    }
    public static void requestPermission(int requestCode, int requestType, Activity activity){

        String[] permissions = getPermissions(requestType);
        activity.requestPermissions(permissions,requestCode);
    }
    /**
     * Sends the request through the fragment, so the result is delivered to the fragment.
     */
    public static void requestPermission(int requestCode, int requestType, Fragment fragment){
        String[] permissions = getPermissions(requestType);
        fragment.requestPermissions(permissions,requestCode);
    }

    /**
     * The request type is also used as the request code.
     */
    public static void requestPermission(int requestType, Activity activity){
        requestPermission(requestType, requestType, activity);
    }

    /**
     * True only when the first name of the type is not granted, the context is an Activity, and
     * that activity reports that no rationale should be shown. Any context that is not an Activity
     * gives false, which sends callers down the request path.
     */
    public static boolean isNeverAskCheckedPermission(int requestType, Context context){
        // The platform shows an app a denial the user fixed as a denied permission whose request
        // rationale is no longer to be shown (Activity.shouldShowRequestPermissionRationale).
        String permission = getPermissions(requestType)[0];
        return context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
                && context instanceof Activity
                && !((Activity) context).shouldShowRequestPermissionRationale(permission);

    }

}
