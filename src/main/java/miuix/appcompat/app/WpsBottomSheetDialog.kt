/*
 * Provides a bottom-sheet modal tied to an Activity, together with a fluent builder that collects
 * its options. Each builder setter stores one value and returns the same builder for chaining, so
 * no dialog exists until build() runs. build() creates the dialog with the chosen cancelability
 * and applies the content first. It then sets the drag handle and dismiss listener, then the sheet
 * behavior, and returns the dialog.
 */
package miuix.appcompat.app

import android.app.Activity
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import miuix.bottomsheet.BottomSheetModal

class WpsBottomSheetDialog : BottomSheetModal {

    constructor(context: Activity) : super(context)

    constructor(context: Activity, cancelable: Boolean) : super(context, cancelable)

    class Builder constructor(private val context: Activity) {
        // Stays 0 unless setLayoutRes is called, and build() reads it only when contentView is
        // null.
        private var layoutRes = 0

        private var dragHandleViewEnable = false
        private var cancelable = true
        private var skipHalfExpanded = false
        // Stays null unless setDismissListener is called; build() passes it on either way.
        private var dismissListener: BottomSheetModal.OnDismissListener? = null
        private var contentView: View? = null

        fun setContentView(contentView: View): Builder {
            this.contentView = contentView
            return this
        }

        // build() applies this flag through the behavior's setSkipCollapsed call.
        fun skipHalfExpanded(skipHalfExpanded: Boolean): Builder {
            this.skipHalfExpanded = skipHalfExpanded
            return this
        }


        fun setLayoutRes(layoutRes: Int): Builder {
            this.layoutRes = layoutRes
            return this
        }

        fun cancelable(cancelable: Boolean): Builder {
            this.cancelable = cancelable
            return this
        }

        fun dragHandleViewEnable(dragHandleViewEnable: Boolean): Builder {
            this.dragHandleViewEnable = dragHandleViewEnable
            return this
        }

        fun setDismissListener(dismissListener: BottomSheetModal.OnDismissListener): Builder {
            this.dismissListener = dismissListener
            return this
        }

        fun build(): WpsBottomSheetDialog {
            val dialog = WpsBottomSheetDialog(context, cancelable)
            // A set view takes precedence, so calling both setters uses the view and ignores
            // layoutRes.
            if (contentView != null){
                dialog.setContentView(contentView!!)
            }else {
                dialog.setContentView(layoutRes)
            }
            dialog.setDragHandleViewEnabled(dragHandleViewEnable)
            dialog.setOnDismissListener(dismissListener)
            // Configure the sheet behavior: expanded state, half-expanded skipping and two enabled flags
            dialog.behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
            dialog.behavior.setSkipCollapsed(skipHalfExpanded)
            dialog.behavior.setHideable(true)
            dialog.behavior.setDraggable(true)
            return dialog
        }

    }
}
