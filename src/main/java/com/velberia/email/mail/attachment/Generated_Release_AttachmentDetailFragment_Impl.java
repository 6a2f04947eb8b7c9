/*
 * Clears the view fields of an AttachmentDetailFragment so that the fragment no longer holds its
 * views after release. For each of the eleven fields in turn, a non-null callback is first given
 * the field's current object through onPreRelease. The field is then set to null whether or not a
 * callback was passed. The who flag only adds a debug log line with the class name and, through
 * getLog, the list of cleared fields.
 */
package com.velberia.email.mail.attachment;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_AttachmentDetailFragment_Impl implements OnReleaseAble<AttachmentDetailFragment> {

	@Override
	 public final void reset(final AttachmentDetailFragment obj,final OnReleaseObjCallback callback,boolean who){
		// A null fragment is ignored, so reset does nothing and logs nothing for it.
		if(obj != null){
			if(who){
				Log.d("ReleaseLog", " start release: "+obj.getClass().getSimpleName()+getLog());
			}
			if(callback != null && obj.formatImage !=null ){
				callback.onPreRelease(obj.formatImage);
			}
			obj.formatImage =null;
			if(callback != null && obj.nameView !=null ){
				callback.onPreRelease(obj.nameView);
			}
			obj.nameView =null;
			if(callback != null && obj.receiveTimeView !=null ){
				callback.onPreRelease(obj.receiveTimeView);
			}
			obj.receiveTimeView =null;
			if(callback != null && obj.sizeView !=null ){
				callback.onPreRelease(obj.sizeView);
			}
			obj.sizeView =null;
			if(callback != null && obj.senderView !=null ){
				callback.onPreRelease(obj.senderView);
			}
			obj.senderView =null;
			if(callback != null && obj.progressBar !=null ){
				callback.onPreRelease(obj.progressBar);
			}
			obj.progressBar =null;
			if(callback != null && obj.contentLayout !=null ){
				callback.onPreRelease(obj.contentLayout);
			}
			obj.contentLayout =null;
			if(callback != null && obj.progressLayout !=null ){
				callback.onPreRelease(obj.progressLayout);
			}
			obj.progressLayout =null;
			if(callback != null && obj.otherOpenAppButton !=null ){
				callback.onPreRelease(obj.otherOpenAppButton);
			}
			obj.otherOpenAppButton =null;
			if(callback != null && obj.selectFileText !=null ){
				callback.onPreRelease(obj.selectFileText);
			}
			obj.selectFileText =null;
			if(callback != null && obj.mActionBarView !=null ){
				callback.onPreRelease(obj.mActionBarView);
			}
			obj.mActionBarView =null;
		}
	}

	 /**
	  * Lists the field names in the same order that reset clears them; it is used only in the log
	  * line.
	  */
	 public final String getLog(){
		 return "{formatImage,nameView,receiveTimeView,sizeView,senderView,progressBar,contentLayout,progressLayout,otherOpenAppButton,selectFileText,mActionBarView}";
	}
}
