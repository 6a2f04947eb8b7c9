package com.android.email.activity.treeview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.email.Log;
import com.android.email.util.EmailFeature;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a TreeBuilder as a flat list: row N is mSerialData[N], and rows share one width, the
 * widest measured row or mMinimumWidth if that is larger.
 */
public abstract class TreeAdapter extends BaseAdapter implements TreeView.ListDivider {

	final Context mContext;
	protected TreeBuilder mTree = null;
	List<TreeBuilder.TreeNode> mSerialData = null;

	int mLongestWidth = 0; // Measured at loading time. This width is set width
							// layout. and if transfer to smaller width, use
							// this width.
	int mFoldingViewResourceId = 0; // folding view
	boolean mUseDynamicWidth = false; // If you know real data length at init,
										// set false. if not, need calculate
										// data when change occurred. calculate
										// data which needs high cost operation.
	int mLayoutRrcId = 0; // inner data view layout resource id
	protected int mOperationMode = 1;

	private String[] mSavedExpandState = null; // Expand state kept while no tree is set.
	int mMinimumWidth; // for updating getView() call

	public TreeAdapter(Context context, int layoutResourceId,
			int foldingResourceId) {
		mContext = context;
		mFoldingViewResourceId = foldingResourceId;
		mLayoutRrcId = layoutResourceId;
	}

	/**
	 * Decides whether to draw divider below this position. Default is divider
	 * visible.
	 */
	public boolean isDividerVisibleAtBottom(int position) {
		return true;
	}

