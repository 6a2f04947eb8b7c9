package com.velberia.email.mail.attachment;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

/**
 * Drops the view references an AttachmentManagerFragment holds, accessing its fields directly, so
 * they must stay reachable from this package.
 */
public final class Generated_Release_AttachmentManagerFragment_Impl implements OnReleaseAble<AttachmentManagerFragment> {

	/**
	 * A null obj is ignored, and who only controls the debug log line. When callback is given, it
	 * sees each non-null field just before it is nulled; otherwise fields are simply cleared.
	 */
	@Override
	 public final void reset(final AttachmentManagerFragment obj,final OnReleaseObjCallback callback,boolean who){
		if(obj != null){
			if(who){
				Log.d("ReleaseLog", " start release: "+obj.getClass().getSimpleName()+getLog());
			}
			if(callback != null && obj.mEmptyView !=null ){
				callback.onPreRelease(obj.mEmptyView);
			}
			obj.mEmptyView =null;
			if(callback != null && obj.mLoadingIndicator !=null ){
				callback.onPreRelease(obj.mLoadingIndicator);
			}
			obj.mLoadingIndicator =null;
			if(callback != null && obj.mNoAttachment !=null ){
				callback.onPreRelease(obj.mNoAttachment);
			}
			obj.mNoAttachment =null;
			if(callback != null && obj.mRecyclerView !=null ){
				callback.onPreRelease(obj.mRecyclerView);
			}
			obj.mRecyclerView =null;
			if(callback != null && obj.mBottomLayout !=null ){
				callback.onPreRelease(obj.mBottomLayout);
			}
			obj.mBottomLayout =null;
			if(callback != null && obj.mActionBarView !=null ){
				callback.onPreRelease(obj.mActionBarView);
			}
			obj.mActionBarView =null;
			if(callback != null && obj.frameLayout !=null ){
				callback.onPreRelease(obj.frameLayout);
			}
			obj.frameLayout =null;
			if(callback != null && obj.mSearchInput !=null ){
				callback.onPreRelease(obj.mSearchInput);
			}
			obj.mSearchInput =null;
			if(callback != null && obj.mEmptyGroup !=null ){
				callback.onPreRelease(obj.mEmptyGroup);
			}
			obj.mEmptyGroup =null;
			if(callback != null && obj.mBackBtn !=null ){
				callback.onPreRelease(obj.mBackBtn);
			}
			obj.mBackBtn =null;
			if(callback != null && obj.mSortAttachment !=null ){
				callback.onPreRelease(obj.mSortAttachment);
			}
			obj.mSortAttachment =null;
			if(callback != null && obj.mAttachmentTitle !=null ){
				callback.onPreRelease(obj.mAttachmentTitle);
			}
			obj.mAttachmentTitle =null;
			if(callback != null && obj.mAttachmentSubtitle !=null ){
				callback.onPreRelease(obj.mAttachmentSubtitle);
			}
			obj.mAttachmentSubtitle =null;
			// mActionBarView was already cleared above, so here it is null and the callback is not
			// called for it a second time.
			if(callback != null && obj.mActionBarView !=null ){
				callback.onPreRelease(obj.mActionBarView);
			}
			obj.mActionBarView =null;
		}
	}

	 /**
	  * Names mActionBarView twice, matching the two passes in reset.
	  */
	 public final String getLog(){
		 return "{mEmptyView,mLoadingIndicator,mNoAttachment,mRecyclerView,mBottomLayout,mActionBarView,frameLayout,mSearchInput,mEmptyGroup,mBackBtn,mSortAttachment,mAttachmentTitle,mAttachmentSubtitle,mActionBarView}";
	}
}
