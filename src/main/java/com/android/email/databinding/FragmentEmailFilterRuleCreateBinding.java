/*
 * Binds the filter-rule creation layout, whose root is a ScrollView, to a holder with typed
 * references to the folder row, the rule list, the keyword and folder text views and related
 * containers. Both inflate overloads go through bind, which checks the required children one by
 * one in a fixed order. It then either builds the holder or throws, naming the first view it could
 * not find. The scrollView field and getRoot return the same object, because bind reuses the root
 * for both.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class FragmentEmailFilterRuleCreateBinding implements ViewBinding {
    @NonNull
    public final LinearLayout constraintLayout;
    @NonNull
    public final AppCompatImageView imgFolder;
    @NonNull
    public final RecyclerView listAddRule;
    @NonNull
    public final LinearLayout llAddConditionAndMailbox;
    @NonNull
    public final LinearLayout llChooseFolder;
    @NonNull
    public final TextView llEditDeleteRule;
    @NonNull
    public final ScrollView scrollView;
    @NonNull
    public final TextView tvAddFilterKeyWord;
    @NonNull
    public final TextView tvFolderName;
    private final ScrollView rootView;

    private FragmentEmailFilterRuleCreateBinding(ScrollView rootView, LinearLayout constraintLayout,
                                                AppCompatImageView imgFolder, RecyclerView listAddRule, LinearLayout llAddConditionAndMailbox,
                                                LinearLayout llChooseFolder, TextView llEditDeleteRule, ScrollView scrollView,
                                                TextView tvAddFilterKeyWord, TextView tvFolderName) {
        this.rootView = rootView;
        this.constraintLayout = constraintLayout;
        this.imgFolder = imgFolder;
        this.listAddRule = listAddRule;
        this.llAddConditionAndMailbox = llAddConditionAndMailbox;
        this.llChooseFolder = llChooseFolder;
        this.llEditDeleteRule = llEditDeleteRule;
        this.scrollView = scrollView;
        this.tvAddFilterKeyWord = tvAddFilterKeyWord;
        this.tvFolderName = tvFolderName;
    }

    @NonNull
    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentEmailFilterRuleCreateBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static FragmentEmailFilterRuleCreateBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean viewFlag) {
        // Inflating against the parent without attaching lets the root pick up the parent's layout
        // parameters. The later addView does the attaching, and only when viewFlag is true.
        View rootView = layoutInflater.inflate(R.layout.fragment_email_filter_rule_create, viewGroup, false);
        if (viewFlag) {
            viewGroup.addView(rootView);
        }
        return bind(rootView);
    }

    @NonNull
    public static FragmentEmailFilterRuleCreateBinding bind(@NonNull View rootView) {
        // id always holds the resource id of the view being looked up at that moment. When a
        // lookup returns null, the nested ifs fall through with id still naming that view. For
        // example, if list_add_rule is absent, id equals R.id.list_add_rule and the message names
        // that entry, not constraintLayout or any view after it.
        int id = R.id.constraintLayout;
        LinearLayout constraintLayout = rootView.findViewById(R.id.constraintLayout);
        if (constraintLayout != null) {
            id = R.id.img_folder;
            AppCompatImageView imgFolder = rootView.findViewById(R.id.img_folder);
            if (imgFolder != null) {
                id = R.id.list_add_rule;
                RecyclerView listAddRule = rootView.findViewById(R.id.list_add_rule);
                if (listAddRule != null) {
                    id = R.id.ll_add_condition_and_mailbox;
                    LinearLayout llAddConditionAndMailbox = rootView.findViewById(R.id.ll_add_condition_and_mailbox);
                    if (llAddConditionAndMailbox != null) {
                        id = R.id.ll_choose_folder;
                        LinearLayout llChooseFolder = rootView.findViewById(R.id.ll_choose_folder);
                        if (llChooseFolder != null) {
                            id = R.id.ll_edit_delete_rule;
                            TextView llEditDeleteRule = rootView.findViewById(R.id.ll_edit_delete_rule);
                            if (llEditDeleteRule != null) {
                                // The root view itself is the scroll view
                                ScrollView scrollView = (ScrollView) rootView;
                                // No id is recorded for the root cast above because it is not a
                                // lookup. A root that is not a ScrollView fails with
                                // ClassCastException instead of the missing-view message.
                                id = R.id.tv_add_filter_key_word;
                                TextView tvAddFilterKeyWord = rootView.findViewById(R.id.tv_add_filter_key_word);
                                if (tvAddFilterKeyWord != null) {
                                    id = R.id.tv_folder_name;
                                    TextView tvFolderName = rootView.findViewById(R.id.tv_folder_name);
                                    if (tvFolderName != null) {
                                        // The root is passed twice here, once as rootView and once
                                        // as the public scrollView field.
                                        return new FragmentEmailFilterRuleCreateBinding(scrollView, constraintLayout,
                                                imgFolder, listAddRule, llAddConditionAndMailbox, llChooseFolder,
                                                llEditDeleteRule, scrollView, tvAddFilterKeyWord, tvFolderName);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // This line runs only when some lookup returned null. getResourceName turns the recorded
        // id into its full resource name, and the failure is raised as a NullPointerException
        // instead of returning a partly filled holder.
        String id2 = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(id2));
    }
}
