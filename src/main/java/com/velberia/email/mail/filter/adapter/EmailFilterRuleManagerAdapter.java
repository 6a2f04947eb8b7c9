/*
 * Lists saved filter rules as rows, each showing the rule name and a short summary of up to two
 * conditions. In normal mode a row shows an arrow and reports long presses; in CAB multi-select
 * mode it shows a checkbox whose state comes from the shared mCheckedMap set. The caller owns both
 * that set and the mode, and setMode does not redraw rows. In CAB mode getItemCount adds one
 * trailing empty row with every view hidden, so code that needs the number of rules should call
 * getRealItemCount. Taps and long presses report the holder's current position and the rule id
 * from getItemId, which returns -1 for the extra row so no listener is called.
 */
package com.velberia.email.mail.filter.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.android.email.R;
import com.velberia.mail.providers.UiFilterRule;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class EmailFilterRuleManagerAdapter extends RecyclerView.Adapter<EmailFilterRuleManagerAdapter.ViewHolder> {
    private List<UiFilterRule> mUiFilterRules;
    private final Context mContext;
    private int mMode;
    /**
     * Positions selected in CAB mode; the caller fills this set, and this adapter only reads it to
     * draw checkbox state.
     */
    private final Set<Integer> mCheckedMap;
    /**
     * Condition-type labels, indexed by a rule's first and second type when building the summary.
     */
    private final String[] contentType;
    private static final int ENTITY_TYPE = 1;  // 实体

    private static final int EMPTY_TYPE = 0;
    public static final int MODE_NORMAL = 0;
    public static final int MODE_CAB = 1;
    /**
     * Maximum number of content characters shown in a summary before "..." is appended.
     */
    private static final int COUNT_MAX_SIZE = 5;
    private AdapterView.OnItemClickListener itemClickListener;
    private AdapterView.OnItemLongClickListener itemLongClickListener;

    public EmailFilterRuleManagerAdapter(Context context, Set<Integer> mCheckedMap) {
        mContext = context;
        this.mCheckedMap = mCheckedMap;
        contentType = context.getResources().getStringArray(R.array.email_filter_item);
        mUiFilterRules = new ArrayList<>();
    }

    public void setUiFilterRules(List<UiFilterRule> uiFilterRules) {
        mUiFilterRules = uiFilterRules;
        notifyDataSetChanged();
    }

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemLongClickListener(AdapterView.OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    /**
     * Only stores the mode; the caller has to trigger a refresh so rows switch between arrow and
     * checkbox.
     */
    public void setMode(int mode) {
        mMode = mode;
    }

    public int getMode() {
        return mMode;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        ViewHolder viewHolder;
        // Both branches inflate the same layout; only the non-entity holder has its type changed
        // from the default 1.
        if (viewType == ENTITY_TYPE) {
            view = LayoutInflater.from(mContext).inflate(R.layout.email_filter_rule_item, parent, false);
            viewHolder = new ViewHolder(view);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.email_filter_rule_item, parent, false);
            viewHolder = new ViewHolder(view);
            viewHolder.setItemType(viewType);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Name and summary are set only for real rule positions, because the trailing empty row
        // has no rule behind it.
        if (position < mUiFilterRules.size()) {
            holder.mTvFolderName.setText(mUiFilterRules.get(position).getName());
            holder.mTvRules.setText(ruleContentResolver(mUiFilterRules.get(position)));
        }

        if(isInCabMode()){
            // EntityViewHolder的多选模式
            if(holder.itemType == ENTITY_TYPE){
                holder.mCheckbox.setVisibility(View.VISIBLE);
                holder.mImgArrowRight.setVisibility(View.GONE);
                if (mCheckedMap.contains(position)) {
                    holder.mCheckbox.setSelected(true);
                    holder.mCheckbox.setContentDescription(getString(R.string.selected));
                } else {
                    holder.mCheckbox.setSelected(false);
                    holder.mCheckbox.setContentDescription(getString(R.string.unselected));
                }
                // Clears the long-click listener so a long press does nothing while multi-select
                // is active.
                holder.itemView.setOnLongClickListener(null);
            }else{
                // EmptyViewHolder 只模式
               holder.setEmptyViewHodler();
            }
        } else {
            // EntityViewHolder的正常模式
            holder.mCheckbox.setVisibility(View.GONE);
            holder.mImgArrowRight.setVisibility(View.VISIBLE);

            // Resolves the position when pressed rather than at bind time; an id of -1 suppresses
            // the callback, and returning true consumes the long press.
            holder.itemView.setOnLongClickListener(v -> {
                int position1 = holder.getBindingAdapterPosition();
                long id = getItemId(position1);
                if (itemLongClickListener != null && id > -1) {
                    itemLongClickListener.onItemLongClick(null, v, position1, id);
                }
                return true;
            });
        }

        // The click listener is attached only to real rule rows; inside it the id check skips
        // stale or out-of-range positions.
        if(holder.getAbsoluteAdapterPosition() < mUiFilterRules.size()) {
            holder.itemView.setOnClickListener(v -> {
                int position12 = holder.getBindingAdapterPosition();
                long id = getItemId(position12);
                if (itemClickListener != null && id > -1) {
                    itemClickListener.onItemClick(null, v, position12, id);
                }
            });
        }
    }

    @Override
    public long getItemId(int position) {
        // Any position outside 0 to size-1, including the extra CAB row at position size, maps to
        // -1.
        if (position < getRealItemCount() && position >= 0) {
            return mUiFilterRules.get(position).getId();
        }

        return -1;
    }

    /**
     * Joins both condition fragments and drops the final ';'. For example, first content
     * "receipts" and second content "bob" give "<label1>：recei...;<label2>：bob".
     */
    private String ruleContentResolver(UiFilterRule uiFilterRule) {
        String conditionOne = contentResolver(uiFilterRule.getFirstType(), uiFilterRule.getFirstContent());
        String conditionTwo = contentResolver(uiFilterRule.getSecondType(), uiFilterRule.getSecondContent());

        String allContent = conditionOne + conditionTwo;

        // Only the last character, the trailing ';', is cut off; when both contents are empty the
        // result stays empty.
        String result = allContent.isEmpty() ? allContent : allContent.substring(0, allContent.length() - 1);

        return result;
    }

    private String contentResolver(int type, String content) {
        StringBuilder result = new StringBuilder();
        if (!TextUtils.isEmpty(content)) {
            // The label is followed by a full-width colon; an empty content produces no fragment
            // at all.
            result.append(contentType[type]).append("：");
            // Content longer than five characters keeps its first five and gains "...", so
            // "receipts" becomes "recei..."; five or fewer characters are shown whole.
            if (content.length() > COUNT_MAX_SIZE) {
                result.append(content.substring(0, COUNT_MAX_SIZE)).append("...");
            } else {
                result.append(content);
            }
            result.append(";");
        }

        return result.toString();
    }

    @Override
    public int getItemCount() {
        // 编辑模式下，隐藏头像的规则实体增加一个特殊Holder（内容为空），用来保持和正常Holder对应；
        // 这样的目的是为了应对增加和删除rule时，Adapter的数目会出现不匹配, 直接在Adapter中处理可防止出现异常
        // 所以你在其他地方获取要调用getRealItemCount
        return isInCabMode() ? mUiFilterRules.size() + 1 : mUiFilterRules.size();
    }

    /**
     * 使用专门的方法控制数据条数，防止出现数组越界异常
     */
    public int getRealItemCount() {
        return mUiFilterRules.size();
    }

    public boolean isInCabMode() {
        return mMode == MODE_CAB;
    }

    private String getString(@StringRes int stringId) {
        return mContext.getResources().getString(stringId);
    }


    @Override
    public int getItemViewType(int position) {
        // In CAB mode the only position at or past the rule count is the extra row, which gets
        // EMPTY_TYPE.
        return position < mUiFilterRules.size() ? ENTITY_TYPE : EMPTY_TYPE;
    }

    /**
     * A single holder class serves both row kinds; itemType tells bind whether to hide every view
     * for the empty row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mFolder;
        TextView mTvFolderName;
        TextView mTvRules;
        ImageView mImgArrowRight;
        ImageView mCheckbox;
        int itemType;

        public ViewHolder(View view) {
            super(view);
            mFolder = view.findViewById(R.id.folder_img);
            mTvFolderName = view.findViewById(R.id.folder_name_display);
            mTvRules = view.findViewById(R.id.filter_display);
            mImgArrowRight = view.findViewById(com.market.sdk.R.id.arrow_right);
            mCheckbox = view.findViewById(com.market.sdk.R.id.checkbox);
            // Defaults to 1, the same value as ENTITY_TYPE, so only empty holders need
            // setItemType.
            itemType = 1;
        }

        // 设置EmailFilterRuleManagerAdapter的Holder为空
        public void setEmptyViewHodler() {
            mFolder.setVisibility(View.GONE);
            mTvFolderName.setVisibility(View.GONE);
            mTvRules.setVisibility(View.GONE);
            mImgArrowRight.setVisibility(View.GONE);
            mCheckbox.setVisibility(View.GONE);
        }

        /**
         * RecyclerView pools holders by view type, so a holder set to the empty type and emptied
         * by setEmptyViewHodler is reused only for the trailing empty row.
         */
        public void setItemType(int itemType) {
            this.itemType = itemType;
        }
    }

}
