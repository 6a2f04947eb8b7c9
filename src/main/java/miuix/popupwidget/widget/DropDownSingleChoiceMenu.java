/*
 * Shows a list of items as a single-choice dropdown attached to an anchor view through
 * DropDownPopupWindow. show builds the popup, its list adapter and its click handling only when
 * none exists and both items and anchor are set, then shows it. Picking a row stores its index,
 * tells the OnMenuListener and dismisses. The popup callback's onDismiss drops the popup, so the
 * next show rebuilds it from the current items, index and anchor. Accessibility services see the
 * anchor as a Spinner and each checked-text row as a RadioButton.
 */
package miuix.popupwidget.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.core.content.ContextCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import popupres.R;

import java.util.Arrays;
import java.util.List;

import miuix.androidbasewidget.widget.CheckedTextView;

public class DropDownSingleChoiceMenu implements DropDownPopupWindow.Controller {
    private Context context;
    private View anchorView;
    private List items;
    private OnMenuListener menuListener;
    /**
     * Row checked when the popup is built, and updated on each pick; changing it while a popup
     * exists does not affect that popup.
     */
    private int selectedIndex;
    private DropDownPopupWindow popup;

    public DropDownSingleChoiceMenu(Context context) {
        this.context = context;
    }

    public void dismissPopup() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    /**
     * Also replaces the anchor's accessibility delegate so the anchor is reported as a Spinner.
     */
    public void setAnchorView(View anchor) {
        this.anchorView = anchor;
        applySpinnerAccessibility(anchor);
    }

    public void setItems(List items) {
        this.items = items;
    }

    public void setItemsFromArray(String[] items) {
        // Arrays.asList gives a fixed-size list backed by the given array.
        this.items = Arrays.asList(items);
    }

