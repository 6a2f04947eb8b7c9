/*
 * Groups three DialogFragments used in the upgrade flow. The first is a non-cancelable spinner
 * shown while a version check runs. The second presents a found update with its version, size and
 * release notes, plus a "don't remind" checkbox and a download button. The third confirms
 * installing a finished download. The offer and install dialogs receive an UpgradeController from
 * their factory methods; when re-created through the empty constructor, they build a new
 * controller from the activity, and the offer dialog reloads the stored UpgradeInfo from it.
 */
package com.velberia.email.upgrade;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.email.R;

public class DialogFragmentFactory {

    /**
     * The offer and controller are plain fields rather than arguments, so they are lost on
     * re-creation and rebuilt in onCreate.
     */
    public static class CheckResultDialogFragment extends DialogFragment {
        static final String TAG = "CheckResultDialogFragment";
        UpgradeController.UpgradeInfo minfo;
        UpgradeController mUpgrade;

        /**
         * The system uses this no-argument constructor to re-create the fragment; it leaves both
         * fields null.
         */
        public CheckResultDialogFragment() {
        }

        public CheckResultDialogFragment(UpgradeController.UpgradeInfo info, UpgradeController upgrade) {
            minfo = info;
            mUpgrade = upgrade;
        }

        public static CheckResultDialogFragment newInstance(UpgradeController.UpgradeInfo info,
                UpgradeController upgrade) {
            return new CheckResultDialogFragment(info, upgrade);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A null controller means the fragment was re-created. onCreateDialog reads minfo, so
            // stored upgrade info has to exist at that point.
            if (mUpgrade == null) {
                // Re-created by the system (rotation, process restore): the check stored the offer
                // before this dialog was first shown.
                mUpgrade = new UpgradeController(getActivity());
                minfo = mUpgrade.getStoredUpgradeInfo();
            }
            // STYLE_NO_FRAME with theme 0 keeps the default theme for that style.
            setStyle(DialogFragment.STYLE_NO_FRAME, 0);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Context context = getActivity();

            View v = LayoutInflater.from(context).inflate(R.layout.find_new_version, null);// 得到加载view
            TextView releaseView = (TextView) v.findViewById(R.id.now_version);// 版本信息
            StringBuilder sb = new StringBuilder();
            // Lines in order: current version; new version with its size in MB; the feature
            // heading; the release note; then three download notes.
            sb.append(context.getString(R.string.now_version)).append(mUpgrade.getCurrentVersion())
                    .append("\n").append(context.getString(R.string.new_version))
                    .append(minfo.versionName)
                    .append(" (" + context.getString(R.string.file_size) + " "
                            + minfo.getSizeUseMB() + "MB)").append("\n")
                    .append(context.getString(R.string.new_feature_desc)).append("\n")
                    .append(minfo.releaseNote).append("\n")
                    .append(context.getString(R.string.new_down_desc1)).append("\n")
                    .append(context.getString(R.string.new_down_desc2)).append("\n")
                    .append(context.getString(R.string.new_down_desc3)).append("\n");
            releaseView.setText(sb.toString());
            // 不再提示选择框
            final CheckBox checkbox = (CheckBox) v.findViewById(R.id.CheckBox);
            final boolean isNotify = mUpgrade.isNotify();
            // The box shows the inverse of the notify setting, so checked means "don't remind
            // again".
            checkbox.setChecked(!isNotify);

            RelativeLayout rlCheckBox = (RelativeLayout) v.findViewById(R.id.rlCheckBox);
            // Tapping anywhere on the row flips the box and writes the opposite setting to the
            // controller at once. The choice is therefore kept even if the dialog is then
            // dismissed without downloading.
            rlCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkbox.isChecked()) {
                        checkbox.setChecked(false);
                        mUpgrade.setNotify(true);
                    } else {
                        checkbox.setChecked(true);
                        mUpgrade.setNotify(false);
                    }
                }
            });

            return new AlertDialog.Builder(context)
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .setTitle(R.string.upgrade_title)
                    .setView(v)
                    .setPositiveButton(R.string.download_now,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Hands the parsed minfo.url to the controller; the negative
                                    // button has no listener and only dismisses.
                                    mUpgrade.startDowndLoad(Uri.parse(minfo.url));
                                }
                            })
                    .setNegativeButton(context.getString(R.string.donot_download), null).create();
        }
    }

    public static class CheckVersionDialogFragment extends DialogFragment {
        public static final String TAG = "DialogFragmentFactory.CheckVersionDialog";

        public CheckVersionDialogFragment() {
        }

        public static CheckVersionDialogFragment newInstance() {
            return new CheckVersionDialogFragment();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Context context = getActivity();
            ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(context.getString(R.string.checking_message));
            // With cancel disabled, back presses do nothing, and the spinner stays until code
            // dismisses the fragment.
            progressDialog.setCancelable(false);
            return progressDialog;
        }
    }

    public static class InstallAlertDialogFragment extends DialogFragment {
        public static final String TAG = "DialogFragmentFactory.InstallAlertDialogFragment";
        UpgradeController mUpgrade;

        public InstallAlertDialogFragment() {
        }

        public InstallAlertDialogFragment(UpgradeController upgrade) {
            mUpgrade = upgrade;
        }

        public static InstallAlertDialogFragment newInstance(UpgradeController upgrade) {
            return new InstallAlertDialogFragment(upgrade);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Context context = getActivity();
            // Same re-creation check as the offer dialog, but installing needs no stored offer,
            // only a fresh controller.
            if (mUpgrade == null) {
                // Re-created by the system: installing needs only the stored download.
                mUpgrade = new UpgradeController(getActivity());
            }
            return new AlertDialog.Builder(context)
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .setTitle(R.string.upgrade_title)
                    .setMessage(R.string.download_complete_message)
                    .setPositiveButton(R.string.upgrade_now, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The install step itself is left entirely to the controller.
                            mUpgrade.installNow();
                        }
                    })
                    .setNegativeButton(context.getString(R.string.donot_upgrade), null).create();
        }
    }

}
