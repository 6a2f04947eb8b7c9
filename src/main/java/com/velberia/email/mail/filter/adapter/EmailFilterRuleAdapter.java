/*
 * Binds a list of FilterCondition objects to editable rows, each with a condition-type title and a
 * keyword EditText. Edits write back into the same objects the caller passed to setConditions:
 * typing sets the content and the drop-down menu sets the type. Each text change is reported to
 * the EditTextInputCheck. The view model's curEditItem holds the 1-based position of the focused
 * row; it is written when a row gains focus and read during bind to restore focus once after each
 * setConditions. Removing a row is left to the item click listener, and the view model, checker
 * and listener must be set before rows bind.
 */
package com.velberia.email.mail.filter.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.email.R;
import com.android.emailcommon.provider.FilterCondition;
import com.velberia.email.mail.filter.EmailFilterRuleCreateFragment;
import com.velberia.email.mail.filter.viewmodel.EmailFilterRuleCreateViewModel;
import com.norvavio.multiwindow.utils.KeyboardUtil;

import java.util.List;

import miuix.popupwidget.widget.DropDownSingleChoiceMenu;

public class EmailFilterRuleAdapter extends RecyclerView.Adapter<EmailFilterRuleAdapter.ViewHolder> {
    /**
     * Shared with the caller rather than copied; getConditions returns this same list with any
     * edits applied.
     */
    private List<FilterCondition> mConditions;
    private Context mContext;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private EmailFilterRuleCreateFragment.EditTextInputCheck mEditTextChecker;
    private String[] mTitleArray;
    /**
     * One-shot flag: setConditions sets it and the first bind that restores focus clears it, so
     * later rebinds such as scrolling do not move focus again.
     */
    private boolean mNeedFocus = true;
    private EmailFilterRuleCreateViewModel mEmailFilterRuleCreateViewModel;

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.mOnItemClickListener = itemClickListener;
    }

    public void setmEditTextChecker(EmailFilterRuleCreateFragment.EditTextInputCheck mEditTextChecker) {
        this.mEditTextChecker = mEditTextChecker;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The context and the title array are captured lazily from the first parent and reused for
        // every later holder and for the popup menu.
        if(mContext == null) {
            mContext = parent.getContext();
            mTitleArray = mContext.getResources().getStringArray(R.array.email_filter_item);
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.email_filter_rule_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Reads the row through the holder's absolute adapter position instead of the position
        // argument.
        FilterCondition filterCondition = mConditions.get(holder.getAbsoluteAdapterPosition());

        // Each EditText keeps its current watcher in its tag. Removing that watcher before setText
        // stops a recycled view from writing this row's text into the previously bound condition
        // and from firing onInputChanged during bind.
        if (holder.mEvKeyWord.getTag() != null && holder.mEvKeyWord.getTag() instanceof TextWatcher) {
            holder.mEvKeyWord.removeTextChangedListener((TextWatcher) holder.mEvKeyWord.getTag());
        }

        // Empty or null content shows a blank field; otherwise the cursor is placed at the end of
        // the text.
        if(TextUtils.isEmpty(filterCondition.getContent())){
            holder.mEvKeyWord.setText("");
        }else {
            holder.mEvKeyWord.setText(filterCondition.getContent());
            holder.mEvKeyWord.setSelection(filterCondition.getContent().length());
        }
        // curEditItem is 1-based: if it is 2, the row at position 1 requests focus, and only while
        // the one-shot flag is still set.
        if(holder.getAbsoluteAdapterPosition() == mEmailFilterRuleCreateViewModel.curEditItem - 1 && mNeedFocus){
            holder.mEvKeyWord.requestFocus();
            mNeedFocus = false;
        }

        // The condition type is used directly as an index into the title array, so it must lie
        // within that array's range.
        holder.mTvConditionTitle.setText(mTitleArray[filterCondition.getType()]);

        // Tapping the title hides the soft keyboard first, then opens the type menu anchored on
        // the title layout.
        holder.mRuleTitleLayout.setOnClickListener(view -> {
            KeyboardUtil.hideSoftInput(view);
            showPopupMenu(view, filterCondition);
        });

        holder.mEvKeyWord.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    // Stores the 1-based position, so focusing the row at position 0 stores 1;
                    // this is the value read back when rows are rebound.
                    mEmailFilterRuleCreateViewModel.curEditItem = holder.getAbsoluteAdapterPosition() + 1;
                }
            }
        });

        TextWatcher textWatcher =new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Writes the text into the condition captured at bind time, then asks the checker
                // to re-evaluate the input.
                filterCondition.setContent(s.toString());
                mEditTextChecker.onInputChanged();
            }
        };

        holder.mEvKeyWord.addTextChangedListener(textWatcher);
        // Saved in the tag so the next bind of this holder can remove it.
        holder.mEvKeyWord.setTag(textWatcher);

        // With a single condition the clear icon is hidden, so the last condition cannot be
        // removed through it. Otherwise a tap reports the holder's current position, with the
        // clear icon as the view.
        if(mConditions.size() == 1){
            holder.mImgClearTips.setVisibility(View.INVISIBLE);
        }else {
            holder.mImgClearTips.setVisibility(View.VISIBLE);
            holder.mImgClearTips.setOnClickListener(view -> mOnItemClickListener.onItemClick(null, holder.mImgClearTips, holder.getAbsoluteAdapterPosition(), -1));
        }
    }

    /**
     * Finds the title TextView inside the tapped layout and derives the initially selected menu
     * index by matching its text. A selection updates that TextView and the condition's type in
     * place, without notifying the adapter or the checker.
     */
    private void showPopupMenu(View content, FilterCondition filterCondition) {
        TextView textView = content.findViewById(R.id.tv_filter_rule_condition_title);
        String currentConditionTitle = textView.getText().toString();
        int initPosition = getCurrentMenuPosition(currentConditionTitle);

        DropDownSingleChoiceMenu menu = new DropDownSingleChoiceMenu(mContext);
        menu.setAnchorView(content);
        menu.setItemsFromArray(mTitleArray);
        menu.setSelectedIndex(initPosition);
        menu.setMenuListener(new DropDownSingleChoiceMenu.OnMenuListener() {
            @Override
            public void onMenuShown() {

            }

            @Override
            public void onItemSelected(DropDownSingleChoiceMenu menu, int position) {
                String toSetTitle = mTitleArray[position];
                textView.setText(toSetTitle);


                filterCondition.setType(position);
            }

            @Override
            public void onDismiss() {

            }
        });
        menu.show();

    }

    /**
     * Looks up the title in the same string array and returns its index, falling back to 0 when
     * the title is empty or no entry matches; a title equal to the third entry gives 2.
     */
    private int getCurrentMenuPosition(String title){
        String[] allConditions = mContext.getResources().getStringArray(R.array.email_filter_item);
        int result = 0;
        for(int index = 0; index < allConditions.length ; index ++){
            if(!TextUtils.isEmpty(title) && title.equals(allConditions[index])){
                result = index;
                break;
            }
        }

        return result;
    }

    /**
     * Re-arms the focus flag so the next bind can return focus to the row recorded in curEditItem.
     */
    public void setConditions(List<FilterCondition> conditions) {
        this.mConditions = conditions;
        mNeedFocus = true;
        notifyDataSetChanged();
    }

    public List<FilterCondition> getConditions(){
        return mConditions;
    }

    public void setmEmailFilterRuleCreateViewModel(EmailFilterRuleCreateViewModel mEmailFilterRuleCreateViewModel) {
        this.mEmailFilterRuleCreateViewModel = mEmailFilterRuleCreateViewModel;
    }

    @Override
    public int getItemCount() {
        return mConditions.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewGroup mRuleTitleLayout;
        EditText mEvKeyWord;
        ImageView mImgClearTips;
        TextView mTvConditionTitle;
        public ViewHolder(View view) {
            super(view);
            mRuleTitleLayout = view.findViewById(R.id.tv_filter_rule_condition_title_layout);
            mEvKeyWord = view.findViewById(R.id.ev_filter_rule_key_word);
            mImgClearTips = view.findViewById(R.id.img_clear_tips);
            mTvConditionTitle = view.findViewById(R.id.tv_filter_rule_condition_title);
        }
    }

    /**
     * The item id is simply the adapter position.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

}