    public void setMenuListener(OnMenuListener listener) {
        this.menuListener = listener;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public void show() {
        // Without items or an anchor, show does nothing.
        if (items != null && anchorView != null) {
            // An existing popup is reused as built; new items, index or anchor apply only after it
            // is dismissed and cleared.
            if (popup == null) {
                popup = new DropDownPopupWindow(context, null, 0);
                popup.setDropDownCallback(new DropDownPopupWindow.DropDownCallback() {
                    @Override
                    public void onShow() {
                        if (menuListener != null) {
                            menuListener.onMenuShown();
                        }
                    }

                    @Override
                    public void onDismiss() {
                        // Clearing the field is what makes the next show build a fresh popup.
                        clearPopup();
                    }
                });
                popup.setController(this);
                ListView listView = new DropDownPopupWindow.ListController(popup).getListView();
                // ArrayAdapter fills each row from the item's toString using the single-choice row
                // layout.
                ArrayAdapter adapter = new ArrayAdapter(context, R.layout.miuix_appcompat_select_dropdown_popup_singlechoice, items) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View itemView = super.getView(position, convertView, parent);
                        // The padded view is the same view super.getView returned.
                        View contentView = applyItemPadding(getContext(), getCount(), position, itemView);
                        contentView.setForeground(ContextCompat.getDrawable(getContext(), R.drawable.miuix_popup_window_list_item_fg));
                        // Rows that are not clickable get a hover listener so they still show
                        // hover state.
                        if (!contentView.isClickable()) {
                            contentView.setOnHoverListener((v, event) -> onItemHover(v, event));
                        }
                        if (contentView instanceof CheckedTextView) {
                            setupCheckedAccessibility((CheckedTextView) contentView);
                        }
                        return contentView;
                    }

                    /**
                     * Sets the vertical padding of an item by its position in the list.
                     *
                     * @param context The application environment
                     * @param count the total quantity
                     * @param position position
                     * @param contentView view of item
                     * @return view of item
                     */
                    private View applyItemPadding(Context context, int count, int position, View contentView) {
                        int left;
                        int top;
                        int right;
                        int bottom;
                        ViewGroup.LayoutParams contentParam = contentView.getLayoutParams();
                        left = contentView.getPaddingStart();
                        top = contentView.getPaddingTop();
                        right = contentView.getPaddingEnd();
                        bottom = contentView.getPaddingBottom();
                        // Example with three items: the first gets a large top and small bottom,
                        // the middle small on both, and the last a small top and large bottom; a
                        // single item gets small on both. Start and end padding are kept.
                        if (count == 1) {
                            top = context.getResources().getDimensionPixelSize(R.dimen.miuix_appcompat_drop_down_menu_padding_small);
                            bottom = context.getResources().getDimensionPixelSize(R.dimen.miuix_appcompat_drop_down_menu_padding_small);
                        } else if (position == 0) {
                            top = context.getResources().getDimensionPixelSize(R.dimen.miuix_appcompat_drop_down_menu_padding_large);
                            bottom = context.getResources().getDimensionPixelSize(R.dimen.miuix_appcompat_drop_down_menu_padding_small);
                        } else if (position == count - 1) {
                            top = context.getResources().getDimensionPixelSize(R.dimen.miuix_appcompat_drop_down_menu_padding_small);
                            bottom = context.getResources().getDimensionPixelSize(R.dimen.miuix_appcompat_drop_down_menu_padding_large);
                        } else {
                            top = context.getResources().getDimensionPixelSize(R.dimen.miuix_appcompat_drop_down_menu_padding_small);
                            bottom = context.getResources().getDimensionPixelSize(R.dimen.miuix_appcompat_drop_down_menu_padding_small);
                        }

                        contentView.setPaddingRelative(left, top, right, bottom);
                        return contentView;
                    }

                    // Returns false, so the hover event still reaches the view's own handling.
                    private static boolean onItemHover(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_HOVER_ENTER:
                                v.setHovered(true);
                                break;
                            case MotionEvent.ACTION_HOVER_EXIT:
                                v.setHovered(false);
                                break;

                        }
                        return false;
                    }
                    // The row is reported as a RadioButton, and the click action is offered only
                    // while it is unchecked; isChecked is read each time node info is built, so
                    // this follows later checks.
                    private void setupCheckedAccessibility(CheckedTextView itemView) {
                        ViewCompat.setAccessibilityDelegate(itemView, new AccessibilityDelegateCompat() {
                            @Override
                            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                                super.onInitializeAccessibilityNodeInfo(host, info);
                                info.setClassName(RadioButton.class.getName());
                                if (!itemView.isChecked()) {
                                    info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                                } else {
                                    info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                                }

                            }
                        });
                    }
                };
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView parent, View view, int position, long id) {
                        // Stored before the listener is notified, so the listener and any later
                        // rebuild see the new index.
                        selectedIndex = position;
                        if (menuListener != null) {
                            menuListener.onItemSelected(DropDownSingleChoiceMenu.this, position);
                        }

                        dismissPopup();
                    }
                });
                // Single-choice mode makes setItemChecked mark exactly one row.
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                // Checked once at build time; in single-choice mode the list moves the check
                // itself when a row is clicked.
                listView.setItemChecked(this.selectedIndex, true);
                // The anchor is bound at build time; a later setAnchorView does not move an
                // existing popup.
                popup.setAnchor(anchorView);
            }
            popup.show();
        }
    }

    private void clearPopup() {
        popup = null;
    }

    @Override
    public void onDismiss() {

        if (menuListener != null) {
            menuListener.onDismiss();
        }
    }

    /**
     * Both the accessibility event and the node info get the Spinner class name, so the anchor is
     * announced as a spinner.
     */
    private void applySpinnerAccessibility(View anchor) {
        anchor.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
                super.onInitializeAccessibilityEvent(host, event);
                event.setClassName(Spinner.class.getName());
            }

            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName(Spinner.class.getName());
            }
        });
    }

    /**
     * onItemSelected fires before the popup is dismissed; onMenuShown comes from the popup's show
     * callback and onDismiss from the controller callback.
     */
    public interface OnMenuListener {
        void onItemSelected(DropDownSingleChoiceMenu menu, int position);

        void onMenuShown();

        void onDismiss();
    }
}
