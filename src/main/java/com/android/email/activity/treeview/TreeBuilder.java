package com.android.email.activity.treeview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * +
 * +-------------+
 * +    root     +--
 * +-------------+   	[-]expand state
 *     		|
 * 	   		--------------------------------------
 *     		|				|					|
 *       +----------+   +---------+       +-----------+
 *       +  child   + { }  child   +     { }  child	 + [+]-non using expand state
 *       +----------+   +---------+       +-----------+
 *       	|				|					|
 *     		...             ...                ...
 * 
 * There is tree structure It has some functions.
 * Tree have 3 types:
 * 	 1. root node has children node.
 *   2. children node is expanded now.
 *   3. leaf node that does not have children node. 
 * 
 */
public class TreeBuilder {

	/**
	 * Inner class, so add() can notify the builder's observer.
	 */
	public class TreeNode {
		SerialMap<String, TreeNode> children;
		final TreeNode parent;
		final Object data;
		final String key; // Used in child's TreeNode.
		/**
		 * The root has level -1, so top-level nodes get level 0.
		 */
		int level = -1;		// -1 is not initialized.
		/**
		 * Measured pixel width cached by the adapter. -1 means it has not been measured yet.
		 */
		int length = -1;	// width length
		boolean expand = false;

		/**
		 * @param p : Parent node.
		 * @param key : Key of this node.
		 * @param value : Inner data object
		 * @param e : is expand this node's child node.
		 */
		private TreeNode(TreeNode p, String key, Object value,
				boolean e) {
			children = new SerialMap<String, TreeNode>();
			parent = p;
			data = value;
			this.key = key;
			expand = e;
		}

		/**
		 * 
		 * @param key : Key of the child node.
		 * @param value : Inner data object
		 * @param e expand state
		 * @return level of the added child node.
		 */
		public int add(String key, Object value, boolean e) {
			// Reusing a key under the same parent replaces that entry in place, and the old
			// subtree is dropped.
			TreeNode t = new TreeNode(this, key, value, e);
			children.put(key, t);
			t.level = level + 1;
			if (mDataObserver != null)
				mDataObserver.onAdded(this, t);
			return t.level;
		}

		public Object getData() {
			return data;
		}

		public void setExpand(boolean isExpand) {
			expand = isExpand;
		}

		public boolean isExpand() {
			return expand;
		}

		/**
		 * Get key
		 */
		public String getKey() {
			return key;
		}

		public int getChildrenCount() {
			return children.size();
		}

		public TreeNode getParent() {
			return parent;
		}

