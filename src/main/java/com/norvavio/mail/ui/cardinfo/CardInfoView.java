/*
 * Base card view that inflates a shared layout with a title, a content area and a footer, then
 * lets each subclass fill the content and the footer through two abstract hooks called from the
 * constructor. Callers then set the title and footer visibility, or reach the footer view
 * directly.
 */
package com.norvavio.mail.ui.cardinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.email.R;

public abstract class CardInfoView extends FrameLayout {

    private TextView title;
    private ViewGroup contentGroup;
    private ViewGroup footerGroup;
    /**
     * Initialized after super(context) and before the constructor body, so getContext() already
     * returns the context and the inflater is ready when the hooks run.
     */
    private LayoutInflater inflater = LayoutInflater.from(getContext());

    public CardInfoView(Context context) {
        super(context);

        View view = inflater.inflate(R.layout.cardinfo_layout, this);

        title = (TextView) view.findViewById(R.id.card_info_title);

        contentGroup = (ViewGroup) view.findViewById(R.id.card_info_content);
        // These hooks run before any subclass constructor body or field initializer, so subclasses
        // must assign their views inside the hooks and leave those fields without initializers, or
        // the bound views would be overwritten.
        inflateContent(contentGroup, inflater);

        footerGroup = (ViewGroup) view.findViewById(R.id.card_info_footer);
        inflateFooter(footerGroup, inflater);
    }

    public abstract void inflateContent(ViewGroup content, LayoutInflater inflater);

    public abstract void inflateFooter(ViewGroup footer, LayoutInflater inflater);

    public void setFooterVisibility(int vis) {
        footerGroup.setVisibility(vis);
    }

    public void setTitle(String titleInfo) {
        title.setText(titleInfo);
    }

    public View getFooterView() {
        return footerGroup;
    }
}
