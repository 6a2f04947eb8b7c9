// Stand-in for the MIUIX UI library's recommendation list delegate (Xiaomi's UI library, served by no registry): it
// builds a recommendation page, a RecyclerView of the data set's items under the group title, and hands a tapped
// item's text to onItemClick.
package miuix.search.recommendation;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import miuix.recyclerview.widget.RecyclerView;

abstract class ListDelegate {
    RecyclerView mRecyclerView;
    private Context mContext;
    private SimpleList mDataSet;
    private CharSequence mGroupTitle;
    private final Adapter mAdapter = new Adapter();

    void onAttach(Context context) {
        mContext = context;
    }

    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRecyclerView = new RecyclerView(inflater.getContext(), null);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        return mRecyclerView;
    }

    void onViewCreated(View view, Bundle savedInstanceState) {
        mRecyclerView.setAdapter(mAdapter);
    }

    void attachDataSet(SimpleList dataSet) {
        mDataSet = dataSet;
        mAdapter.notifyDataSetChanged();
    }

    void detachDataSet() {
        mDataSet = null;
        mAdapter.notifyDataSetChanged();
    }

    void setGroupTitle(int resId) {
        setGroupTitle(mContext.getText(resId));
    }

    void setGroupTitle(CharSequence title) {
        mGroupTitle = title;
        mAdapter.notifyDataSetChanged();
    }

    void onDestroyView() {
        mRecyclerView = null;
    }

    abstract void onItemClick(CharSequence content);

    /**
     * The group title, when there is one, is the first row; each item of the data set follows.
     */
    private class Adapter extends androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> {
        private int titleRows() {
            return mGroupTitle != null ? 1 : 0;
        }

        @Override
        public int getItemCount() {
            return titleRows() + (mDataSet != null ? mDataSet.size() : 0);
        }

        @Override
        public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new androidx.recyclerview.widget.RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
            TextView view = (TextView) holder.itemView;
            if (position < titleRows()) {
                view.setText(mGroupTitle);
                view.setOnClickListener(null);
                return;
            }
            CharSequence content = mDataSet.get(position - titleRows());
            view.setText(content);
            view.setOnClickListener(v -> onItemClick(content));
        }
    }
}
