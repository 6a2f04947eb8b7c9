/*
 * Exposes download-provider constants as public static fields. Each field is filled once, in
 * declaration order, by a private OplusCompatibleMethod getter while the class initializes. Most
 * getters return the same fixed value from both their isAtLeastT branch and their
 * isOplusSdkSupported branch, so the result is non-null when either check passes and null only
 * when both fail. The getters read no fields, so the order of the field initializers does not
 * matter.
 */
package com.oplus.compat.provider;

import android.net.Uri;
import android.provider.Downloads;

import androidx.annotation.RequiresApi;

import com.oplus.compat.utils.util.VersionUtils;
import com.oplus.compatsdk.annotation.OplusCompatibleMethod;

/**
 * android.provider.Downloads
 *
 * @hide
 */
public class DownloadsNative {
    // Downloads.CONTENT_URI
    @RequiresApi
    public static Uri contentUri = (Uri) getContentUri();
    // Action for a broadcast indicating that a download has completed
    @RequiresApi
    public static String downloadCompletedAction = (String) getDownloadCompletedAction();

    /**
     * Unlike most columns, uriColumn stays null on a T-or-later device where the Oplus SDK check
     * fails, because getUriColumn has no isAtLeastT branch.
     */
    @RequiresApi
    public static String uriColumn = (String) getUriColumn();
    @RequiresApi
    public static String entityColumn = (String) getEntityColumn();
    @RequiresApi
    public static String descriptionColumn = (String) getDescriptionColumn();
    @RequiresApi
    public static String dataColumn = (String) getDataColumn();
    @RequiresApi
    public static String mimetypeColumn = (String) getMimetypeColumn();
    @RequiresApi
    public static String destinationColumn = (String) getDestinationColumn();
    @RequiresApi
    public static String hintColumn = (String) getHintColumn();
    @RequiresApi
    public static String notificationPackageColumn = (String) getNotificationPackageColumn();
    @RequiresApi
    public static String notificationClassColumn = (String) getNotificationClassColumn();
    @RequiresApi
    public static String refererColumn = (String) getRefererColumn();
    @RequiresApi
    public static String titleColumn = (String) getTitleColumn();
    @RequiresApi
    public static String visibilityColumn = (String) getVisibilityColumn();

    /**
     * The int fields cannot take a getter's null, and unboxing null with a plain cast would throw
     * NullPointerException. intOrZero maps it to 0, so a device failing both checks gets flagFour
     * 0 rather than 4.
     */
    @RequiresApi
    public static int flagFour = intOrZero(getFlagFour());
    @RequiresApi
    public static int flagOne = intOrZero(getFlagOne());

    private DownloadsNative() {
    }

    /** A flag getter's value, or 0 when neither version check passed. */
    private static int intOrZero(Object flag) {
        // The cast unboxes the Integer the flag getters return. An argument that is not an Integer
        // would throw ClassCastException.
        return flag == null ? 0 : (int) flag;
    }

    @OplusCompatibleMethod
    private static Object getDownloadCompletedAction() {
        // The T check comes first. Both branches give the same string, so the order only changes
        // which check is consulted.
        if (VersionUtils.isAtLeastT()) {
            return "android.intent.action.DOWNLOAD_COMPLETED";
        } else if (VersionUtils.isOplusSdkSupported()) {
            return "android.intent.action.DOWNLOAD_COMPLETED";
        }

        return null;
    }

    @OplusCompatibleMethod
            private static Object getEntityColumn() {
                if (VersionUtils.isAtLeastT()) {
                    return "entity";
                }
                if (VersionUtils.isOplusSdkSupported()) {
                    return "entity";
                }
                return null;
            }

    @OplusCompatibleMethod
    private static Object getDescriptionColumn() {
        if (VersionUtils.isAtLeastT()) {
            return "description";
        } else if (VersionUtils.isOplusSdkSupported()) {
            return "description";
        }

        return null;
    }

    @OplusCompatibleMethod
    private static Object getDestinationColumn() {
        if (VersionUtils.isAtLeastT()) {
            return "destination";
        } else if (VersionUtils.isOplusSdkSupported()) {
            return "destination";
        }

        return null;
    }

    @OplusCompatibleMethod
    private static Object getHintColumn() {
        if (VersionUtils.isAtLeastT()) {
            return "hint";
        } else if (VersionUtils.isOplusSdkSupported()) {
            return "hint";
        }

        return null;
    }

    @OplusCompatibleMethod
    private static Object getMimetypeColumn() {
        if (VersionUtils.isAtLeastT()) {
            return "mimetype";
        } else if (VersionUtils.isOplusSdkSupported()) {
            return "mimetype";
        }

        return null;
    }

    @OplusCompatibleMethod
    private static Object getNotificationClassColumn() {
        if (VersionUtils.isAtLeastT()) {
            return "notificationclass";
        } else if (VersionUtils.isOplusSdkSupported()) {
            return "notificationclass";
        }

        return null;
    }

    @OplusCompatibleMethod
    private static Object getNotificationPackageColumn() {
        if (VersionUtils.isAtLeastT()) {
            return "notificationpackage";
        } else if (VersionUtils.isOplusSdkSupported()) {
            return "notificationpackage";
        }

        return null;
    }

    @OplusCompatibleMethod
    private static Object getRefererColumn() {
        if (VersionUtils.isAtLeastT()) {
            return "referer";
        } else if (VersionUtils.isOplusSdkSupported()) {
            return "referer";
        }

        return null;
    }

    @OplusCompatibleMethod
    private static Object getTitleColumn() {
        if (VersionUtils.isAtLeastT()) {
            return "title";
        } else if (VersionUtils.isOplusSdkSupported()) {
            return "title";
        }

        return null;
    }

    @OplusCompatibleMethod
    private static Object getUriColumn() {
        // Consults only the Oplus SDK check.
        if (VersionUtils.isOplusSdkSupported()) {
            return "uri";
        }

        return null;
    }

    @OplusCompatibleMethod
    private static Object getVisibilityColumn() {
        if (VersionUtils.isAtLeastT()) {
            return "visibility";
        } else if (VersionUtils.isOplusSdkSupported()) {
            return "visibility";
        }

        return null;
    }

    /**
     * Reads Downloads.Impl.CONTENT_URI directly, and only under the Oplus SDK check. With no T
     * branch, contentUri is null wherever that check fails.
     */
    @OplusCompatibleMethod
    private static Object getContentUri() {
        if (VersionUtils.isOplusSdkSupported()) {
            return Downloads.Impl.CONTENT_URI;
        }
        return null;
    }

    @OplusCompatibleMethod
    private static Object getDataColumn() {
        if (VersionUtils.isAtLeastT()) {
            return "_data";
        } else if (VersionUtils.isOplusSdkSupported()) {
            return "_data";
        }

        return null;
    }

    @OplusCompatibleMethod
    private static Object getFlagFour() {
        // The literal 4 is autoboxed to Integer because the return type is Object, and flagFour
        // receives it through intOrZero.
        if (VersionUtils.isAtLeastT()) {
            return 4;
        } else if (VersionUtils.isOplusSdkSupported()) {
            return 4;
        }

        return null;
    }

    @OplusCompatibleMethod
    private static Object getFlagOne() {
        // The autoboxed 1 reaches flagOne through intOrZero, which would give 0 if this returned
        // null.
        if (VersionUtils.isAtLeastT()) {
            return 1;
        } else if (VersionUtils.isOplusSdkSupported()) {
            return 1;
        }

        return null;
    }

}
