/*
 * Builds the Intents for two pickers and turns their results into Uris: an image picker that may
 * return several images, and an attachment chooser that returns one. Each nested class is an
 * ActivityResultContract. createIntent runs when a launcher is started, and parseResult runs on
 * the returned result. Neither class keeps state between the two calls.
 */
package com.norvavio.multiwindow.compose.contract;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import androidx.activity.result.contract.ActivityResultContract;

import com.android.email.R;
import com.velberia.mail.utils.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ComposeResultContracts {
    /**
     * Input is the most images the picker may return. Output is the list of picked image Uris,
     * which is empty when the pick is cancelled or the result Intent is null.
     */
    public static final class ChooseMultipleInline extends ActivityResultContract<Integer, List<Uri>> {

        private static final String MIUI_GALLERY_UTILS_KEY_PICK_RESULT_DATA = "pick-result-data";
        private static final String MIUI_GALLERY_UTILS_KEY_PICK_UPPER_BOUND = "pick-upper-bound";

        @Override
        public Intent createIntent(Context context, Integer input) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.putExtra(MIUI_GALLERY_UTILS_KEY_PICK_UPPER_BOUND, input);
            return intent;
        }

        @Override
        public List<Uri> parseResult(int resultCode, Intent intent) {
            if (intent != null && resultCode == Activity.RESULT_OK) {
                return getInlineUris(intent);
            }

            return Collections.emptyList();
        }

        /**
         * Prefers the multi-pick list stored under the result-data key. When that extra is absent,
         * it wraps the single getData Uri in a one-item list. When both are absent it returns null
         * rather than an empty list, and parseResult passes that null on unchanged.
         */
        public List<Uri> getInlineUris(Intent intent) {
            List<Uri> uris = intent.getParcelableArrayListExtra(MIUI_GALLERY_UTILS_KEY_PICK_RESULT_DATA);
            if (uris == null) {
                Uri uri = intent.getData();
                if (uri != null) {
                    uris = new ArrayList<>();
                    uris.add(uri);
                }
            }
            return uris;
        }
    }

    /**
     * The String input is not read. Output is the single chosen Uri, or null on cancel or on a
     * null result Intent.
     */
    public  static final class ChooseAttachment extends ActivityResultContract<String, Uri> {
        private static final String ATTACHMENT_SYSTEM_FILTER_PACKGE = "com.android.fileexplorer,com.miui.gallery";
        private static final String ATTACHMENT_WPS_FILTER_PACKGE = "cn.norvavio.moffice,com.velberia.moffice,jp.kingsoft.office,cn.norvavio.moffice_eng,cn.norvavio.moffice_i18n";

        @Override
        public Intent createIntent(Context context, String input) {
            Intent target = new Intent(Intent.ACTION_GET_CONTENT);
            target.setType("*/*");
            // Global builds get a plain GET_CONTENT Intent with the default category, with no
            // chooser and no filtering.
            if (Build.IS_GLOBAL_BUILD) {
                target.addCategory(Intent.CATEGORY_DEFAULT);
                return target;
            }
            // Collects each resolving activity whose package is not in either filter list. These
            // activities are then excluded from the chooser, so only activities from the listed
            // packages remain offered.
            List<ComponentName> unUnfolds = new ArrayList<>();
            List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(target, 0);
            for (ResolveInfo info : infos) {
                String packageName = info.activityInfo.packageName;
                // String.contains tests whether the package name occurs anywhere in the
                // comma-joined text of either list.
                if (ATTACHMENT_SYSTEM_FILTER_PACKGE.contains(packageName) || ATTACHMENT_WPS_FILTER_PACKGE.contains(packageName)) {
                    continue;
                }
                ComponentName componentName = new ComponentName(packageName, info.activityInfo.name);
                unUnfolds.add(componentName);
            }

            // The chooser wrapper is needed because EXTRA_EXCLUDE_COMPONENTS is read by the
            // chooser. The array is empty when every resolved activity belongs to a listed
            // package.
            Intent intent = Intent.createChooser(target, context.getText(R.string.select_attachment_type));
            intent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, unUnfolds.toArray(new Parcelable[0]));
            return intent;
        }

        @Override
        public Uri parseResult(int resultCode, Intent intent) {
            if (intent != null && resultCode == Activity.RESULT_OK) {
                return intent.getData();
            } else {
                return null;
            }
        }
    }
}
