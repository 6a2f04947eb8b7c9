/*
 * Carries the compose screen's single argument, a ComposeMessageInfo under the key "compose_info",
 * between a navigation Bundle and a typed object. fromBundle reads and checks the Bundle, toBundle
 * writes the value back, and the nested Builder assembles new instances; all of them keep the
 * value in a private HashMap under that one key. Each public way to get an instance (fromBundle,
 * either Builder constructor, setComposeInfo) either stores a non-null value or throws, so
 * instances made that way always hold one. equals, hashCode and toString read the value through
 * getComposeInfo.
 */
package com.norvavio.multiwindow.compose;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavArgs;

import com.norvavio.multiwindow.bean.ComposeMessageInfo;

import java.io.Serializable;
import java.util.HashMap;

public class ComposeFragmentArgs implements NavArgs {
    /**
     * Raw map keyed by argument name; "compose_info" is the only key ever stored.
     */
    private final HashMap arguments;

    private ComposeFragmentArgs() {
        this.arguments = new HashMap();
    }

    /**
     * Copies the entries into a fresh map, so later setComposeInfo calls on the Builder that
     * supplied hashMap do not change this instance.
     */
    private ComposeFragmentArgs(@NonNull HashMap hashMap) {
        this.arguments = new HashMap();
        this.arguments.putAll(hashMap);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public static ComposeFragmentArgs fromBundle(@NonNull Bundle bundle) {
        ComposeFragmentArgs composeFragmentArgs = new ComposeFragmentArgs();
        // The class loader is set before any read so that unparceling can find the app's
        // ComposeMessageInfo class.
        bundle.setClassLoader(ComposeFragmentArgs.class.getClassLoader());
        // Checks run in this order: a missing key throws IllegalArgumentException, a type that is
        // neither Parcelable nor Serializable throws UnsupportedOperationException, and a stored
        // null throws IllegalArgumentException; only a non-null value is returned.
        if (bundle.containsKey("compose_info")) {
            // Both isAssignableFrom tests depend only on the class, so this branch goes the same
            // way on every call.
            if (Parcelable.class.isAssignableFrom(ComposeMessageInfo.class) || Serializable.class.isAssignableFrom(ComposeMessageInfo.class)) {
                ComposeMessageInfo composeMessageInfo = (ComposeMessageInfo) bundle.get("compose_info");
                if (composeMessageInfo != null) {
                    composeFragmentArgs.arguments.put("compose_info", composeMessageInfo);
                    return composeFragmentArgs;
                }
                throw new IllegalArgumentException("Argument \"compose_info\" is marked as non-null but was passed a null value.");
            }
            throw new UnsupportedOperationException(ComposeMessageInfo.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
        throw new IllegalArgumentException("Required argument \"compose_info\" is missing and does not have an android:defaultValue");
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public ComposeMessageInfo getComposeInfo() {
        return (ComposeMessageInfo) this.arguments.get("compose_info");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        if (this.arguments.containsKey("compose_info")) {
            ComposeMessageInfo composeMessageInfo = (ComposeMessageInfo) this.arguments.get("compose_info");
            // A Parcelable type, or a null value, takes the putParcelable branch; putSerializable
            // is used only for a non-null value of a Serializable, non-Parcelable type, and any
            // other type throws UnsupportedOperationException.
            if (!Parcelable.class.isAssignableFrom(ComposeMessageInfo.class) && composeMessageInfo != null) {
                if (Serializable.class.isAssignableFrom(ComposeMessageInfo.class)) {
                    bundle.putSerializable("compose_info", Serializable.class.cast(composeMessageInfo));
                } else {
                    throw new UnsupportedOperationException(ComposeMessageInfo.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            } else {
                bundle.putParcelable("compose_info", Parcelable.class.cast(composeMessageInfo));
            }
        }
        return bundle;
    }

    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ComposeFragmentArgs composeFragmentArgs = (ComposeFragmentArgs) obj;
        // Both sides must agree on whether the key is present, then on the value through its
        // equals; two instances that both lack a value are equal.
        if (this.arguments.containsKey("compose_info") == composeFragmentArgs.arguments.containsKey("compose_info")) {
            return getComposeInfo() != null ? getComposeInfo().equals(composeFragmentArgs.getComposeInfo()) : composeFragmentArgs.getComposeInfo() == null;
        }
        return false;
    }

    public int hashCode() {
        // Worked case: with no value the hash is 31; with a value whose hashCode is 5 it is 36.
        return 31 + (getComposeInfo() != null ? getComposeInfo().hashCode() : 0);
    }

    public String toString() {
        return "ComposeFragmentArgs{composeInfo=" + getComposeInfo() + "}";
    }

    public static class Builder {
        private final HashMap arguments;

        @SuppressWarnings("unchecked")
        public Builder(@Nullable ComposeMessageInfo composeMessageInfo) {
            this.arguments = new HashMap();
            if (composeMessageInfo != null) {
                this.arguments.put("compose_info", composeMessageInfo);
                return;
            }
            throw new IllegalArgumentException("Argument \"compose_info\" is marked as non-null but was passed a null value.");
        }

        public Builder(@NonNull ComposeFragmentArgs composeFragmentArgs) {
            this.arguments = new HashMap();
            // Copies the source map, so editing this Builder leaves the source instance untouched.
            this.arguments.putAll(composeFragmentArgs.arguments);
        }

        @NonNull
        public ComposeFragmentArgs build() {
            return new ComposeFragmentArgs(this.arguments);
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public Builder setComposeInfo(@Nullable ComposeMessageInfo composeMessageInfo) {
            if (composeMessageInfo != null) {
                this.arguments.put("compose_info", composeMessageInfo);
                return this;
            }
            throw new IllegalArgumentException("Argument \"compose_info\" is marked as non-null but was passed a null value.");
        }

        @SuppressWarnings("unchecked")
        @Nullable
        public ComposeMessageInfo getComposeInfo() {
            return (ComposeMessageInfo) this.arguments.get("compose_info");
        }
    }
}
