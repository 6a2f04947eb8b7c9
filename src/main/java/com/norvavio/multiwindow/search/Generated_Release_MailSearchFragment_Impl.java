/*
 * Clears the view references a MailSearchFragment holds so they can be released. reset visits
 * seven fields in a fixed order: for each one it hands a non-null value to the callback's
 * onPreRelease, then sets the field to null. getLog lists the same field names in the same order
 * for the optional debug line. A null target does nothing, and a null callback still clears every
 * field.
 */
package com.norvavio.multiwindow.search;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_MailSearchFragment_Impl implements OnReleaseAble<MailSearchFragment> {

  @Override
  public final void reset(final MailSearchFragment target,
                          final OnReleaseObjCallback onReleaseObjCallback,
                          final boolean isLog) {
    // The fields are read and written directly, so they must stay visible from this package.
    if (target != null) {
      if (isLog) {
        // With a MailSearchFragment target the line reads " start release:
        // MailSearchFragment{searchEdit,suggestionList,resultList,searchTab,cancelView,noMailView,mActionBarView}".
        Log.d("ReleaseLog", " start release: " + target.getClass().getSimpleName() + getLog());
      }
      if (onReleaseObjCallback != null && target.searchEdit != null) {
        onReleaseObjCallback.onPreRelease(target.searchEdit);
      }
      target.searchEdit = null;
      if (onReleaseObjCallback != null && target.suggestionList != null) {
        onReleaseObjCallback.onPreRelease(target.suggestionList);
      }
      target.suggestionList = null;
      if (onReleaseObjCallback != null && target.resultList != null) {
        onReleaseObjCallback.onPreRelease(target.resultList);
      }
      target.resultList = null;
      if (onReleaseObjCallback != null && target.searchTab != null) {
        onReleaseObjCallback.onPreRelease(target.searchTab);
      }
      target.searchTab = null;
      if (onReleaseObjCallback != null && target.cancelView != null) {
        onReleaseObjCallback.onPreRelease(target.cancelView);
      }
      target.cancelView = null;
      if (onReleaseObjCallback != null && target.noMailView != null) {
        onReleaseObjCallback.onPreRelease(target.noMailView);
      }
      target.noMailView = null;
      if (onReleaseObjCallback != null && target.mActionBarView != null) {
        onReleaseObjCallback.onPreRelease(target.mActionBarView);
      }
      target.mActionBarView = null;
    }
  }

  /**
   * Keep this list in step with the fields that reset clears.
   */
  public final String getLog() {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("{");
    stringBuilder.append("searchEdit,");
    stringBuilder.append("suggestionList,");
    stringBuilder.append("resultList,");
    stringBuilder.append("searchTab,");
    stringBuilder.append("cancelView,");
    stringBuilder.append("noMailView,");
    stringBuilder.append("mActionBarView");
    stringBuilder.append("}");
    return stringBuilder.toString();
  }
}
