/*
 * Configures a titled reminder choice dialog around the supplied adapter; adapter and fragment
 * must both be set before configure runs, or reading them throws.
 */
package com.android.email.compose.event

import android.content.DialogInterface
import com.android.email.R
import com.android.email.utils.helper.IDialogBuilderCallback
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.garberex.appcompat.dialog.adapter.ChoiceListAdapter

class ReminderDialogCallback : IDialogBuilderCallback {

    lateinit var adapter: ChoiceListAdapter
    lateinit var fragment: ComposeEventFragment

    override fun configure(builder: COUIAlertDialogBuilder) {
        builder.setTitle(fragment.getString(R.string.reminder))
            .setAdapter(adapter) { dialog, which -> onReminderSelected(fragment, dialog, which) }
    }

    /**
     * Row which indexes EventUtils.getReminderValues(), so the adapter's rows must follow that
     * order.
     */
    private fun onReminderSelected(fragment: ComposeEventFragment, dialog: DialogInterface, which: Int) {
        fragment.viewModel.reminderLiveData.value = EventUtils.getReminderValues()[which]
        dialog.dismiss()
    }
}
