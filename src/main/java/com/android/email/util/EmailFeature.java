package com.android.email.util;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.android.email.EmailLog;

import java.util.Locale;

/**
 * The feature switches of the other vendor builds' classes, answered for this program: none of
 * those builds' device, carrier or vendor features (Sync&amp;Connect, PGP, IMAP push and the other
 * protocol extras, easy mode, S Pen, hovering, split action bar, carrier branding, ...) is part of
 * it, so each such switch answers off; the layout direction is read from the current locale. The
 * DEBUG_* switches are the builds' debug-log switches: off unless a debug screen sets them.
 */
public class EmailFeature {

    public static boolean DEBUG_MESSAGE_OPEN_TIME_CHECK = false;
    public static boolean DEBUG_EML_OPEN_TIME_CHECK = false;
    public static boolean DEBUG_ATTACHMENT_DOWNLOAD_TIME_CHECK = false;
    public static boolean DEBUG_NEWPAGER = false;
    public static boolean DEBUG_SAVE_HTML = false;
    public static boolean DEBUG_TOUCHEVENT = false;
    public static boolean DEBUG_VIEW_LOADMORE_EAS_TIME = false;
    public static boolean DEBUG_VIEW_LOADMORE_TIME = false;
    public static boolean DEBUG_VIEW_REFRESH_BODY_MENU = false;
    public static boolean DEBUG_VIEW_SAVE_LOG_FILE = false;
    public static boolean DEBUG_WEBVIEW = false;
    public static boolean DEBUG_WEBVIEW_INTERFACE = false;
    public static boolean DEBUG_WEBVIEW_JAVASCRIPT = false;
    public static boolean DEBUG_WEBVIEW_JAVASCRIPT_DETAIL = false;
    public static boolean DEBUG_WEBVIEW_SIZE = false;

    /** The auto-fit setting of the message view, set from the preferences. */
    public static boolean isUseAutofit = false;
    public static boolean showAutofitOptionMenu = false;

    private static int sDockState;
    private static long sStartTime;

    /** Logs a step of a timed sequence with the time since {@link #debugStartTime}. */
    public static void debugStartTime(String tag, String message) {
        sStartTime = SystemClock.elapsedRealtime();
        EmailLog.d(tag, message + " [0 ms]");
    }

    public static void debugTime(String tag, String message) {
        EmailLog.d(tag, message + " [" + (SystemClock.elapsedRealtime() - sStartTime) + " ms]");
    }

    public static boolean isRTLLanguage() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static void setDockState(int dockState) {
        sDockState = dockState;
    }

    /** 0: the caret-pattern method with the longer selection delay. */
    public static int getPatternMethod() {
        return 0;
    }

    /** The Korean carrier whose account setup applies: none. */
    public static String isKoreaIspAccountsetup() {
        return null;
    }

    /** The font attributes the compose toolbar hides: none. */
    public static String getFontAttributeDisabled() {
        return null;
    }

    public static boolean isContactReplacePackage() {
        return false;
    }

    public static String getContactReplacePackageName() {
        return null;
    }

    public static void CheckTranslate(Context context) {
    }

    public static boolean IsUseTranslate() {
        return false;
    }

    public static boolean isConversationViewMode() {
        return false;
    }

    public static boolean IsUseNewConversationView() {
        return false;
    }

    public static boolean isEasyHomeMode(Context context) {
        return false;
    }

    public static boolean isChinesePremiumFolder(Context context) {
        return false;
    }

    public static boolean isSevenFontDevice() {
        return false;
    }

    public static boolean is5FontModel() {
        return false;
    }

    public static boolean isSncEnabled() {
        return false;
    }

    public static boolean isSupportHoveringUI(Context context) {
        return false;
    }

    public static boolean IsBlackTheme() {
        return false;
    }

    public static boolean IsAmoledDisplay() {
        return false;
    }

