/*
 * Holds the six arguments of a compose dialog, five int ids and one message string, in one untyped
 * map. fromBundle fills the map from a Bundle and supplies a default for every key the Bundle
 * lacks. toBundle writes every key back with the same defaults, so the two round-trip. The nested
 * Builder fills a map of its own and copies it into a new instance on build. Getters cast entries
 * from the map, so they rely on each key being present.
 */
package com.norvavio.multiwindow.compose;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import com.android.email.R;

import java.util.HashMap;

public class ComposeDialogFragmentArgs implements NavArgs {
  /**
   * Keys are the bundle key strings; values are boxed Integers for the five ids and a String for
   * the message, and the raw map makes every read cast.
   */
  private final HashMap arguments = new HashMap();

  private ComposeDialogFragmentArgs() {
  }

  /**
   * Copies the builder's entries, so setters called on the builder afterwards do not change this
   * instance.
   */
  @SuppressWarnings("unchecked")
  private ComposeDialogFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static ComposeDialogFragmentArgs fromBundle(@NonNull Bundle bundle) {
    ComposeDialogFragmentArgs __result = new ComposeDialogFragmentArgs();
    // Sets the class loader before any read so the Bundle can unparcel its contents with this
    // app's classes.
    bundle.setClassLoader(ComposeDialogFragmentArgs.class.getClassLoader());
    // Each key present in the bundle is copied, and each missing key gets a default; for example,
    // a bundle holding only type = 2 yields titleId = R.string.recipient_needed_title, type = 2,
    // the other ids 0 and an empty message.
    if (bundle.containsKey("title_id")) {
      int titleId;
      titleId = bundle.getInt("title_id");
      __result.arguments.put("title_id", titleId);
    } else {
      __result.arguments.put("title_id", R.string.recipient_needed_title);
    }
    if (bundle.containsKey("type")) {
      int type;
      type = bundle.getInt("type");
      __result.arguments.put("type", type);
    } else {
      __result.arguments.put("type", 0);
    }
    if (bundle.containsKey("message_id")) {
      int messageId;
      messageId = bundle.getInt("message_id");
      __result.arguments.put("message_id", messageId);
    } else {
      __result.arguments.put("message_id", 0);
    }
    if (bundle.containsKey("negative_id")) {
      int negativeId;
      negativeId = bundle.getInt("negative_id");
      __result.arguments.put("negative_id", negativeId);
    } else {
      __result.arguments.put("negative_id", 0);
    }
    if (bundle.containsKey("positive_id")) {
      int positiveId;
      positiveId = bundle.getInt("positive_id");
      __result.arguments.put("positive_id", positiveId);
    } else {
      __result.arguments.put("positive_id", 0);
    }
    // A message key that is present but holds null is rejected, while an absent key becomes the
    // empty string.
    if (bundle.containsKey("message")) {
      String message;
      message = bundle.getString("message");
      if (message == null) {
        throw new IllegalArgumentException("Argument \"message\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("message", message);
    } else {
      __result.arguments.put("message", "");
    }
    return __result;
  }

  /**
   * Unboxes the stored Integer. fromBundle always stores one, but an instance built from a Builder
   * that never set this key has no entry, and the cast then throws NullPointerException. The same
   * holds for the other int getters.
   */
  @SuppressWarnings("unchecked")
  public int getTitleId() {
    return (int) arguments.get("title_id");
  }

  @SuppressWarnings("unchecked")
  public int getType() {
    return (int) arguments.get("type");
  }

  @SuppressWarnings("unchecked")
  public int getMessageId() {
    return (int) arguments.get("message_id");
  }

  @SuppressWarnings("unchecked")
  public int getNegativeId() {
    return (int) arguments.get("negative_id");
  }

  @SuppressWarnings("unchecked")
  public int getPositiveId() {
    return (int) arguments.get("positive_id");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getMessage() {
    return (String) arguments.get("message");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("title_id")) {
      int titleId = (int) arguments.get("title_id");
      __result.putInt("title_id", titleId);
    } else {
      __result.putInt("title_id", R.string.recipient_needed_title);
    }
    if (arguments.containsKey("type")) {
      int type = (int) arguments.get("type");
      __result.putInt("type", type);
    } else {
      __result.putInt("type", 0);
    }
    if (arguments.containsKey("message_id")) {
      int messageId = (int) arguments.get("message_id");
      __result.putInt("message_id", messageId);
    } else {
      __result.putInt("message_id", 0);
    }
    if (arguments.containsKey("negative_id")) {
      int negativeId = (int) arguments.get("negative_id");
      __result.putInt("negative_id", negativeId);
    } else {
      __result.putInt("negative_id", 0);
    }
    if (arguments.containsKey("positive_id")) {
      int positiveId = (int) arguments.get("positive_id");
      __result.putInt("positive_id", positiveId);
    } else {
      __result.putInt("positive_id", 0);
    }
    if (arguments.containsKey("message")) {
      String message = (String) arguments.get("message");
      __result.putString("message", message);
    } else {
      __result.putString("message", "");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    ComposeDialogFragmentArgs that = (ComposeDialogFragmentArgs) object;
    if (arguments.containsKey("title_id") != that.arguments.containsKey("title_id")) {
      return false;
    }
    if (getTitleId() != that.getTitleId()) {
      return false;
    }
    if (arguments.containsKey("type") != that.arguments.containsKey("type")) {
      return false;
    }
    if (getType() != that.getType()) {
      return false;
    }
    if (arguments.containsKey("message_id") != that.arguments.containsKey("message_id")) {
      return false;
    }
    if (getMessageId() != that.getMessageId()) {
      return false;
    }
    if (arguments.containsKey("negative_id") != that.arguments.containsKey("negative_id")) {
      return false;
    }
    if (getNegativeId() != that.getNegativeId()) {
      return false;
    }
    if (arguments.containsKey("positive_id") != that.arguments.containsKey("positive_id")) {
      return false;
    }
    if (getPositiveId() != that.getPositiveId()) {
      return false;
    }
    if (arguments.containsKey("message") != that.arguments.containsKey("message")) {
      return false;
    }
    // The message is compared with equals and a null check, not by reference.
    if (getMessage() != null ? !getMessage().equals(that.getMessage()) : that.getMessage() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    result = 31 * result + getTitleId();
    result = 31 * result + getType();
    result = 31 * result + getMessageId();
    result = 31 * result + getNegativeId();
    result = 31 * result + getPositiveId();
    result = 31 * result + (getMessage() != null ? getMessage().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "ComposeDialogFragmentArgs{"
        + "titleId=" + getTitleId()
        + ", type=" + getType()
        + ", messageId=" + getMessageId()
        + ", negativeId=" + getNegativeId()
        + ", positiveId=" + getPositiveId()
        + ", message=" + getMessage()
        + "}";
  }

  /**
   * Mutable argument map. The no-arg form starts empty, with none of the defaults fromBundle
   * applies, so set each value whose getter will later be called.
   */
  @SuppressLint("RestrictedApi")
  @SuppressWarnings("unchecked")
  public static class Builder {
    private final HashMap arguments = new HashMap();

    public Builder() {
    }

    @SuppressWarnings("unchecked")
    public Builder(@NonNull ComposeDialogFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    @NonNull
    public ComposeDialogFragmentArgs build() {
      // Each call builds a new instance from the current entries; the builder can keep being
      // changed and reused afterwards.
      ComposeDialogFragmentArgs result = new ComposeDialogFragmentArgs(arguments);
      return result;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setTitleId(int titleId) {
      this.arguments.put("title_id", titleId);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setType(int type) {
      this.arguments.put("type", type);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setMessageId(int messageId) {
      this.arguments.put("message_id", messageId);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setNegativeId(int negativeId) {
      this.arguments.put("negative_id", negativeId);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setPositiveId(int positiveId) {
      this.arguments.put("positive_id", positiveId);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setMessage(@NonNull String message) {
      if (message == null) {
        throw new IllegalArgumentException("Argument \"message\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("message", message);
      return this;
    }

    @SuppressWarnings("unchecked")
    public int getTitleId() {
      return (int) arguments.get("title_id");
    }

    @SuppressWarnings("unchecked")
    public int getType() {
      return (int) arguments.get("type");
    }

    @SuppressWarnings("unchecked")
    public int getMessageId() {
      return (int) arguments.get("message_id");
    }

    @SuppressWarnings("unchecked")
    public int getNegativeId() {
      return (int) arguments.get("negative_id");
    }

    @SuppressWarnings("unchecked")
    public int getPositiveId() {
      return (int) arguments.get("positive_id");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getMessage() {
      return (String) arguments.get("message");
    }
  }
}
