/*
 * Base for drawer footer rows that show an icon and a label taken from resource ids the subclass
 * supplies. getView inflates drawer_footer_item on every call and sets the text, color and icon.
 * onClick, which is final, sends every tap to the subclass's onItemClick.
 */
package com.android.email.drawer;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.providers.Account;
import com.android.email.ui.ControllableActivity;
import com.android.email.ui.FolderListFragment;

public abstract class FooterItem extends DrawerItem implements View.OnClickListener{

    private final int iconRes;
    private final int textRes;
    private final int textColor;
    private final FolderListFragment.DrawerStateListener listener;

    FooterItem(ControllableActivity activity, Account account,
            FolderListFragment.DrawerStateListener listener, int iconRes, int textRes) {
        super(activity, null, 0, account);
        this.listener = listener;
        this.iconRes = iconRes;
        this.textRes = textRes;
        this.textColor = R.color.common_text_color_primary;
    }

    private int getIconRes() {
        return iconRes;
    }

    private int getTextRes() {
        return textRes;
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        // A new view is inflated on every call; convertView is not reused.
        final ViewGroup bindView = (ViewGroup) inflater
                .inflate(R.layout.drawer_footer_item, parent, false);
        final TextView textView = bindView.findViewById(R.id.tv_footer);

        textView.setText(getTextRes());
        // A textColor of 0 means the color comes from the theme's couiColorPrimary attribute,
        // resolved to a resource id. If the context or the theme is null, the text keeps the color
        // set in the layout.
        if (textColor == 0) {
            // no explicit color: use the theme's primary color
            TypedValue typedValue = new TypedValue();
            final Context c = activity.getActivityContext();
            if (c != null) {
                final Resources.Theme theme = c.getTheme();
                if (theme != null) {
                    theme.resolveAttribute(com.oplus.sauaar.R.attr.couiColorPrimary,
                            typedValue, true);
                    textView.setTextColor(c.getColor(typedValue.resourceId));
                }
            }
        } else {
            // Otherwise the stored color resource is read through the view's own resources.
            textView.setTextColor(textView.getResources().getColor(textColor));
        }

        final ImageView imageView = bindView.findViewById(R.id.iv_footer);
        imageView.setImageResource(getIconRes());

        return bindView;
    }

    @Override
    public final void onClick(View v) {
        // Subclasses put their action in onItemClick, since this method cannot be overridden.
        onItemClick();
    }

    public abstract void onItemClick();
}
