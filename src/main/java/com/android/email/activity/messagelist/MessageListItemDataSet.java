/*
 * Keeps the row model of a grouped message list: subtitle header rows, each followed by its
 * message rows, flattened into a position index that an adapter reads by row number. A caller
 * fills a fresh ListItemAndSubtitleSet from getCleanBackDataSet through getNewSubtitle,
 * getNewChildItem and Content.setData, registers it as waiting, copies selection and collapse
 * state from the displayed set with copyStateTo, then promotes it with switchBackDataToFront.
 * After copyStateTo, the displayed set and the new set share one selection-set list. Each set also
 * keeps an item-id map, per-subtitle expand flags and a fast-scroll section list. Most public
 * outer methods forward to the displayed set and return empty, null or -1 results while none
 * exists, and row-count changes are reported through the Callback.
 */
package com.android.email.activity.messagelist;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.SparseLongArray;

import com.android.email.Log;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessageListItemDataSet {
	
	public static String TAG = "DataSet";
	
    /**
     * Locates one message: the index of its subtitle in mSubtitleSet, its child index within that
     * subtitle, and its cursor position. Stored per item id in mItemIdIndexPair.
     */
    private static class PairData {
		int subtitleid;
		int itemid;
		int cursorposition;
		public PairData(int s,int i,int c){
			this.subtitleid=s;
			this.itemid=i;
			this.cursorposition=c;
		}
		
	}	
	
	/**
	 * Overrides ArrayList.removeRange, which is protected, as public so SubtitleContainer can drop
	 * a run of rows in one call.
	 */
	private class CustomArrayList<T> extends ArrayList<T> {
		public CustomArrayList(){
			super();
		}
		public CustomArrayList(final CustomArrayList<T> lst) {
			super(lst);			
		}
		
		@Override
		public void removeRange(final int fromIndex,final int toIndex){
			super.removeRange(fromIndex, toIndex);
		}
	}

	public class ListItemAndSubtitleSet {
		private Bundle mExtraData=new Bundle();
    	/**
    	 * The live flat row index, replaced wholesale by expandSubtitles and callapseSubtitles.
    	 */
    	SubtitleContainer mSubtitleIndex=new SubtitleContainer();
    	/**
    	 * Snapshot of the index as built, taken by saveInitialState from copyStateTo;
    	 * expandSubtitles copies it back and needs it to be non-null.
    	 */
    	SubtitleContainer mInitialSubtitleIndex=null;
    	// Flat list of subtitle ids; each subtitle row and each of its visible child rows holds the subtitle id.
    	private class SubtitleContainer {
    		CustomArrayList<Integer>mSubtitleList=null;
    		/**
    		 * Subtitle id to the row of its header. A subtitle without a header row has no key, so
    		 * getPosition returns -1 for it.
    		 */
    		SparseIntArray mSubtitlePosition=null;
    		/**
    		 * Subtitle id to its expanded flag; an id never put reads as collapsed.
    		 */
    		SparseBooleanArray mIsSubtitleExpanded=null;
    		public SubtitleContainer(){
    			mSubtitleList=new CustomArrayList<Integer>();
    			mSubtitlePosition =new SparseIntArray();
    			mIsSubtitleExpanded= new SparseBooleanArray();
    		}
    		/**
    		 * Copies the row list and both sparse arrays, so inserts and removals on the copy
    		 * leave the source unchanged.
    		 */
    		public SubtitleContainer(final SubtitleContainer o) {
    			mSubtitleList=new CustomArrayList<Integer>(o.mSubtitleList);
    			mSubtitlePosition=o.mSubtitlePosition.clone();
    			mIsSubtitleExpanded=o.mIsSubtitleExpanded.clone();
			}
    		public void add(final int subtitleId,final boolean isSubtitle,final boolean isExpand) {
    			add(subtitleId,isSubtitle);
    			mIsSubtitleExpanded.put(subtitleId, isExpand);
			}

			/**
			 * Registers only the expand flag, so the subtitle gets neither a header row nor a
			 * position entry; its children still add rows through add(id,false).
			 */
			public void addFake(final int subtitleId, final boolean isExpand) {
				mIsSubtitleExpanded.put(subtitleId, isExpand);
			}

    		/**
    		 * A header records the row it is about to take, which is the list size before
    		 * appending.
    		 */
    		public void add(final int subtitleId,final boolean isSubtitle) {
				if(isSubtitle){
					mSubtitlePosition.put(subtitleId, mSubtitleList.size());
				}
				mSubtitleList.add(subtitleId);
			}
			public int size() {
				return mSubtitleList.size();
			}
			public int get(final int position) {
				return mSubtitleList.get(position);
			}
			public int getPosition(final int id) {
				return mSubtitlePosition.get(id,-1);
			}
			/**
			 * Removes rows [fromIndex, toIndex) and moves the header position of each subtitle id
			 * from id+1 up to the position count minus one by step, which callers pass as a
			 * negative count. The keys are treated as the dense ids 0..n-1 that
			 * getNewSubtitleInternal assigns.
			 */
			public void removeRange(final int id,final int fromIndex,final int toIndex,final int step) {
				mSubtitleList.removeRange(fromIndex, toIndex);
				final int lastCount=mSubtitlePosition.size();
				for(int i=id+1;i<lastCount;i++){
					final int original=mSubtitlePosition.get(i);
					mSubtitlePosition.put(i, original+step);
				}
			}
			public void removeRange(final int id,final int fromIndex,final int toIndex) {
				// Example: header at 4, rows 5 to 7 removed gives fromIndex 5, toIndex 8 and step
				// -3, so a following header at 8 moves to 5.
				removeRange(id,fromIndex,toIndex,(fromIndex-toIndex));
			}
			/**
			 * Inserts length copies of the subtitle id directly after the header of id. All rows
			 * of one subtitle hold the same value, so this equals appending after its last row.
			 * Headers of later ids then shift by length.
			 */
			public void insert(final int id,final int value,final int length) {
				final int insertPosition=mSubtitlePosition.get(id)+1;
				for(int i=0;i<length;i++){
					mSubtitleList.add(insertPosition,value);
				}
				final int lastCount=mSubtitlePosition.size();
				for(int i=id+1;i<lastCount;i++){
					final int original=mSubtitlePosition.get(i);
					mSubtitlePosition.put(i, original+length);
				}
			}
			/**
			 * Counts the rows from this header up to the next header, or up to the list end for
			 * the last id. Example: headers {0:0, 1:4} and 7 rows give 3 for id 0 and 2 for id 1.
			 * Returns 0 while no header exists.
			 */
			public int getCount(final int id) {
				int count=0;
				if(mSubtitlePosition.size()!=0){
					if(id==mSubtitlePosition.size()-1){
						count=mSubtitleList.size()-mSubtitlePosition.get(id)-1;
					}else{
						count=mSubtitlePosition.get(id+1)-mSubtitlePosition.get(id)-1;
					}
				}
				return count;
			}
			public boolean isExpanded(final int id) {
				return mIsSubtitleExpanded.get(id);
			}
			public void expand(final int id, final boolean expand) {
				mIsSubtitleExpanded.put(id, expand);
			}
    		
    	}
    	
		/**
		 * Message unique id to its PairData, filled by ContentImpl.setData; a repeated id
		 * overwrites the earlier entry.
		 */
		HashMap<Long,PairData>mItemIdIndexPair=new HashMap<Long,PairData>();
    	
    	/**
    	 * Fast-scroll labels in row order, a header entry followed by child entries, rebuilt by
    	 * arrangeSection.
    	 */
    	ArrayList<String> mSectionIndex=new ArrayList<String>();
    	
    	// 0: selected item ids, 1: selected conversation ids
    	ArrayList<HashSet> mFlagList = new ArrayList<HashSet>();

		/**
		 * The cursor these rows were read from, closed through close2 by clearWaitingData or
		 * clearFrontData.
		 */
		MessageListCursor mCursor=null; 
		/**
		 * Subtitles in creation order; each SubtitleImpl.id equals its index here.
		 */
		ArrayList<SubtitleImpl> mSubtitleSet=new ArrayList<SubtitleImpl>();
		public void setCursor(final MessageListCursor cursor){
			mCursor=cursor;
		}
		public MessageListCursor getCursor(){
			return mCursor;
		}
    	/**
    	 * Index 0 must hold item ids and index 1 conversation strings, because every selection
    	 * method reads them by these positions.
    	 */
    	public ListItemAndSubtitleSet(){
		    HashSet<Long> selectedSet=new HashSet<Long>();
		    HashSet <String> selectedEasConvSet=new HashSet<String>();
			mFlagList.add(selectedSet);
			mFlagList.add(selectedEasConvSet);
    	}    	
		public String getAccountName() {
			// Kept in the extra Bundle under a fixed key; null until setAccountName is called.
			return mExtraData.getString("messagelistitemdata.accountName",null);
		}
		public void setAccountName(final String accountName) {
			mExtraData.putString("messagelistitemdata.accountName", accountName);
			
		}
		
		public void addExtraData(final String tag,final int data){
			mExtraData.putInt(tag, data);
		}
		
		public int getExtraDataInt(final String tag,final int notFound){
			return mExtraData.getInt(tag,notFound);
		}
		
		/**
		 * Returns the cursor position setData recorded for the item, or -1 for an unknown id.
		 */
		private int getCursorPosition(long itemId){
			PairData pd=mItemIdIndexPair.get(itemId );
			if(pd==null){
				return -1;
			}else{
				return pd.cursorposition;
			}
		}
		/**
		 * Copying rather than aliasing keeps the snapshot fixed while the live index is later
		 * collapsed or expanded.
		 */
		private void saveInitialState(){
			mInitialSubtitleIndex=new SubtitleContainer(mSubtitleIndex);
		}

		private boolean isContains(long uniqId) {
			return mItemIdIndexPair.containsKey(uniqId);
		}
		/**
		 * Resolves the id through PairData to a subtitle and child index; an unknown id yields
		 * false. getFavorState, getMessageType and getSubtitleId follow the same path, with 0 or
		 * null as the default.
		 */
		private boolean isRead(long uniqId) {
			boolean isRead=false;
			PairData pd=mItemIdIndexPair.get(uniqId );
			if(pd!=null){
				SubtitleImpl si=mSubtitleSet.get(pd.subtitleid);
				if(si!=null){
					ContentImpl ci=si.mChildItemIDList.get(pd.itemid);
					if(ci!=null){
						isRead=ci.mIsRead;
					}
				}
			}
			return isRead;
		}
		private int getFavorState(long uniqId) {
			int favor=0;
			PairData pd=mItemIdIndexPair.get(uniqId );
			if(pd!=null){
				SubtitleImpl si=mSubtitleSet.get(pd.subtitleid);
				if(si!=null){
					ContentImpl ci=si.mChildItemIDList.get(pd.itemid);
					if(ci!=null){
						favor=ci.mFavor;
					}
				}
			}
			return favor;
		}

		private int getMessageType(long uniqId) {
			int type=0;
			PairData pd=mItemIdIndexPair.get(uniqId );
			if(pd!=null){
				SubtitleImpl si=mSubtitleSet.get(pd.subtitleid);
				if(si!=null){
					ContentImpl ci=si.mChildItemIDList.get(pd.itemid);
					if(ci!=null){
						type=ci.mType;
					}
				}
			}
			return type;
		}
		
		private String getSubtitleId(long uniqId) {
			String subtitleId=null;
			PairData pd=mItemIdIndexPair.get(uniqId );
			if(pd!=null){
				SubtitleImpl sub=mSubtitleSet.get(pd.subtitleid);
				if(sub!=null){
					subtitleId=sub.subtitleId;
				}
			}
			return subtitleId;
		}
        
		/**
		 * Adds one label for each subtitle header, taken from its first listed child, then one
		 * label per shown child. Expanded subtitles contribute all children. Collapsed ones
		 * contribute only their visible-when-collapsed children, or none if they have none. The
		 * expanded and fully collapsed branches turn a null label into an empty string, while the
		 * collapsed branch with visible entries skips null labels.
		 */
		Runnable arrangeSection=new Runnable(){
			public void run() {
				for(SubtitleImpl s:mSubtitleSet){
					boolean subtitleIsNotChecked=true;
					if(s.isExpanded()){
						for(ContentImpl c:s.mChildItemIDList){
							if(c.mFastScrollIndex==null){
								c.mFastScrollIndex="";
							}
							if(subtitleIsNotChecked){
								mSectionIndex.add(c.mFastScrollIndex);
								subtitleIsNotChecked=false;
							}
							mSectionIndex.add(c.mFastScrollIndex);
						}
					}else{
						final int size=s.mVisibleWhenSubtitleCollapseIndex.size();
						if(size>0){
							for(int i=0;i<size;i++){
								// keyAt returns child indexes in ascending order, so the labels
								// follow row order.
								final int id=( s.mVisibleWhenSubtitleCollapseIndex.keyAt(i));
								final ContentImpl c=(s.mChildItemIDList.get(id));
								if(c.mFastScrollIndex!=null){
									if(subtitleIsNotChecked){
										mSectionIndex.add(c.mFastScrollIndex);
										subtitleIsNotChecked=false;
									}
									mSectionIndex.add(c.mFastScrollIndex);
								}
							}
						}else{
							for(ContentImpl c:s.mChildItemIDList){
								if(c.mFastScrollIndex==null){
									c.mFastScrollIndex="";
								}
								if(subtitleIsNotChecked){
									mSectionIndex.add(c.mFastScrollIndex);
									subtitleIsNotChecked=false;
								}
							}
						
						}
					}
				}
				
			}
		};
       

		/**
		 * Clears the list and refills it through arrangeSection. With async true, the method
		 * returns before filling is done, and the new thread writes the same list that
		 * getSectionIndex hands out.
		 */
		public void makeSectionList(final boolean async) {
			mSectionIndex.clear();
			if(async){
				new Thread(arrangeSection).start();
			}else{
				arrangeSection.run();
			}
		}
		private List<String> getSectionIndex() {
			return mSectionIndex;
		}
		public boolean addSelectedItem(long dataId) {
			// Returns false when the id is already selected; selectItem relies on this to keep
			// checkItemCount exact.
			return (mFlagList.get(0)).add(new Long(dataId));
		}

		public boolean removeSelectedItem(long dataId) {
			return (mFlagList.get(0)).remove(new Long(dataId));
		}
		/**
		 * Adds every item id that setData registered under the subtitle, including ones not shown
		 * as rows.
		 */
		public void seletecAllChild(final int subtitleId) {
			SubtitleImpl s=mSubtitleSet.get(subtitleId);
			(mFlagList.get(0)).addAll(s.mWholeChildItemIdSet);
		}
		public void unselectAllChild(final int subtitleId) {
			SubtitleImpl s=mSubtitleSet.get(subtitleId);
			(mFlagList.get(0)).removeAll(s.mWholeChildItemIdSet);
		}
		public Set<Long> getSelectedSet() {
			return (mFlagList.get(0));
		}
		
		public Set <String>getConversationSet(){
			return (mFlagList.get(1));
		}
		protected void selectSubtitle(String subtitle){
			if(subtitle!=null){
				(mFlagList.get(1)).add(subtitle);
			}
		}
		/**
		 * A HashMap key-set view, so it reflects later changes to the map.
		 */
		public Set<Long> getAllItem() {
			return mItemIdIndexPair.keySet();
		}
		protected void unselectSubtitle(String subtitle){
			if(subtitle!=null){
				(mFlagList.get(1)).remove(subtitle);
			}
		}
		private boolean isSelected(long itemId){
			return (mFlagList.get(0)).contains(Long.valueOf(itemId));
		}


		/**
		 * Empties both selection sets. For each collapsed subtitle, it drops the rows shown for
		 * its visible-when-collapsed entries. It then resets every subtitle's count and checked
		 * flag.
		 */
		public void selectionClear() {
			(mFlagList.get(0)).clear();
			(mFlagList.get(1)).clear();
			for(SubtitleImpl s:this.mSubtitleSet){
				if(!s.isExpanded()){
					this.removeVisibleChildrenFromListInternal(s.id);
				}
				s.unsetVisibleAllChildWhenCollapse();
                s.subtitleListIsChecked=false;
            }
		}
		
		/**
		 * Works only on dstData while locking this object. It recounts each subtitle's selected
		 * children from dstData's item set and marks a subtitle checked when all children are
		 * selected: 3 of 3 sets the flag, 2 of 3 clears it, and a subtitle with no children counts
		 * as checked. It then trims the item set to ids present in dstData. If copyStatus made
		 * both sets share mFlagList, the trim reaches the front set too.
		 */
		private synchronized void validateSelections(final ListItemAndSubtitleSet dstData) {
			if(dstData!=null){
				HashSet<Long> tempSet=dstData.mFlagList.get(0);
				HashSet<Long> newSet=new HashSet<Long>();
				int count=dstData.mSubtitleSet.size();
				for(int i=0;i<count;i++){
					SubtitleImpl s=dstData.mSubtitleSet.get(i);
					
					s.checkItemCount=0;
					for(Long childUniqId :s.mWholeChildItemIdSet){
						if(tempSet.contains(childUniqId)){
							s.checkItemCount++;
							newSet.add(childUniqId);
						}
					}
					s.subtitleListIsChecked =(s.checkItemCount==s.mChildItemIDList.size());
				}
				tempSet.clear();
				tempSet.addAll(newSet);
			}
		}
		/**
		 * Makes dstData use this set's mFlagList object, so later selections on either set show in
		 * both. For each dstData subtitle whose subtitleId string matches one here, it copies the
		 * selected count and visible-when-collapsed entries and recomputes the checked flag. If
		 * the match is collapsed here, it toggles the dstData subtitle, which collapses it because
		 * dstData subtitles start expanded. Unmatched subtitles keep their built state.
		 */
		private synchronized void copyStatus(final ListItemAndSubtitleSet dstData) {
			dstData.mFlagList=this.mFlagList;

			int count=dstData.mSubtitleSet.size();
			for(int i=0;i<count;i++){
				SubtitleImpl bs=dstData.mSubtitleSet.get(i);
				SubtitleImpl fs=findSubtitle(bs.subtitleId);
				if(fs!=null){
					bs.checkItemCount=fs.checkItemCount;
					// The front's visible-when-collapsed map is re-keyed to the new child indexes.
					// invalidateVisibleItem builds a new map, so the front's own map is left as it
					// is.
					bs.setVisibleItem(fs.mVisibleWhenSubtitleCollapseIndex);
                    // Uses the count after invalidateVisibleItem has subtracted entries whose
                    // items are gone.
                    bs.subtitleListIsChecked=(bs.checkItemCount==bs.mChildItemIDList.size());
                    if(!fs.isExpanded()){
                        dstData.changeSubtitleState(bs.id);
                    }
                }
			}
		}
		/**
		 * Linear match on the subtitleId string; a null id or no match returns null.
		 */
		private SubtitleImpl findSubtitle(String id){
			if(id!=null){
				final int count=mSubtitleSet.size();
				for(int i=0;i<count;i++){
					if(id.equals(mSubtitleSet.get(i).subtitleId)){
						return mSubtitleSet.get(i);
					}
				}
			}
			return null;
		}
		
		public Subtitle getNewSubtitle(){
			return getNewSubtitleInternal(false);		    
		}
		public Subtitle getNewRowSubtitle(){
			return getNewSubtitleInternal(true);		    
		}
		/**
		 * The new subtitle's id is its index in mSubtitleSet. A real subtitle appends a header row
		 * and starts expanded. A fake one from getNewRowSubtitle gets only an expanded flag and no
		 * header row.
		 */
		private Subtitle getNewSubtitleInternal(boolean isFake){
			final int subtitleIndex=mSubtitleSet.size();
		    SubtitleImpl s=new SubtitleImpl(subtitleIndex,isFake);    
		    mSubtitleSet.add(s);
		    return s;		    
		}

		/**
		 * Headers plus the child rows currently shown.
		 */
		public int getCount() {
			int count=0;
			if(mSubtitleIndex!=null){
				count=mSubtitleIndex.size();
			}
			return count;
		}

		/**
		 * The row holds a subtitle id. If that subtitle's header sits at this row, the subtitle
		 * itself is returned; otherwise the subtitle maps the row to one of its children.
		 * Positions past the end give null.
		 */
		public ListItemData getListItemData(final int position) {
			ListItemData data=null;
			if(mSubtitleSet!=null && position<mSubtitleIndex.size()){
				final int id=mSubtitleIndex.get(position);
				data=(mSubtitleIndex.getPosition(id)==position) ? mSubtitleSet.get(id)
						: mSubtitleSet.get(id).getListItemData(position);
			}
			return data;
		}

		/**
		 * Toggles one subtitle and ignores an index at or past the subtitle count. Collapsing
		 * keeps one row per visible-when-collapsed entry, and expanding restores the rest.
		 */
		public void changeSubtitleState(final int subTitleIndex) {
			if(mSubtitleSet!=null && mSubtitleSet.size()!=0 && mSubtitleSet.size()>subTitleIndex){
				if(mSubtitleIndex.isExpanded(subTitleIndex)){
					removeChildrenFromListInternal(subTitleIndex);
					mSubtitleIndex.expand(subTitleIndex, false);
				}else{
					addChildrenToListInternal(subTitleIndex);
					mSubtitleIndex.expand(subTitleIndex, true);
				}
			}
		}

		/**
		 * Replaces the live index with a copy of the saveInitialState snapshot, so copyStateTo
		 * must have run on this set first. Every subtitle returns to its built expand state, and
		 * only the front set notifies the callback.
		 */
		public void expandSubtitles() {
			mSubtitleIndex=new SubtitleContainer(mInitialSubtitleIndex);
			if(this==mFrontDataSet){
				mCallback.onItemCountChanged();
			}
			Log.d(TAG,"expandSubtitles count = "+String.valueOf(getCount()));
		}

		/**
		 * Runs only when subtitle 0 has a header row. It rebuilds the index with every subtitle
		 * collapsed: a header, then one row per visible-when-collapsed entry. Example: two
		 * subtitles with 0 and 2 such entries give rows [0, 1, 1, 1].
		 */
		public void callapseSubtitles() {
			if(mSubtitleIndex.getPosition(0)>=0){
				mSubtitleIndex=new SubtitleContainer();
				final int size=mSubtitleSet.size();
				for(int i=0;i<size;i++){
					SubtitleImpl s=mSubtitleSet.get(i);
					mSubtitleIndex.add(s.id, true, false);
					final int visibleCount=s.mVisibleWhenSubtitleCollapseIndex.size();
					for(int j=0;j<visibleCount;j++){
						mSubtitleIndex.add(s.id, false);
					}
				}
				if(this==mFrontDataSet){
					mCallback.onItemCountChanged();
				}
				Log.d(TAG,"callapseSubtitles count = "+String.valueOf(getCount()));
			}
		}

		/**
		 * Adjusts checkItemCount only when the selection set really changed, so a repeated call
		 * leaves the count as it is. The subtitle becomes checked, and its subtitleId joins the
		 * conversation set, once every child is selected. Unknown ids do nothing.
		 */
		public void selectItem(final long itemId, final boolean selected) {
			if(mItemIdIndexPair.get(itemId)!=null){
				final int subtitleId=mItemIdIndexPair.get(itemId).subtitleid;
				final int itemid=mItemIdIndexPair.get(itemId).itemid;
				SubtitleImpl s=mSubtitleSet.get(subtitleId);
				if(selected){
					if(addSelectedItem(itemId)){
						s.checkItemCount++;
					}
				}else if(removeSelectedItem(itemId)){
					s.checkItemCount--;
				}
				final boolean subtitleCheckStatus=s.subtitleListIsChecked;
				if(s.mChildItemIDList.size()==s.checkItemCount){
					s.subtitleListIsChecked=true;
					selectSubtitle(s.subtitleId);
				}else{
					s.subtitleListIsChecked=false;
					unselectSubtitle(s.subtitleId);
				}
				if(subtitleCheckStatus!=s.subtitleListIsChecked){
					// The callback fires only when the checked flag flips, and this method does
					// not check that this is the front set.
					mCallback.onItemCountChanged();
				}
				Log.d(TAG,"selectItem count = "+String.valueOf(getCount()));
			}
		}

		/**
		 * Adds only the rows not already shown. Example: 5 children with 2 rows kept while
		 * collapsed inserts 3 rows after the header.
		 */
		private void addChildrenToListInternal(final int subtitleId) {
			SubtitleImpl s=mSubtitleSet.get(subtitleId);
			final int childcount=s.mChildItemIDList.size();
			mSubtitleIndex.insert(subtitleId, s.id, childcount-mSubtitleIndex.getCount(subtitleId));
			if(this==mFrontDataSet){
				mCallback.onItemCountChanged();
			}
			Log.d(TAG,"addChildrenToListInternal count = "+String.valueOf(getCount()));
		}

		/**
		 * Removes the rows directly after the header, one per visible-when-collapsed entry, which
		 * is what removeChildrenFromListInternal leaves behind.
		 */
		private void removeVisibleChildrenFromListInternal(final int subtitleId) {
			SubtitleImpl s=mSubtitleSet.get(subtitleId);
			final int position=mSubtitleIndex.getPosition(subtitleId);
			final int fromIndex=position+1;
			final int toIndex=fromIndex+s.mVisibleWhenSubtitleCollapseIndex.size();
			mSubtitleIndex.removeRange(subtitleId, fromIndex, toIndex);
			if(this==mFrontDataSet){
				mCallback.onItemCountChanged();
			}
			Log.d(TAG,"removeVisibleChildrenFromListInternal count = "+String.valueOf(getCount()));
		}

		/**
		 * Removes all child rows except one per visible-when-collapsed entry. Example: header at
		 * 4, 5 children and 2 visible entries give fromIndex 5 and toIndex 8, so three rows go and
		 * two stay.
		 */
		private void removeChildrenFromListInternal(final int subtitleId) {
			SubtitleImpl s=mSubtitleSet.get(subtitleId);
			final int childcount=s.mChildItemIDList.size();
			final int position=mSubtitleIndex.getPosition(subtitleId);
			final int fromIndex=position+1;
			final int toIndex=fromIndex+childcount-s.mVisibleWhenSubtitleCollapseIndex.size();
			mSubtitleIndex.removeRange(subtitleId, fromIndex, toIndex);
			if(this==mFrontDataSet){
				mCallback.onItemCountChanged();
			}
			Log.d(TAG,"removeChildrenFromListInternal count = "+String.valueOf(getCount()));
		}

		/**
		 * Selecting sets the count to the child count and adds every child id and the subtitleId
		 * string; unselecting does the reverse. No rows change and no callback fires. Out-of-range
		 * ids are ignored.
		 */
		public void selectSubtitle(final int subtitleId, final boolean selected) {
			if(mSubtitleSet.size()!=0 && mSubtitleSet.size()>subtitleId){
				SubtitleImpl s=mSubtitleSet.get(subtitleId);
				if(selected){
					s.subtitleListIsChecked=true;
					s.setVisibleAllChildWhenCollapse();
					seletecAllChild(subtitleId);
					selectSubtitle(s.subtitleId);
				}else{
					s.subtitleListIsChecked=false;
					s.unsetVisibleAllChildWhenCollapse();
					unselectAllChild(subtitleId);
					unselectSubtitle(s.subtitleId);
				}
			}
		}

		/**
		 * Selects each subtitle as selectSubtitle does, but without a bounds check.
		 */
		public void selectAll() {
			for(SubtitleImpl s:mSubtitleSet){
				s.subtitleListIsChecked=true;
				s.setVisibleAllChildWhenCollapse();
				seletecAllChild(s.getId());
				selectSubtitle(s.subtitleId);
			}
		}

		public Content getItemContentFromItemId(final long itemId) {
			PairData pd=mItemIdIndexPair.get(itemId);
			final Content content;
			if(pd!=null){
				SubtitleImpl s=mSubtitleSet.get(pd.subtitleid);
				content=s.mChildItemIDList.get(pd.itemid);
			}else{
				content=null;
			}
			return content;
		}

		/**
		 * Adds one plus the child index to the header row. This matches the real row only while
		 * every earlier child is shown, that is, while the subtitle is expanded. Example: header
		 * at 4 and child 2 give 7; unknown ids give -1.
		 */
		public int getPositionFromItemId(final long itemId) {
			PairData pd=mItemIdIndexPair.get(itemId);
			final int position;
			if(pd!=null){
				final int subtitlePosition=mSubtitleIndex.getPosition(pd.subtitleid);
				position=pd.itemid+subtitlePosition+1;
			}else{
				position=-1;
			}
			return position;
		}

		/**
		 * A message row: id is its index in the parent's child list, and type 1 marks it as not a
		 * subtitle.
		 */
		private class ContentImpl extends Content {
			protected ContentImpl(final int i,final int parentId){
				super();
				this.id=i;
				this.type=1;
				mParentId=parentId;
			}
			private int mCursorPosition;
			int id=0;
			private String mFastScrollIndex;
			private long mItemUniqId=0;
			private int mFavor;
			private boolean mIsRead;
			private int mType;
			private int mParentId;
			
			/**
			 * Registers the item in mItemIdIndexPair and in the parent's whole-child set and index
			 * map. Until this runs, the row has item id 0 and cannot be found by id.
			 */
			@Override
			public void setData(final long itemId, int cursorPosition,final String string, final boolean isRead, final int favor, final int type) {
				this.mCursorPosition=cursorPosition;
				mItemIdIndexPair.put(itemId, new PairData(mParentId, this.id, cursorPosition));
				mFastScrollIndex=string;
				mItemUniqId=itemId;
				mSubtitleSet.get(mParentId).mWholeChildItemIdSet.add(itemId);
				mSubtitleSet.get(mParentId).mWholeChildIndex.put(this.id, itemId);
				this.mIsRead=isRead;
				this.mFavor=favor;
				this.mType=type;
			}
			@Override
			public int getCursorPosition() {
				return mCursorPosition;
			}
			
			@Override
			public int getParentId() {
				return mParentId;
			}
			@Override
			public boolean isSelected() {
				return ListItemAndSubtitleSet.this.isSelected(mItemUniqId);
			}
		
			@Override
			public long getCursorId(){
				return mItemUniqId;
			}
		
		}

		/**
		 * Constructing one registers it in the live index, so it is created through
		 * getNewSubtitleInternal, which keeps id equal to its list index.
		 */
		private class SubtitleImpl extends Subtitle{
			int id=0;
            /**
             * Child index to item id for the children kept as rows while collapsed; sorted keys
             * fix their row order. Filled from the front set through setVisibleItem.
             */
            SparseLongArray mVisibleWhenSubtitleCollapseIndex = new SparseLongArray();
			final SparseLongArray mWholeChildIndex = new SparseLongArray();
            final HashSet<Long>mWholeChildItemIdSet=new HashSet<Long>();
            /**
             * Number of this subtitle's children in the selection, compared with the child count
             * to set the checked flag.
             */
            int checkItemCount=0;
			protected SubtitleImpl(final int i, final boolean isFake){
				super();
				this.id=i;
				if(!isFake){
					mSubtitleIndex.add(id, true ,true);
				}else{
					mSubtitleIndex.addFake(id , true);
				}
				type=0;
			}
			protected ArrayList<ContentImpl> mChildItemIDList = new ArrayList<ContentImpl>();
		    @Override
			public ContentImpl getNewChildItem(){
				final int childIndex=mChildItemIDList.size();
				final ContentImpl c=new ContentImpl(childIndex,id);
				mChildItemIDList.add(c);
				mSubtitleIndex.add(id,false);
				return c;
			}
			
			/**
			 * Turns an absolute row into an offset below the header. When expanded, the offset is
			 * the child index, and null comes back past the end. When collapsed, the offset picks
			 * the n-th visible-when-collapsed entry, whose key is the child index.
			 */
			public ContentImpl getListItemData(final int position){
				final int childIndex=position-(mSubtitleIndex.getPosition(id)+1);
				final ContentImpl retV;
				if(isExpanded()){
					if(mChildItemIDList.size()<=childIndex){
						retV= null;
					}else{
						retV= mChildItemIDList.get(childIndex);
					}
				}else{
					retV= mChildItemIDList.get(mVisibleWhenSubtitleCollapseIndex.keyAt(childIndex));
                }
				return retV;
			}
			@Override
			public boolean isExpanded(){
				return mSubtitleIndex.isExpanded(id);
			}			

			/**
			 * Sets only the selected count to all children; the visible map is left as it is.
			 */
			public void setVisibleAllChildWhenCollapse() {
				checkItemCount=mChildItemIDList.size();
			}

			public void unsetVisibleAllChildWhenCollapse() {
				checkItemCount=0;
			}
			
			/**
			 * Linear search by item id; returns -1 when the item is not a child.
			 */
			private int getIdOfChildFromItemId(long c) {
				final int count=mChildItemIDList.size();
				for(int i=0;i<count;i++){
					if(mChildItemIDList.get(i).mItemUniqId==c){
						return i;
					}
				}
				return -1;
			}
			/**
			 * Re-keys each visible entry to the index its item now has among the children. Entries
			 * whose item is missing are dropped, and each one lowers checkItemCount by one.
			 * Example: entry 3→42 becomes 1→42 when item 42 is now the second child.
			 */
			private void invalidateVisibleItem() {
				final int count=mVisibleWhenSubtitleCollapseIndex.size();
				final SparseLongArray tempBuf=new SparseLongArray();
				for(int i=0;i<count;i++){
					final int key=mVisibleWhenSubtitleCollapseIndex.keyAt(i);
					final long itemId=mVisibleWhenSubtitleCollapseIndex.valueAt(i);
					final int newKey=getIdOfChildFromItemId(itemId);
					if(newKey==-1){
						checkItemCount--;
                    } else {
						tempBuf.put(newKey, itemId);
					}
				}
				mVisibleWhenSubtitleCollapseIndex=tempBuf;
			}
			private void setVisibleItem(SparseLongArray lst) {
				mVisibleWhenSubtitleCollapseIndex=lst;
				invalidateVisibleItem();
			}
			
			/**
			 * Subtitles have no cursor row, so callers check isSubtitle before asking.
			 */
			@Override
			public int getCursorPosition(){
				throw new IllegalStateException("subtitle has not cursor position");
			}
			@Override
			public int getId() {
				return id;
			}
			@Override
			public Content getFirstChildItem() {
				return (mChildItemIDList.size()>0?mChildItemIDList.get(0):null);
			}
		}
	}
    /**
     * The set is not kept here until it is passed to registerWaitingData.
     */
    public ListItemAndSubtitleSet getCleanBackDataSet(){
    	return new ListItemAndSubtitleSet();		
	}
	
	 /**
	  * The set the list shows; every read-side wrapper goes through it.
	  */
	 ListItemAndSubtitleSet mFrontDataSet;
	 /**
	  * A built set awaiting switchBackDataToFront; null once promoted or cleared.
	  */
	 ListItemAndSubtitleSet mWaitingDataSet;
    
    public MessageListItemDataSet(Callback callback) {
		super();
		if(callback==null){
			throw new IllegalArgumentException();
		}
		mCallback = callback;
	}
	/**
	 * The last count logged by getCount, used only to log changes.
	 */
	private int prevCount=0;
	
	/**
	 * Promotes the waiting set and empties the waiting slot; returns false when nothing is
	 * waiting.
	 */
	public boolean switchBackDataToFront(){
		boolean retV;
		if(mWaitingDataSet==null){
			Log.w(TAG, "Back data is not ready");
			retV= false;
		}else{
			if(mWaitingDataSet!=null){
				mFrontDataSet=mWaitingDataSet;
				mWaitingDataSet=null;
			}
			if(mFrontDataSet!=null){
				Log.d(TAG,"switching ("+String.valueOf(mFrontDataSet.hashCode())+") front data count "+mFrontDataSet.getCount());
			}
			retV= true;
		}
		return retV;
	}
	
	/**
	 * The front set rewrites dstData's selection state against dstData's own items.
	 */
	public void validateSelections(final ListItemAndSubtitleSet dstData) {
        if (mFrontDataSet != null && dstData != null) {
            mFrontDataSet.validateSelections(dstData);
        }
		Log.d(TAG,"validateSelectionsWithGrowingDataSet");
	}
	/**
	 * The snapshot is taken before copyStatus collapses subtitles, so expandSubtitles later
	 * restores the set as built, with real subtitles expanded.
	 */
	public void copyStateTo(final ListItemAndSubtitleSet dstData){
        if (dstData != null) {
            dstData.saveInitialState();
        }
        if (mFrontDataSet != null && dstData != null) {
            mFrontDataSet.copyStatus(dstData);
        }
		Log.d(TAG,"copyStateToGrowingDataSet");
	}

	/**
	 * A null argument is ignored; otherwise the previous waiting set's cursor is closed before it
	 * is replaced.
	 */
	public void registerWaitingData(ListItemAndSubtitleSet dataSet) {
		if(dataSet!=null){
			clearWaitingData();
			mWaitingDataSet=dataSet;
		}
	}
	
	public ListItemData getListItemData(int position) {
		return mFrontDataSet==null ? null : mFrontDataSet.getListItemData(position);
	}

    public boolean isRead(long uniqId) {
		return mFrontDataSet==null ? false : mFrontDataSet.isRead(uniqId);
	}
    
    public int getFavorState(long uniqId) {
		return mFrontDataSet==null ? 0 : mFrontDataSet.getFavorState(uniqId);
	}
    
    public int getMessageType(long uniqId) {
		return mFrontDataSet==null ? 0 : mFrontDataSet.getMessageType(uniqId);
	}
    
    public String getSubtitleId(long uniqId) {
		return mFrontDataSet==null ? null : mFrontDataSet.getSubtitleId(uniqId);
	}
    public String getAccountName() {
		return mFrontDataSet==null ? null : mFrontDataSet.getAccountName();
	}
	public int getCount() {
		int count=0;
		if(mFrontDataSet!=null){
			count=mFrontDataSet.getCount();
			if(count!=prevCount){
				StringBuilder message=new StringBuilder();
				message.append("count changed to ").append(count).append(" from ").append(prevCount);
				Log.d(TAG,message.toString());
				prevCount=count;
			}
		}
		return count;
	}
    
    public boolean isContains(long itemId){
    	return mFrontDataSet==null ? false :  mFrontDataSet.isContains(itemId);
    }
    
    public ListItemAndSubtitleSet getDataSet(){
    	return mFrontDataSet;
    }
    
    public interface Callback {
		void onItemCountChanged();
	}
	final Callback mCallback;
	
	/**
	 * type 0 marks a subtitle header and 1 a message row.
	 */
	public abstract class ListItemData {
		int type;
		public boolean isSubtitle() {
			return type==0;
		}
		abstract public int getCursorPosition();
	}
	
	public abstract class Content extends ListItemData {
		abstract public void setData(long itemUniqId, int cursorPosition,String string,final boolean isRead, final int favor, final int type);
		abstract public int getParentId();
		abstract public boolean isSelected();
		abstract public long getCursorId();
		
		private Bundle mExtraData=new Bundle();
		/**
		 * Thread ids and conversation parcels are kept in a per-row Bundle; the getters return
		 * null until these are registered.
		 */
		public void registerThreadItems(long[] threadList) {
			mExtraData.putLongArray("threads", threadList);
		}
		public long[] getThreadItems() {
			return mExtraData.getLongArray("threads");
		}
        public void registerThreadItemPacks(ConversationData[] dataList) {
            mExtraData.putParcelableArray("threads_parcels", dataList);
        }
        public ConversationData[] getThreadItemPacks() {
            return (ConversationData[])mExtraData.getParcelableArray("threads_parcels");
        }
	}
	
	/**
	 * subtitleId is the key that matches subtitles across data sets, and it is the value stored in
	 * the conversation selection set.
	 */
	public abstract class Subtitle extends ListItemData {
		abstract public Content getFirstChildItem();
		abstract public Content getNewChildItem();
		abstract public int getId();
		public String subtitleItemList=null;
		public String subtitleItemListSub=null;
		public String subtitleItemListDate=null;
		public String subtitleItemCount=null;
		boolean subtitleListIsChecked=false;
		public int subtitleListIsRead=0;
		public int smsMessageCount=0;
		public long subtitleTimestamp=0;
		public long subtitleTodayMilli=0;
		public DateFormat subtitleDateformat=null;
		public String subtitleId=null;
		abstract  public boolean isExpanded();
		public boolean isSelected() {
			return subtitleListIsChecked;
		}
	}
	
	public void changeSubtitleState(int subTitleIndex) {
		if(mFrontDataSet!=null){
			mFrontDataSet.changeSubtitleState(subTitleIndex);
		}
	}
	
	public void expandSubtitles(){
		if(mFrontDataSet!=null){
			mFrontDataSet.expandSubtitles();
        }
    }
	public void callapseSubtitles(){
		if(mFrontDataSet!=null){
			mFrontDataSet.callapseSubtitles();
        }
    }

	public void selectItem(long cursorPosition,boolean unselect_select) {
		if(mFrontDataSet!=null){
			mFrontDataSet.selectItem(cursorPosition, unselect_select);
		}
	}
	
	public void selectSubtitle(int subtitleId,boolean unselect_select) {
		if(mFrontDataSet!=null){
			mFrontDataSet.selectSubtitle(subtitleId,unselect_select);
		}
	}

	public void selectAll() {
		if(mFrontDataSet!=null){
			mFrontDataSet.selectAll();
		}
	}
	
    public Set <Long> getSelectedSet() {
    	// Without a front set, a new empty set is returned, so changes to it are not kept.
    	return mFrontDataSet==null ? new HashSet<Long>() : mFrontDataSet.getSelectedSet();
	}
    public Set <String> getConversationSet() {
    	return mFrontDataSet==null ? new HashSet<String>() : mFrontDataSet.getConversationSet();
	}
	public boolean isSelected(long itemId) {
		return mFrontDataSet==null? false:mFrontDataSet.isSelected(itemId);
	}
	
	public void selectionClear(){
		// Skipped when no item is selected, even if conversation entries exist.
		if(mFrontDataSet!=null && mFrontDataSet.getSelectedSet().size() > 0) {
            mFrontDataSet.selectionClear();
        }
	}
	
	public int getCursorPosition(long itemId){
		return mFrontDataSet==null ? -1 : mFrontDataSet.getCursorPosition(itemId);
	}
	
	public Content getItemContentFromItemId(long itemId){
		return mFrontDataSet==null ? null : mFrontDataSet.getItemContentFromItemId(itemId);
	}
	public int getPositionFromItemId(long itemId){
		return mFrontDataSet==null ? -1 : mFrontDataSet.getPositionFromItemId(itemId);
	}
	
	public void makeSectionIndex(){
		if(mFrontDataSet!=null){
			mFrontDataSet.makeSectionList(false);
		}
	}
	public List<String> getSectionIndex(){
		return mFrontDataSet==null ? null :  mFrontDataSet.getSectionIndex();
	}

	/**
	 * Closes the waiting set's cursor through close2 before dropping the set.
	 */
	public void clearWaitingData(){
		if(mWaitingDataSet!=null && mWaitingDataSet.getCursor()!=null){
			mWaitingDataSet.getCursor().close2();
		}
		mWaitingDataSet=null;
	}
	public void clearFrontData(){
		if(mFrontDataSet!=null && mFrontDataSet.getCursor()!=null){
			mFrontDataSet.getCursor().close2();
		}
		mFrontDataSet=null;
	}
	public MessageListCursor getCursor(){
		return mFrontDataSet==null ? null : mFrontDataSet.getCursor();
	}
	public Set<Long> getAllItem() {
		return mFrontDataSet==null ? new HashSet<Long>() : mFrontDataSet.getAllItem() ;
	}
	
	
}
