/*
 * Binds the two_pane_activity layout, whose root is a DrawerLayout, to direct references for its
 * panes. inflate creates the tree and hands it to bind, which requires eight views found by id
 * plus the root itself. The conversation_pane view is wrapped in its own ConversationPagerBinding
 * rather than stored as a plain view. Any missing id makes bind throw instead of returning a
 * partial binding.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.velberia.mail.ui.ConversationListCopy;
import com.velberia.mail.ui.TwoPaneLayout;

public final class TwoPaneActivityBinding implements ViewBinding {
    public final FrameLayout contentPane;
    public final ConversationListCopy conversationListCopy;
    public final FrameLayout conversationListLeftPane;
    public final FrameLayout conversationListPane;
    /**
     * Built from the conversation_pane view by ConversationPagerBinding.bind, so this is a nested
     * binding over that subtree rather than the view itself.
     */
    public final ConversationPagerBinding conversationPane;
    /**
     * Has no id lookup of its own in bind, so no missing-view error can arise for this field.
     */
    public final DrawerLayout drawerContainer;
    public final FrameLayout foldersPaneEdge;
    public final FrameLayout miscellaneousPane;
    private final DrawerLayout rootView;
    /**
     * A TwoPaneLayout found under the id two_pane_activity inside the root; it is a child view,
     * not the root.
     */
    public final TwoPaneLayout twoPaneActivity;

    private TwoPaneActivityBinding(DrawerLayout rootView, FrameLayout contentPane, ConversationListCopy conversationListCopy, FrameLayout conversationListLeftPane, FrameLayout conversationListPane, ConversationPagerBinding conversationPane, DrawerLayout drawerContainer, FrameLayout foldersPaneEdge, FrameLayout miscellaneousPane, TwoPaneLayout twoPaneActivity) {
        this.rootView = rootView;
        this.contentPane = contentPane;
        this.conversationListCopy = conversationListCopy;
        this.conversationListLeftPane = conversationListLeftPane;
        this.conversationListPane = conversationListPane;
        this.conversationPane = conversationPane;
        this.drawerContainer = drawerContainer;
        this.foldersPaneEdge = foldersPaneEdge;
        this.miscellaneousPane = miscellaneousPane;
        this.twoPaneActivity = twoPaneActivity;
    }

    @Override
    public DrawerLayout getRoot() {
        return this.rootView;
    }

    public static TwoPaneActivityBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * Always inflated unattached. With attachToParent true the result is added to viewGroup, which
     * must then be non-null.
     */
    public static TwoPaneActivityBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View root = layoutInflater.inflate(R.layout.two_pane_activity, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    public static TwoPaneActivityBinding bind(View view) {
        // Lookups run in field order, and id is set before each so the thrown message names the
        // first missing id. Nothing after that id is searched.
        int id = R.id.content_pane;
        // content_pane is searched first, so a root that lacks every listed view reports
        // content_pane.
        FrameLayout contentPane = (FrameLayout) view.findViewById(R.id.content_pane);
        if (contentPane != null) {
            id = R.id.conversation_list_copy;
            ConversationListCopy conversationListCopy = (ConversationListCopy) view.findViewById(R.id.conversation_list_copy);
            if (conversationListCopy != null) {
                id = R.id.conversation_list_left_pane;
                FrameLayout conversationListLeftPane = (FrameLayout) view.findViewById(R.id.conversation_list_left_pane);
                if (conversationListLeftPane != null) {
                    id = R.id.conversation_list_pane;
                    FrameLayout conversationListPane = (FrameLayout) view.findViewById(R.id.conversation_list_pane);
                    if (conversationListPane != null) {
                        id = R.id.conversation_pane;
                        // Fetched as a plain View and passed on, so only the null check happens
                        // here; any check on its contents is left to
                        // ConversationPagerBinding.bind.
                        View conversationPaneView = view.findViewById(R.id.conversation_pane);
                        if (conversationPaneView != null) {
                            // Any exception thrown by the nested bind passes straight out of this
                            // method and bypasses the id-based message below.
                            ConversationPagerBinding conversationPane = ConversationPagerBinding.bind(conversationPaneView);
                            // The root is cast here, before folders_pane_edge and the two later
                            // lookups run, so a root that is not a DrawerLayout throws
                            // ClassCastException even if those views are missing; id is not
                            // changed because nothing is searched.
                            DrawerLayout drawerContainer = (DrawerLayout) view;
                            id = R.id.folders_pane_edge;
                            FrameLayout foldersPaneEdge = (FrameLayout) view.findViewById(R.id.folders_pane_edge);
                            if (foldersPaneEdge != null) {
                                id = R.id.miscellaneous_pane;
                                FrameLayout miscellaneousPane = (FrameLayout) view.findViewById(R.id.miscellaneous_pane);
                                if (miscellaneousPane != null) {
                                    id = R.id.two_pane_activity;
                                    TwoPaneLayout twoPaneActivity = (TwoPaneLayout) view.findViewById(R.id.two_pane_activity);
                                    if (twoPaneActivity != null) {
                                        // The root is passed twice, as the root and as
                                        // drawerContainer, so both fields hold the root view.
                                        return new TwoPaneActivityBinding(drawerContainer, contentPane, conversationListCopy, conversationListLeftPane, conversationListPane, conversationPane, drawerContainer, foldersPaneEdge, miscellaneousPane, twoPaneActivity);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // For example, if every view up to conversation_pane exists but folders_pane_edge is
        // absent, id holds R.id.folders_pane_edge and the message names it.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