	/**
	 * Final so that every row goes through the shared width handling. With dynamic width, a row
	 * wider than any seen so far triggers notifyDataSetChanged, and rows are laid out again at the
	 * new width.
	 */
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = getTreeView(position, convertView, parent);
		boolean endcondition = false;
		if (v != null) {
			// A recycled view may still carry the fixed width from an earlier pass, which would
			// cap what is measured below.
			v.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
			TreeBuilder.TreeNode n = mSerialData.get(position);
			bindView(position, mContext, v, n.data, n.level, n.expand,
					n.getChildrenCount());
			// For example, mLongestWidth 120 and mMinimumWidth 200 give every row a width of 200.
			int matchWidth = Math.max(mLongestWidth, mMinimumWidth);
			if (mUseDynamicWidth) {
				// A spec of 0 is UNSPECIFIED, so this yields the row's natural width.
				v.measure(0, 0);
				int width = v.getMeasuredWidth();
				if (mLongestWidth < width)
					mLongestWidth = width;
				if (matchWidth < width) {
					matchWidth = Math.max(width, mMinimumWidth);
					notifyDataSetChanged();
					endcondition = true; // if this flag is true, afterView() is
											// skipped here, because afterView()
											// will be called in the getView()
											// that follows the data change.
				} else {
					// AT_MOST caps the row at the shared width. The height spec 0 leaves the
					// height unconstrained.
					int widthSpec = View.MeasureSpec.makeMeasureSpec(matchWidth,
							View.MeasureSpec.AT_MOST);
					v.measure(widthSpec, 0);
				}
			} else {
				ViewGroup.LayoutParams lp = v.getLayoutParams();
				lp.width = matchWidth;
			}
			if (!endcondition)
				afterView(v, matchWidth, v.getMeasuredHeight());
		}
		return v;
	}

	public View getTreeView(int position, View convertView, ViewGroup parent) {
		return getTreeView(position, convertView, parent, mSerialData);
	}

	private View getTreeView(int position, View convertView, ViewGroup parent,
			List<TreeBuilder.TreeNode> list) {
		View v = convertView;
		// A position past the list, or no list at all, yields a blank View, and convertView is
		// dropped.
		if (list == null || position >= list.size()) {
			v = new View(mContext);
		} else {
			TreeBuilder.TreeNode n = list.get(position);
			if (v == null)
				v = newView(mContext, n.data, parent);
		}
		return v;
	}

	/**
	 * Inflate layout and return the new view.
	 * 
	 * @param context
	 *            The context.
	 * @param data
	 *            The data from which the new view will be bind to.
	 * @param parent
	 *            The parent group of the new view.
	 */
	public View newView(Context context, Object data, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(mLayoutRrcId, parent, false);
	}

	/**
	 * Bind data to view
	 */
	public abstract void bindView(int position, Context context, View view,
			Object data, int level, boolean expand, int childrenCount);

	/**
	 * Return data length.
	 */
	public abstract int getDataLength(Object data);

	/**
	 * Called after calculating view, with the width and height to apply.
	 */
	public abstract void afterView(View v, int width, int Height);

	public boolean handleFoldingOperationByPosition(int position) {
		boolean result = false;
		if (mSerialData != null && mSerialData.size() > position) {
			TreeBuilder.TreeNode node = mSerialData.get(position);
			// Leaf rows are never toggled, so this returns false for them.
			if (node.getChildrenCount() > 0) { // only has children node. can
												// fold.
				doFoldingAction(node);
				serialize();
				result = true;
			}
		}
		return result;
	}

	/**
	 * Decide event as folding event and handle it. The touch event is passed
	 * to the folding view manually, and folding is done on touch up.
	 * 
	 * @param ev 			: Touch event data.
	 * @param v 			: Item view that attach touch event.
	 * @param position 		: getPositionForView(view)
	 * @param isVerticalAction : true if the list was scrolled; then no folding is done.
	 * @return true if the event was a folding event.
	 */
	public final boolean handleFoldingOperation(MotionEvent ev, View v,
			int position, boolean isVerticalAction) {
		boolean result = false;
		if (mSerialData != null) {
			TreeBuilder.TreeNode node = mSerialData.get(position);
			if (node.getChildrenCount() > 0 // has children data and should
											// handle touch event.
					&& isFoldingEvent(ev, v, position)) {
				// The folding view gets every event of the gesture, not only the final one.
				View opener = getFoldingItemView(v);
				if (opener != null) {
					opener.onTouchEvent(ev);
				}

				// Expand state changes only on release and never after a scroll, but every event
				// over the folding view still counts as a folding event.
				if (ev.getAction() == MotionEvent.ACTION_UP
						&& isVerticalAction == false) {
					doFoldingAction(node);
					serialize();
				}
				result = true;
			}
		}
		return result;
	}

	private View getFoldingItemView(View v) {
		return v.findViewById(mFoldingViewResourceId);
	}

	/**
	 * Getting folding view's size and location. and calculate touch event point
	 * is in the folding view's horizontal range. Y value is ignored.
	 */
	public boolean isFoldingEvent(MotionEvent ev, View v, int position) {
		boolean result = true;
		View arrow = v.findViewById(mFoldingViewResourceId);
		int touchPosX = (int) ev.getX();
		// In RTL the arrow is taken to end at the tree width: sTreeWidth 400 and an arrow 48 wide
		// accept x from 352 to 400.
		if (EmailFeature.isRTLLanguage()) {
			if (arrow.getVisibility() != View.VISIBLE
					|| touchPosX > TreeView.sTreeWidth
					|| touchPosX < TreeView.sTreeWidth - arrow.getWidth()) {
				result = false;
			}
		} else {
			if (arrow.getVisibility() != View.VISIBLE
					|| touchPosX > arrow.getRight() // >> ignore y value
					|| touchPosX < arrow.getLeft()) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * The node is looked up again by key in the current tree, so a node from an older list still
	 * toggles the live one. Unknown keys are ignored.
	 */
	public void doFoldingAction(TreeBuilder.TreeNode node) {
		if (node != null) {
			String key = node.getKey();
			TreeBuilder.TreeNode tn = mTree.get(key);
			if (tn != null) {
				tn.expand = !tn.expand;
				Log.d(TreeAdapter.class.getSimpleName(), key + " is expand("
						+ tn.expand + ") now");
			}
		}
	}

	public TreeBuilder getTree() {
		return mTree;
	}

	/**
	 * Replace tree.
	 */
	public void swapTree(TreeBuilder tree) {
		// keep past expand state
		if (tree == null) {
			if (mTree != null)
				mSavedExpandState = getExpandNodeKeys();
		} else {
			mSavedExpandState = null;
		}
		mTree = tree;
		mSerialData = null;
		if (tree != null) {
			mSerialData = tree.getSerializedData();
			// A tree that was never flattened is flattened here. This also clears its data
			// observer.
			if (mSerialData == null) {
				tree.serializeData();
				mSerialData = tree.getSerializedData();
			}
			mLongestWidth = calculateChildLayout(mSerialData);
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Returns the data of every descendant of id, in depth-first order, whatever the expand state.
	 * A null id means the root, and an unknown id gives an empty list.
	 */
	public ArrayList<Object> childOf(String id) {
		ArrayList<TreeBuilder.TreeNode> nodes = new ArrayList<TreeBuilder.TreeNode>();
		if (mTree != null) {
			TreeBuilder.SerializeFilter filter = new TreeBuilder.SerializeFilter() {
				public boolean canSerializeChildNode(TreeBuilder.TreeNode current) {
					// because we want to find child node, get all.
					return true;
				}
			};
			nodes = mTree.serializeChildren(id, filter);
		}
		ArrayList<Object> datas = new ArrayList<Object>();
		for (TreeBuilder.TreeNode tn : nodes)
			datas.add(tn.data);
		return datas;
	}

	/**
	 * The rows matching the filter become the list, whatever the expand state. mTree must be set.
	 */
	protected void queryString(String query, TreeBuilder.QueryFilter filter) {
		mTree.makeQuriedData(null, filter);
		mSerialData = mTree.getSerializedData();
		mLongestWidth = calculateChildLayout(mSerialData);
		notifyDataSetChanged();
	}

	/**
	 * Re-flattens so that expand changes show. In dynamic width mode widths are not computed here
	 * and come from getView.
	 */
	protected void serialize() {
		if (mTree != null) {
			if (mUseDynamicWidth == false) {
				mTree.serializeData();
				List<TreeBuilder.TreeNode> calList = mTree.getSerializedData();
				// The width is computed before the list is swapped in, so rows never render with a
				// width from the old list.
				mLongestWidth = calculateChildLayout(calList);
				mSerialData = calList;
				notifyDataSetChanged();
			} else {
				mTree.serializeData();
				mSerialData = mTree.getSerializedData();
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Calculate biggest length of child node. This call is high cost, if data
	 * was more big.
	 */
	private int calculateChildLayout(List<TreeBuilder.TreeNode> children) {
		View view = null;
		int length = 0;
		int maxLength = 0;
		int childlevel = 0;
		final int count = children.size();
		for (int i = 0; i < count; i++) {
			view = getTreeView(i, view, null, children);
			// bind data to view
			if (view != null) {
				// Views inflated with no parent have no layout params.
				if (view.getLayoutParams() == null) {
					view.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
				} else
					view.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
				TreeBuilder.TreeNode n = children.get(i);
				bindView(i, mContext, view, n.data, n.level, n.expand,
						n.getChildrenCount());
				// calculate length. usually large data string length is the
				// longest
				// view's mLongestWidth
				int l = getDataLength(n.data);
				if (maxLength < l || n.level != childlevel) {
					maxLength = l;
					childlevel = n.level;
					if (n.length < 0) {
						view.measure(0, 0);
						n.length = view.getMeasuredWidth();
					}
					if (length < n.length)
						length = n.length;
				}
			}
		}
		return length;
	}

	@Override
	public int getCount() {
		return (mSerialData != null) ? mSerialData.size() : 0;
	}

	@Override
	public Object getItem(int index) {
		return (mSerialData != null && mSerialData.size() > index) ? mSerialData
				.get(index).data : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids follow the position, so they are not stable when rows change.
		return position + 1;
	}

	public void setMinimumWidth(int width) {
		mMinimumWidth = width;
	}

	public int getMeasuredWidth() {
		return Math.max(mLongestWidth, mMinimumWidth);
	}

	/**
	 * Keys of all expanded nodes, including those under collapsed parents, in depth-first order.
	 */
	public String[] getExpandNodeKeys() {
		if (mTree == null) {
			return mSavedExpandState;
		} else {
			ArrayList<TreeBuilder.TreeNode> ar = new ArrayList<TreeBuilder.TreeNode>();
			TreeBuilder.QueryFilter f = new TreeBuilder.QueryFilter() {
				@Override
				public boolean isFound(TreeBuilder.TreeNode node) {
					return node.isExpand();
				}
			};
			mTree.makeQuriedData(ar, f);
			String[] keys = new String[ar.size()];
			for (int i = 0; i < keys.length; i++) {
				keys[i] = ar.get(i).key;
			}
			return keys;
		}
	}

	/**
	 * Only sets nodes to expanded and never collapses others. The adapter keeps its current rows
	 * until serialize() or swapTree() runs.
	 */
	public void setExpandNodeKeys(String[] keys) {
		if (mTree != null) {
			mTree.setExpandState(keys);
			mTree.serializeData();
		}
	}

	public void changeOperation(int operationMode) {
		mOperationMode = operationMode;
	}

	public int getOperation() {
		return mOperationMode;
	}
}
