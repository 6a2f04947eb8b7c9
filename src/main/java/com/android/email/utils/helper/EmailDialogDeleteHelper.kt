/*
 * Builds the confirmation dialog shown before deleting emails, and resizes views according to the
 * window size class. The dialog texts depend on three inputs: whether everything is selected, how
 * many items are selected, and the isDrt flag. The dialog is then shown through
 * DialogHelper.showDialogWithStyleAndNegativeButton in the compact bottom style, so it also gets
 * the default cancel_action negative button. updateDialogWidth and updateLeftMargin each map
 * WindowState.sizeClass of the current window width to a dimension resource. They then reassign
 * the layout params so the view picks up the change.
 */
package com.android.email.utils.helper

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import com.android.email.R
import com.android.email.utils.LogUtils
import com.android.email.utils.ResourcesUtils
import com.android.email.utils.ScreenUtils
import com.android.email.utils.WindowState
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder

object EmailDialogDeleteHelper {
    private const val TAG = "EmailDialogDeleteHelper"

    fun createDeleteEmailDialog(
        context: Context?, isDrt: Boolean, isAllSelected: Boolean, selectSize: Int,
        listener: DialogInterface.OnClickListener?
    ):AlertDialog? {
        // Returns null without showing anything when there is no context or nothing is selected.
        if (context == null) {
            LogUtils.debug(TAG, "context is  null")
            return null
        }
        if (selectSize == 0) {
            LogUtils.debug(TAG, "selectSize is  null")
            return null
        }

        // This text becomes the neutral button's label, not the dialog title.
        val title: String = if (isAllSelected) {
            ResourcesUtils.getString(R.string.all_delete)
        } else {
            ResourcesUtils.getString(R.string.login_input_dropdown_delete_doalog_btn_delete_text)
        }

        // This text is used as the dialog title. When everything is selected the count is ignored.
        // Otherwise a count above 1 picks the plural, with the count as both quantity and format
        // argument (3 items gives the "3" form), and any other count gives the single-email text.
        val messageContent: String =
            if (isAllSelected) ResourcesUtils.getString(R.string.confirm_delete_all_email)
            else {
                if (selectSize > 1)
                    ResourcesUtils.getQuantityStringWithArgs(
                        R.plurals.confirm_delete_email_num_plural, selectSize, selectSize
                    )
                else ResourcesUtils.getString(R.string.confirm_delete_one_email)
            }

        // isDrt selects a separate family of tip texts, split the same three ways as the title.
        val messageTips: String = if (isDrt) {
            if (isAllSelected) ResourcesUtils.getString(R.string.confirm_delete_drt_all_email_tips)
            else {
                if (selectSize > 1)
                    ResourcesUtils.getQuantityStringWithArgs(
                        R.plurals.confirm_delete_drt_num_email_tips_plural, selectSize, selectSize
                    )
                else ResourcesUtils.getString(R.string.confirm_delete_drt_one_email_tips)
            }
        } else {
            if (isAllSelected) ResourcesUtils.getString(R.string.confirm_delete_all_email_tips)
            else {
                if (selectSize > 1) ResourcesUtils.getQuantityStringWithArgs(
                    R.plurals.confirm_delete_email_num_tips_plural, selectSize, selectSize
                )
                else ResourcesUtils.getString(R.string.confirm_delete_one_email_tips)
            }
        }

        // The listener is attached to the neutral button, which is labelled with title. The
        // negative button uses DialogHelper's default cancel resource.
        return DialogHelper.showDialogWithStyleAndNegativeButton(
            context, object : IDialogBuilderCallback {
                override fun configure(builder: COUIAlertDialogBuilder) {
                    builder.setTitle(messageContent)
                        .setMessage(messageTips).setNeutralButton(title, listener)
                }
            }, R.style.COUIAlertDialog_Compact_BottomAssignment
        )

    }

    fun updateDialogWidth(view: View, layoutParams: ViewGroup.LayoutParams) {
        // Size class 0 gets large_window_dialog_width and every other class gets
        // min_primary_pane_width. The params object is changed in place and then set back on the
        // view.
        val isMin = WindowState.sizeClass(ScreenUtils.getWindowWidth()) == 0
        WindowState.sizeClass(ScreenUtils.getWindowWidth())
        if (isMin) {
            layoutParams.width =
                ResourcesUtils.getDimensionPixelOffset(R.dimen.large_window_dialog_width)
        } else {
            layoutParams.width =
                ResourcesUtils.getDimensionPixelOffset(R.dimen.min_primary_pane_width)
        }
        view.layoutParams = layoutParams
    }

    fun updateLeftMargin(view: View, layoutParams: ViewGroup.LayoutParams) {
        // The size class is read once per comparison. Values other than 0, 1 and 2 fall back to
        // the same margin as class 0.
        val isMin = (WindowState.sizeClass(ScreenUtils.getWindowWidth()) == 0)
        val isMed = (WindowState.sizeClass(ScreenUtils.getWindowWidth()) == 1)
        val isMax = (WindowState.sizeClass(ScreenUtils.getWindowWidth()) == 2)

        // The ConstraintLayout and LinearLayout params types are separate classes, so at most one
        // of these two blocks runs. Params of any other type are left unchanged and not
        // reassigned.
        if (layoutParams is ConstraintLayout.LayoutParams) {
            if (isMin) {
                layoutParams.leftMargin =
                    ResourcesUtils.getDimensionPixelOffset(R.dimen.single_folder_list_item_padding)
            } else if (isMed) {
                layoutParams.leftMargin =
                    ResourcesUtils.getDimensionPixelOffset(R.dimen.conv_view_attachment_bottom_item_padding_top)
            } else if (isMax) {
                layoutParams.leftMargin =
                    ResourcesUtils.getDimensionPixelOffset(R.dimen.conv_view_message_head_padding_start)
            } else {
                layoutParams.leftMargin =
                    ResourcesUtils.getDimensionPixelOffset(R.dimen.single_folder_list_item_padding)
            }
            view.layoutParams = layoutParams
        }
        if (layoutParams is LinearLayout.LayoutParams) {
            if (isMin) {
                layoutParams.leftMargin =
                    ResourcesUtils.getDimensionPixelOffset(R.dimen.single_folder_list_item_padding)
            } else if (isMed) {
                layoutParams.leftMargin =
                    ResourcesUtils.getDimensionPixelOffset(R.dimen.conv_view_attachment_bottom_item_padding_top)
            } else if (isMax) {
                layoutParams.leftMargin =
                    ResourcesUtils.getDimensionPixelOffset(R.dimen.conv_view_message_head_padding_start)
            } else {
                layoutParams.leftMargin =
                    ResourcesUtils.getDimensionPixelOffset(R.dimen.single_folder_list_item_padding)
            }
            view.layoutParams = layoutParams
        }

    }

}
