/*
 * Clears the view fields of an AttachmentManagerFragment. For each field, a non-null callback gets
 * onPreRelease with the current object, and the field is then set to null even when no callback is
 * passed. Passing who as true adds one debug log line with the class name and getLog's field list;
 * a null fragment does nothing.
 */
package com.velberia.email.mail.attachment;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_AttachmentManagerFragment_Impl implements OnReleaseAble<AttachmentManagerFragment> {

	@Override
	 public final void reset(final AttachmentManagerFragment obj,final OnReleaseObjCallback callback,boolean who){
		if(obj != null){
			if(who){
				Log.d("ReleaseLog", " start release: "+obj.getClass().getSimpleName()+getLog());
			}
			if(callback != null && obj.emptyTextView !=null ){
				callback.onPreRelease(obj.emptyTextView);
			}
			obj.emptyTextView =null;
			if(callback != null && obj.loadingProgressBar !=null ){
				callback.onPreRelease(obj.loadingProgressBar);
			}
			obj.loadingProgressBar =null;
			if(callback != null && obj.noAttachmentImageView !=null ){
				callback.onPreRelease(obj.noAttachmentImageView);
			}
			obj.noAttachmentImageView =null;
			if(callback != null && obj.recyclerView !=null ){
				callback.onPreRelease(obj.recyclerView);
			}
			obj.recyclerView =null;
			if(callback != null && obj.mActionBarView !=null ){
				callback.onPreRelease(obj.mActionBarView);
			}
			obj.mActionBarView =null;
			if(callback != null && obj.searchContainer !=null ){
				callback.onPreRelease(obj.searchContainer);
			}
			obj.searchContainer =null;
			if(callback != null && obj.searchInput !=null ){
				callback.onPreRelease(obj.searchInput);
			}
			obj.searchInput =null;
			if(callback != null && obj.emptyViewGroup !=null ){
				callback.onPreRelease(obj.emptyViewGroup);
			}
			obj.emptyViewGroup =null;
			if(callback != null && obj.startIconView !=null ){
				callback.onPreRelease(obj.startIconView);
			}
			obj.startIconView =null;
			// mActionBarView was already set to null above, so this second check never reaches the
			// callback, and the view is reported only once.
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
		 return "{emptyTextView,loadingProgressBar,noAttachmentImageView,recyclerView,mActionBarView,searchContainer,searchInput,emptyViewGroup,startIconView,mActionBarView}";
	}
}