		/**
		 * easy way to format . debug function. Override Object method.
		 */
		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("this : ").append(String.valueOf(data)).append("children \n");
			for (SerialMap<String, TreeNode>.Data d : (List<SerialMap<String, TreeNode>.Data>) children.entrySet()) {
				builder.append(d.value.toString()).append('\n');
			}
			return builder.toString();
		}
	}
	/**
	 * Root sentinel with a null key. It is never placed in a serialized list.
	 */
	private TreeNode dummyHeader = new TreeNode(null, null, null, false);
	private DataObserver mDataObserver = null;
	public interface DataObserver {
		void onAdded(TreeNode parent, TreeNode child);
	}
	ArrayList<TreeNode> mSerializedData = null;
	SerializeFilter mSerialFilter = null;

	/**
	 * Add data to tree.
	 * 
	 * @param parentK
	 *            : Parent node's key. null is the root.
	 * @param key
	 *            : Key of the new node.
	 * @return level of the added node, or -1 if not added.
	 */
	public int addNode(String parentK, String key, Object data, boolean expand) {
		int return_value = -1;
		if (key != null) {
			TreeNode n = findNode(parentK);
			if (n != null) {
				return_value = n.add(key, data, expand);
			}
		}
		return return_value;
	}

	public TreeNode get(String key) {
		TreeNode n = findNode(key);
		return (n == null) ? null : n;
	}

	/**
	 * Set Adapter as observer
	 */
	public void setDataObserver(DataObserver observer) {
		this.mDataObserver = observer;
	}
	
	public SerializeFilter getSerializeFilter() {
		if (mSerialFilter == null) 
			mSerialFilter = new TreeBuilder.DefaultSerializeFilter();
		return mSerialFilter;
	}

	/**
	 * Clears the observer, so later adds are not reported. With A expanded over A1 and B collapsed
	 * over B1, the result is A, A1, B.
	 */
	public void serializeData() {
		mDataObserver = null;
		mSerializedData = new ArrayList<TreeNode>();
		serializeData(dummyHeader, getSerializeFilter(), mSerializedData);
	}
	
	/**
	 * Get serialized children tree data of the node with the given id.
	 * 
	 * @param id : key of the start node. null is the root.
	 * @param filter : filter set by view.
	 */
	public ArrayList<TreeNode> serializeChildren(String id, SerializeFilter filter) {
		ArrayList<TreeNode> returnList = new ArrayList<TreeNode>();
		TreeNode from = get(id);
		serializeData(from, filter, returnList);
		
		return returnList;
	}
	
	/**
	 * Collects nodes accepted by the filter, regardless of expand state, into
	 * dest. If dest is null, the result replaces the serialized data.
	 */
	public void makeQuriedData(ArrayList<TreeNode> dest, QueryFilter filter){
		if (dest == null) {
			mSerializedData = new ArrayList<TreeNode>();
			dest = mSerializedData;
		}
		queryData(dummyHeader, filter, dest);
	}
	
	/**
	 * Returns all descendant nodes of from, or of the root if from is null.
	 */
	public List<TreeNode> getAllChildren(TreeNode from) {
		final ArrayList<TreeBuilder.TreeNode> childrenList = new ArrayList<TreeNode>(); 
		if (from == null)
			from = dummyHeader;
    	QueryFilter filter = new QueryFilter() {
    		public boolean isFound(TreeNode node) { 
    			return true; 
    		} 
    	};
    	queryData(from, filter, childrenList);
    	return childrenList;
	}
	
	public void setExpandState(String[] expandsKeys) {
		HashSet<String> keySet = new HashSet<String>();
		for (String key : expandsKeys) {
			keySet.add(key);
		}
		setExpandState(keySet);
	}

	/**
	 * 
	 * @param keySet keys of nodes to expand.
	 */
	public void setExpandState(final HashSet<String> keySet) {
		travelNode(
				dummyHeader,
				new ITravelOperation() {
					@Override
					public boolean onOperation(TreeNode operate, Object extra) {
						boolean result = true;
						if (keySet.contains(operate.key)) {
							operate.expand = true;
							Distance counter = (Distance) extra;
							if (--counter.distance < 1) {
								result = false;
							}
						}
						return result;
					}
				}, new Distance(keySet.size()));
	}

	private static class Distance {
		public int distance = 0;

		public Distance(int dis) {
			distance = dis;
		}
	}

	public interface ITravelOperation {
		/**
		 * travel operation
		 * 
		 * @param operate : operate target
		 * @param data : for easy to cross data. can be null.
		 * @return : return false to stop extra search. eg : distance count. return true to continue search.
		 */
		boolean onOperation(TreeNode operate, Object data);
	}

	private TreeNode travelNode(TreeNode startNode, ITravelOperation to,
			Object extra) {
		if (startNode.children.size() != 0) {
			Iterator<Map.Entry<String, TreeNode>> iter = startNode.children
					.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, TreeNode> e = iter.next();
				if (!to.onOperation(e.getValue(), extra)) {
					return null; // early finish in operation. (e.g : Distance
									// counting.)
				}
				TreeNode node = travelNode(e.getValue(), to, extra);
				if (node != null)
					return node;
			}
		}
		return null;
	}
	
	public ArrayList<TreeNode> getSerializedData() {
		return mSerializedData;
	}

	public boolean isRootNode(TreeNode node) {
		return node == dummyHeader;
	}
	
	/**
	 * The root always descends. Every other node is added by its parent's loop whatever the filter
	 * says, so a collapsed node is listed but its children are not.
	 */
	private void serializeData(TreeNode startNode, SerializeFilter filter, ArrayList<TreeNode> serialData) {
		if (startNode != null && 
				(startNode == dummyHeader || filter.canSerializeChildNode(startNode))) {
			for (Map.Entry<String, TreeNode> e : (List<Map.Entry<String, TreeNode>>) startNode.children.entrySet()) {
				TreeNode n = e.getValue();
				serialData.add(n);
				serializeData(n, filter, serialData);
			}
		}
	}
	
	public interface QueryFilter {
		boolean isFound(TreeNode node);
	}
	
	/**
	 * 
	 * @param startNode : node whose descendants are searched.
	 * @param filter : decides which nodes are collected.
	 * @param serialData : destination list.
	 */
	private void queryData(TreeNode startNode, QueryFilter filter, ArrayList<TreeNode> serialData) {
		for (Map.Entry<String, TreeNode> e : (List<Map.Entry<String, TreeNode>>) startNode.children.entrySet()) {
			TreeNode n = e.getValue();
			if (filter.isFound(n))
				serialData.add(n);
			queryData(n, filter, serialData);
		}
	}
	public interface SerializeFilter {
		boolean canSerializeChildNode(TreeNode node); 
	}
	
	/**
	 * If key is null, return dummyHeader. 
	 */
	private TreeNode findNode(String key) {
		// Searches depth-first and returns the first node with the key, or null.
		return (key == null) ? dummyHeader : findNode(dummyHeader, key);
	}

	private TreeNode findNode(TreeNode startNode, String key) {
		if (startNode.children.size() != 0) {
			Iterator<Map.Entry<String, TreeNode>> iter = startNode.children
					.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, TreeNode> e = iter.next();
				if (e.getKey().equals(key))
					return e.getValue();
				TreeNode node = findNode(e.getValue(), key);
				if (node != null)
					return node;
			}
		}
		return null;
	}

	/**
	 * Map that keeps its entries in insertion order.
	 */
	private static class SerialMap<T1, T2> {
		HashMap<T1, Integer> index = new HashMap<T1, Integer>();
		ArrayList table = new ArrayList();

		public void put(T1 key, T2 value) {
			Data data = new Data(key, value);
			if (index.containsKey(key)) {
				// Removing and re-adding at the same position keeps both the order and the stored
				// index valid.
				table.remove(table.get(index.get(key)));
				table.add(index.get(key), data);
			} else {
				index.put(key, table.size());
				table.add(data);
			}
		}

		/**
		 * --------- internal data class ----------
		 */
		private class Data implements Map.Entry<T1, T2> {
			T1 key;
			T2 value;

			public Data(T1 k, T2 v) {
				key = k;
				value = v;
			}

			@Override
			public T1 getKey() {
				return key;
			}

			@Override
			public T2 getValue() {
				return value;
			}

			@Override
			public T2 setValue(T2 object) {
				value = object;
				return value;
			}
		}

		/**
		 * Returns the entries of T1 to T2 in insertion order.
		 */
		public List entrySet() {
			return table;
		}

		public int size() {
			return table.size();
		}
	}
	
	/**
	 * Descends only into expanded nodes.
	 */
	public static class DefaultSerializeFilter implements SerializeFilter {
		public boolean canSerializeChildNode(TreeNode node) {
			return node.isExpand();
		}
	}
}
