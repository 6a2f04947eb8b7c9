/*
 * Decides whether AI translation can be offered and starts or stops the shared translation engine.
 * initAITranslationEngine checks that the engine package is installed and adds the caller's bit to
 * sInitFlag. It then starts the engine; once the engine is up, it asks which languages are
 * supported, rebuilds the LocaleHelper language list and reports each stage to the Callback.
 * sErrorCode holds the latest status (-1 unchecked, -2 not installed, -3 destroyed, otherwise the
 * engine's code), and only 200 counts as enabled. destroyAITranslationEngine clears a caller's bit
 * and shuts the engine down only when no bits remain.
 */
package com.huawei.aitranslation;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.huawei.email.utils.DemoUtil;
import com.huawei.emailcommon.utility.HwUtility;
import com.huawei.emailcommon.utility.HwUtils;
import com.huawei.hiai.translation.AITranslationEngine;
import com.huawei.hiai.translation.ISupportResponse;
import com.huawei.hiai.translation.InitCallback;
import com.huawei.hiai.translation.SupportCallback;

@SuppressWarnings("TypeMayBeWeakened")
public class TranslationUtils {

    // -1: not checked yet, -2: AI app not installed, -3: engine destroyed, 200: languages supported
    private static int sErrorCode = -1;

    /**
     * Caches a successful package lookup, so once true it is never queried again.
     */
    private static boolean sIsAIAppInstalled = false;

    /**
     * Bitmask of the callers that have started the engine; each caller passes its own bit.
     */
    private static int sInitFlag = 0;

    /**
     * In the code shown, onAITranslationEngineSupport is only called with false (not installed or
     * engine uninit), and onLanguagesSupport carries the language query result.
     */
    public interface Callback {
        void onAITranslationEngineSupport(boolean isSupported, int resultCode);

        void onLanguagesSupport(boolean isSupported, int resultCode);
    }

    public static void initAITranslationEngine(final Context context, final int initFlag,
            final Callback callback) {
        LogUtils.i("transalte->TranslationUtils", "initAITranslationEngine ");

        if (isAITranslateInstalled(context)) {
            // The bit is added before init; for example, callers with flags 1 and 2 leave
            // sInitFlag at 3.
            sInitFlag |= initFlag;
            AITranslationEngine.init(context, new InitCallback() {
                @Override
                public void onInit() {
                    LogUtils.i("transalte->TranslationUtils", "onInit");
                    // The language query runs only after the engine reports that it is
                    // initialized.
                    initTranslateLanguages(callback);
                }

                @Override
                public void onUnInit(int errorCode) {
                    LogUtils.i("transalte->TranslationUtils", "onUnInit " + errorCode);
                    // Any code stored here other than 200 makes isTranslationEnabled return false.
                    sErrorCode = errorCode;
                    if (callback != null) {
                        callback.onAITranslationEngineSupport(false, errorCode);
                    }
                }
            });

        } else {
            sErrorCode = -2;
            if (callback != null) {
                callback.onAITranslationEngineSupport(false, -2);
            }
        }
    }

    public static void destroyAITranslationEngine(final int initFlag) {
        if (sInitFlag != 0) {
            // Clears only this caller's bit; with sInitFlag at 3, destroying flag 1 leaves 2 and
            // the engine keeps running.
            sInitFlag &= ~initFlag;
            if (0 == sInitFlag) {
                LogUtils.i("transalte->TranslationUtils", "destroy AITranslationEngine");
                AITranslationEngine.destroy();
                // After destroy the status becomes -3, so isTranslationEnabled is false until a
                // new language query succeeds.
                sErrorCode = -3;
            }
        }
    }