    public static boolean isSplitActionBarDevice() {
        return false;
    }

    public static boolean isPGPEnabled() {
        return false;
    }

    public static boolean showEmailHelp() {
        return false;
    }

    public static boolean IsUseAutofit() {
        return false;
    }

    public static boolean IsUseBodyRefreshTestMode() {
        return false;
    }

    public static boolean IsUseCreateWebview() {
        return false;
    }

    public static boolean IsUseDownloadCancel() {
        return false;
    }

    public static boolean IsUseMessageWebViewSizeChange() {
        return false;
    }

    public static boolean IsUseNewDownloadProgress() {
        return false;
    }

    public static boolean IsUsePager() {
        return false;
    }

    public static boolean IsUseRetrievesize() {
        return false;
    }

    public static boolean IsUseWordWrappingByScript() {
        return false;
    }

    public static boolean isReplaceNotiIconCTC() {
        return false;
    }

    public static boolean isPortalBrandingEnabled() {
        return false;
    }

    public static boolean isEmailDeleteConfirmFeatureEnabled() {
        return false;
    }

    public static boolean showOutboxErrorReasonPhrase() {
        return false;
    }

    public static boolean showLegacySpecialErrorReasonPhrase() {
        return false;
    }

    public static boolean isSupportCocktailbar(Context context) {
        return false;
    }

    public static boolean isSetupChinaCTC189PredefinedAccount() {
        return false;
    }

    public static boolean isSetupChinaCMCC139PredefinedAccount() {
        return false;
    }

    public static boolean isSPenDrawingModeSupport(Context context) {
        return false;
    }

    public static boolean isSMTPPipeliningEnabled(int recipients) {
        return false;
    }

    public static boolean isMultiWindowSupport(Context context) {
        return false;
    }

    public static boolean isIMAPSmartSearchEnabled() {
        return false;
    }

    public static boolean isIMAPPushEnabled() {
        return false;
    }

    public static boolean isIMAPForwardedFlagEnabled() {
        return false;
    }

    public static boolean isIMAPSmartSyncEnabled() {
        return false;
    }

    public static boolean isIMAPSmartForwardEnabled() {
        return false;
    }

    public static boolean isIMAPOfflineDeleteEnabled() {
        return false;
    }

    public static boolean isIMAPDraftSyncEnabled() {
        return false;
    }

    public static boolean isIMAPQresyncEnabled() {
        return false;
    }

    public static boolean isIMAPMoveSupportEnabled() {
        return false;
    }

    public static boolean useIMAPCloseForDelete() {
        return false;
    }

    public static boolean isPOPSecureLoginEnabled() {
        return false;
    }

    public static boolean isMD5AuthenticationEnabled() {
        return false;
    }

    public static boolean is8bitMIMEFeatureEnabled() {
        return false;
    }

    public static boolean isLegacyAutoRetryEnabled() {
        return false;
    }

    public static boolean isAttExceptionDevice() {
        return false;
    }

    public static boolean isUpgradeModeluJH() {
        return false;
    }

    public static boolean isNotiPopupWhenChangeSyncSchedule() {
        return false;
    }

    public static boolean isEnableEmptyViewPopup() {
        return false;
    }

    public static boolean isEnableEmergencyMode(Context context) {
        return false;
    }

    public static boolean isDownloadOnlyViaWifiEnabled() {
        return false;
    }

    public static boolean isAttachmentSessionRecoveryEnabled() {
        return false;
    }

    public static boolean isGoogleOAuthAccountSetupEnabled() {
        return false;
    }

    public static boolean isNotiAttachmentDownAtForward() {
        return false;
    }

    public static boolean isSupportAirGesture() {
        return false;
    }

    public static boolean isSupportFlashNotification() {
        return false;
    }

    public static boolean isVibration4NotiDuringCall() {
        return false;
    }

    public static boolean isEnablePromptToSelectApp4EmailAddress() {
        return false;
    }
}
