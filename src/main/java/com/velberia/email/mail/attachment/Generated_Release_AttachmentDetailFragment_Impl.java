package com.velberia.email.mail.attachment;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

/**
 * Drops the view references an AttachmentDetailFragment holds. It reads and writes the fragment's
 * fields directly, so they must stay reachable from this package.
 */
public final class Generated_Release_AttachmentDetailFragment_Impl implements OnReleaseAble<AttachmentDetailFragment> {

	/**
	 * A null obj is ignored, and who only decides whether the debug line is logged. When callback
	 * is given, it sees each non-null field before that field is set to null. Without a callback
	 * the fields are still cleared.
	 */
	@Override
	 public final void reset(final AttachmentDetailFragment obj,final OnReleaseObjCallback callback,boolean who){
		if(obj != null){
			if(who){
				Log.d("ReleaseLog", " start release: "+obj.getClass().getSimpleName()+getLog());
			}
			if(callback != null && obj.mFormatImage !=null ){
				callback.onPreRelease(obj.mFormatImage);
			}
			obj.mFormatImage =null;
			if(callback != null && obj.mAttachmentName !=null ){
				callback.onPreRelease(obj.mAttachmentName);
			}
			obj.mAttachmentName =null;
			if(callback != null && obj.mReceiveTime !=null ){
				callback.onPreRelease(obj.mReceiveTime);
			}
			obj.mReceiveTime =null;
			if(callback != null && obj.mAttachmentSize !=null ){
				callback.onPreRelease(obj.mAttachmentSize);
			}
			obj.mAttachmentSize =null;
			if(callback != null && obj.mAttachmentSender !=null ){
				callback.onPreRelease(obj.mAttachmentSender);
			}
			obj.mAttachmentSender =null;
			if(callback != null && obj.mProgressBar !=null ){
				callback.onPreRelease(obj.mProgressBar);
			}
			obj.mProgressBar =null;
			if(callback != null && obj.mContentLayout !=null ){
				callback.onPreRelease(obj.mContentLayout);
			}
			obj.mContentLayout =null;
			if(callback != null && obj.mProgressLayout !=null ){
				callback.onPreRelease(obj.mProgressLayout);
			}
			obj.mProgressLayout =null;
			if(callback != null && obj.mOtherOpenAppButton !=null ){
				callback.onPreRelease(obj.mOtherOpenAppButton);
			}
			obj.mOtherOpenAppButton =null;
			if(callback != null && obj.mSelectFileText !=null ){
				callback.onPreRelease(obj.mSelectFileText);
			}
			obj.mSelectFileText =null;
			if(callback != null && obj.mActionBarView !=null ){
				callback.onPreRelease(obj.mActionBarView);
			}
			obj.mActionBarView =null;
		}
	}

	 /**
	  * Field list appended to the release log; keep it matching the fields cleared in reset.
	  */
	 public final String getLog(){
		 return "{mFormatImage,mAttachmentName,mReceiveTime,mAttachmentSize,mAttachmentSender,mProgressBar,mContentLayout,mProgressLayout,mOtherOpenAppButton,mSelectFileText,mActionBarView}";
	}
}