    private static void initTranslateLanguages(final Callback callback) {
        try {
            AITranslationEngine.setSupportCallback(new SupportCallback() {
                @Override
                public void onSupport(ISupportResponse response) {
                    final int errorCode = response.getErrorCode();
                    LogUtils.i("transalte->TranslationUtils", "onSupport, error = " + errorCode);
                    // 200 is the only code taken to mean that languages are supported.
                    final boolean isSupport = errorCode == 200;
                    if (isSupport) {
                        // The list is cleared and rebuilt only on success; on failure the previous
                        // list is left in place.
                        LocaleHelper.clearLanguageList();
                        int size = response.getLanguages().size();
                        for (int i = 0; i < size; i++) {
                            String language = response.getLanguages().get(i);
                            if (!TextUtils.isEmpty(language)) {
                                LocaleHelper.addLanguageToList(language);
                            }
                        }
                        // The list is sorted once, after all non-empty languages have been added.
                        LocaleHelper.sortLanguageToList();
                    }
                    // The code is stored in both cases, so a failed query also turns
                    // isTranslationEnabled off.
                    sErrorCode = errorCode;
                    if (callback != null) {
                        callback.onLanguagesSupport(isSupport, errorCode);
                    }
                }
            });
            // Requests the supported languages; the answer arrives through the callback registered
            // above.
            AITranslationEngine.support(0);
        } catch (Exception e) {
            LogUtils.w("transalte->TranslationUtils", "initTranslateLanguage, e = " + e.toString());
        }
    }

    private static boolean isAITranslateInstalled(Context context) {
        // The package is looked up only while sErrorCode is still -1; once any status is recorded,
        // a negative result stays cached.
        if (!sIsAIAppInstalled && sErrorCode == -1) {
            sIsAIAppInstalled = isPackageInstalled(context, "com.huawei.hiai");
        }
        return sIsAIAppInstalled;
    }

    private static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName,
                    PackageManager.MATCH_UNINSTALLED_PACKAGES /*8192*/);
            if (applicationInfo != null) {
                LogUtils.i("transalte->TranslationUtils", "find AITranslationEngine");
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e("transalte->TranslationUtils", "the app is not installed: " + packageName);
        }
        // A failed lookup records -2, which also stops further lookups through
        // isAITranslateInstalled.
        sErrorCode = -2;
        return false;
    }

    public static boolean isTranslationEnabled() {
        LogUtils.i("transalte->TranslationUtils", "translation errorCode: " + sErrorCode);

        return sErrorCode == 200;
    }

    public static boolean isAITranslationCustomized() {
        // is this custom feature switch on. true is on and false is off
        boolean isAiTranslationOn = "true".equals(HwUtility.settingExGetString(HwUtils.getAppContext(), "email_ai_translation"));
        // is this phone support the AI translation function by property.
        // true is support and false is not support.
        String translationPropertyOn = (String) HwUtility.operateSystemPropertiesString("ro.feature.email.ai_translation", "true", "get");
        boolean isAiTranslationFeatureOn = "true".equals(translationPropertyOn);
        return isAiTranslationOn && isAiTranslationFeatureOn;
    }

    /**
     * Whether to display the entry for turning on the AI translation function switch
     *
     * @param context context
     */
    public static boolean showTranslate(Context context) {
        // The user's switch from TranslationPrefs is checked first; if it is off, the feature
        // checks below are skipped.
        boolean isEnable = TranslationPrefs.get(context).getTranslateEnable();
        LogUtils.i("transalte->TranslationUtils", "showTranslate->isEnable: " + isEnable);
        return isEnable && supportTranslate(context);
    }

    public static boolean supportTranslate(Context context) {
        boolean isCustomized = isAITranslationCustomized();
        LogUtils.i("transalte->TranslationUtils", "showTranslate->isCustomized: " + isCustomized);
        // Also true when the engine package is installed but no language query has succeeded yet,
        // so the entry can appear before the engine starts.
        return isCustomized && isChinaRegion() && (isTranslationEnabled() || isAITranslateInstalled(context));
    }

    private static boolean isChinaRegion() {
        String region = DemoUtil.getConfig("ro.product.locale.region");
        LogUtils.i("transalte->TranslationUtils", "isChinaRegion->region: " + region);
        // The comparison ignores case, so "CN" and "cn" both count.
        return "cn".equalsIgnoreCase(region);
    }
}
