/*
 * Carries the single optional RecipientInfo navigation argument for the multi-choice contact
 * screen, converting between a Bundle and a typed object. fromBundle and toBundle convert in each
 * direction, storing the value under the key RecipientInfo in a raw HashMap. Builder creates or
 * copies instances through the same kind of map. A missing value reads back as null.
 */
package com.norvavio.multiwindow.contact;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavArgs;

import com.norvavio.multiwindow.contact.choice.MultiChoiceRecipientInfo;

import java.io.Serializable;
import java.util.HashMap;

public class ContactMultiChoiceFragmentArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private ContactMultiChoiceFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private ContactMultiChoiceFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static ContactMultiChoiceFragmentArgs fromBundle(@NonNull Bundle bundle) {
    ContactMultiChoiceFragmentArgs __result = new ContactMultiChoiceFragmentArgs();
    // The class loader is set before reading so the Bundle can unmarshal a
    // MultiChoiceRecipientInfo stored as a Parcelable or Serializable.
    bundle.setClassLoader(ContactMultiChoiceFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("RecipientInfo")) {
      // The check is on the class, not on the value, so it gives the same answer on every call.
      if (Parcelable.class.isAssignableFrom(MultiChoiceRecipientInfo.class) || Serializable.class.isAssignableFrom(MultiChoiceRecipientInfo.class)) {
        MultiChoiceRecipientInfo recipientInfo = (MultiChoiceRecipientInfo) bundle.get("RecipientInfo");
        __result.arguments.put("RecipientInfo", recipientInfo);
      } else {
        throw new UnsupportedOperationException(MultiChoiceRecipientInfo.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      // A missing key is stored as null, so the key is always present after fromBundle, which
      // matters for equals.
      __result.arguments.put("RecipientInfo", null);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public MultiChoiceRecipientInfo getRecipientInfo() {
    return (MultiChoiceRecipientInfo) arguments.get("RecipientInfo");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("RecipientInfo")) {
      MultiChoiceRecipientInfo recipientInfo = (MultiChoiceRecipientInfo) arguments.get("RecipientInfo");
      // A null value takes the Parcelable branch whatever the class implements, writing a null
      // Parcelable under the key.
      if (Parcelable.class.isAssignableFrom(MultiChoiceRecipientInfo.class) || recipientInfo == null) {
        __result.putParcelable("RecipientInfo", (Parcelable.class.cast(recipientInfo)));
      } else if (Serializable.class.isAssignableFrom(MultiChoiceRecipientInfo.class)) {
        __result.putSerializable("RecipientInfo", (Serializable.class.cast(recipientInfo)));
      } else {
        throw new UnsupportedOperationException(MultiChoiceRecipientInfo.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      // Reached only by instances from a Builder that never set the value; a null Serializable is
      // written.
      __result.putSerializable("RecipientInfo", null);
    }
    return __result;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    ContactMultiChoiceFragmentArgs that = (ContactMultiChoiceFragmentArgs) object;
    // Key presence counts as well as the value. A Builder-made instance with no value set does not
    // equal fromBundle's result for a bundle without the key, though both return null.
    if (arguments.containsKey("RecipientInfo") != that.arguments.containsKey("RecipientInfo")) {
      return false;
    }
    if (getRecipientInfo() != null ? !getRecipientInfo().equals(that.getRecipientInfo()) : that.getRecipientInfo() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Uses only the value, so instances that are equal under equals share a hash. With a null
    // value the hash is 31.
    result = 31 * result + (getRecipientInfo() != null ? getRecipientInfo().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "ContactMultiChoiceFragmentArgs{"
        + "RecipientInfo=" + getRecipientInfo()
        + "}";
  }

  public static class Builder {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    public Builder(ContactMultiChoiceFragmentArgs original) {
      // Copies the original's map entries, so later setter calls don't change the original.
      this.arguments.putAll(original.arguments);
    }

    public Builder() {
    }

    @NonNull
    public ContactMultiChoiceFragmentArgs build() {
      ContactMultiChoiceFragmentArgs result = new ContactMultiChoiceFragmentArgs(arguments);
      return result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public Builder setRecipientInfo(@Nullable MultiChoiceRecipientInfo RecipientInfo) {
      this.arguments.put("RecipientInfo", RecipientInfo);
      return this;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public MultiChoiceRecipientInfo getRecipientInfo() {
      return (MultiChoiceRecipientInfo) arguments.get("RecipientInfo");
    }
  }
}
