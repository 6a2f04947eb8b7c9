/*
 * Builds the navigation actions that start from the compose screen. The two nested classes,
 * LaunchContactChoice and ComposeToDialog, collect their arguments through chainable setters into
 * a private HashMap; getArguments then flattens them into a Bundle, filling defaults for anything
 * never set, and getActionId names the action in R.id. The remaining static methods pass straight
 * through to NavGraphDirections, so the graph-wide actions can be reached from this class as well.
 * In both nested classes equals tells a value that was set apart from one left at its default,
 * while hashCode looks only at the effective values.
 */
package com.norvavio.multiwindow.compose;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import com.android.email.NavGraphDirections;
import com.android.email.R;
import com.norvavio.multiwindow.bean.ComposeMessageInfo;
import com.norvavio.multiwindow.contact.choice.MultiChoiceRecipientInfo;

import java.io.Serializable;
import java.util.HashMap;

public class ComposeFragmentDirections {

    /**
     * Private constructor: the class is used only through its static factory methods.
     */
    private ComposeFragmentDirections() { }

    /**
     * Returns a new action with no arguments set; callers chain setters before handing it to
     * navigation.
     */
    @NonNull
    public static LaunchContactChoice launchContactChoice() {
        return new LaunchContactChoice();
    }

    /**
     * Returns a new dialog action; every argument left unset falls back to the defaults in its
     * getters.
     */
    @NonNull
    public static ComposeToDialog composeToDialog() {
        return new ComposeToDialog();
    }

    /**
     * These delegates return whatever NavGraphDirections builds, so a change to a global action
     * there shows up here with no edit to this class.
     */
    @NonNull
    public static NavDirections actionSplashToAccountAdd() {
        return NavGraphDirections.actionSplashToAccountAdd();
    }

    @NonNull
    public static NavDirections privacyHelpToOnlyWeb() {
        return NavGraphDirections.privacyHelpToOnlyWeb();
    }

    @NonNull
    public static NavDirections actionSplashToMain() {
        return NavGraphDirections.actionSplashToMain();
    }

    @NonNull
    public static NavGraphDirections.SplashToCompose splashToCompose( ComposeMessageInfo composeInfo) {
        return NavGraphDirections.splashToCompose(composeInfo);
    }

    @NonNull
    public static NavDirections toPreAccountOptions() {
        return NavGraphDirections.toPreAccountOptions();
    }

    @NonNull
    public static NavDirections conversationToNotifyList() {
        return NavGraphDirections.conversationToNotifyList();
    }

    @NonNull
    public static NavDirections userPrivacyToWeb() {
        return NavGraphDirections.userPrivacyToWeb();
    }

    @NonNull
    public static NavDirections accountOptionToMain() {
        return NavGraphDirections.accountOptionToMain();
    }

    @NonNull
    public static NavDirections accountOptionToEditSignature() {
        return NavGraphDirections.accountOptionToEditSignature();
    }

    @NonNull
    public static NavDirections accountSendToSignature() {
        return NavGraphDirections.accountSendToSignature();
    }

    @NonNull
    public static NavDirections accountOptionToOnlyImage() {
        return NavGraphDirections.accountOptionToOnlyImage();
    }

    @NonNull
    public static NavDirections accountOptionToMailboxSync() {
        return NavGraphDirections.accountOptionToMailboxSync();
    }

    @NonNull
    public static NavDirections mailboxSyncToMailboxSet() {
        return NavGraphDirections.mailboxSyncToMailboxSet();
    }

    public static class LaunchContactChoice implements NavDirections {
        /**
         * Holds only values that were explicitly set; a missing key is what lets the getters and
         * equals tell "unset" from a set default.
         */
        private final HashMap arguments = new HashMap();

        private LaunchContactChoice() {
        }

        @NonNull
        public LaunchContactChoice setREQUESTCODEKEY(int requestCodeKey) {
            // Boxed to fit the raw map; getREQUESTCODEKEY unboxes it again.
            this.arguments.put("REQUEST_CODE_KEY", Integer.valueOf(requestCodeKey));
            return this;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public LaunchContactChoice setRecipientInfo( MultiChoiceRecipientInfo multiChoiceRecipientInfo) {
            // Unlike setMessage in ComposeToDialog, this stores null without complaint, so after a
            // null call containsKey is still true.
            this.arguments.put("RecipientInfo", multiChoiceRecipientInfo);
            return this;
        }

        @Override
        @NonNull
        public Bundle getArguments() {
            Bundle bundle = new Bundle();
            // REQUEST_CODE_KEY is always written, as 0 when never set, so the receiving side
            // always finds an int.
            bundle.putInt("REQUEST_CODE_KEY", getREQUESTCODEKEY());
            if (this.arguments.containsKey("RecipientInfo")) {
                MultiChoiceRecipientInfo multiChoiceRecipientInfo = (MultiChoiceRecipientInfo) this.arguments.get("RecipientInfo");
                // A null value, or a Parcelable type, takes the putParcelable branch;
                // putSerializable is used only for a non-null value of a Serializable,
                // non-Parcelable type, and any other type throws UnsupportedOperationException.
                if (Parcelable.class.isAssignableFrom(MultiChoiceRecipientInfo.class) || multiChoiceRecipientInfo == null) {
                    bundle.putParcelable("RecipientInfo",  Parcelable.class.cast(multiChoiceRecipientInfo));
                } else if (Serializable.class.isAssignableFrom(MultiChoiceRecipientInfo.class)) {
                    bundle.putSerializable("RecipientInfo",  Serializable.class.cast(multiChoiceRecipientInfo));
                } else {
                    throw new UnsupportedOperationException(MultiChoiceRecipientInfo.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            } else {
                // When setRecipientInfo was never called the key is still written, holding null,
                // so the Bundle always has both keys.
                bundle.putSerializable("RecipientInfo", null);
            }
            return bundle;
        }

        /**
         * Returns the value given to setREQUESTCODEKEY, or the 0 default used by getArguments when
         * it was never set.
         */
        public int getREQUESTCODEKEY() {
            return this.arguments.containsKey("REQUEST_CODE_KEY") ? ((Integer) this.arguments.get("REQUEST_CODE_KEY")).intValue() : 0;
        }

        @SuppressWarnings("unchecked")
        @Nullable
        public MultiChoiceRecipientInfo getRecipientInfo() {
            return (MultiChoiceRecipientInfo) this.arguments.get("RecipientInfo");
        }

        @Override // androidx.navigation.NavDirections
        public int getActionId() {
            return R.id.launchContactChoice;
        }

        public boolean equals(@Nullable Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            LaunchContactChoice launchContactChoice = (LaunchContactChoice) obj;
            // Compares REQUEST_CODE_KEY presence and value, then RecipientInfo presence, then the
            // RecipientInfo value and the action id; setREQUESTCODEKEY(0) therefore differs from
            // never setting it, even though both yield 0 and the same Bundle.
            if (this.arguments.containsKey("REQUEST_CODE_KEY") != launchContactChoice.arguments.containsKey("REQUEST_CODE_KEY") || getREQUESTCODEKEY() != launchContactChoice.getREQUESTCODEKEY() || this.arguments.containsKey("RecipientInfo") != launchContactChoice.arguments.containsKey("RecipientInfo")) {
                return false;
            }
            if (getRecipientInfo() == null ? launchContactChoice.getRecipientInfo() == null : getRecipientInfo().equals(launchContactChoice.getRecipientInfo())) {
                return getActionId() == launchContactChoice.getActionId();
            }
            return false;
        }

        public int hashCode() {
            int REQUESTCODEKEY;
            // Worked case: request code 0 and no recipient give (31 + 0) * 31 + 0 = 961, and 961 *
            // 31 = 29791, to which the action id is added; large request codes make the int
            // arithmetic wrap.
            int hashCode = ((31 + getREQUESTCODEKEY()) * 31) + (getRecipientInfo() != null ? getRecipientInfo().hashCode() : 0);
            REQUESTCODEKEY = getActionId();
            return (hashCode * 31) + REQUESTCODEKEY;
        }

        public String toString() {
            return "LaunchContactChoice(actionId=" + getActionId() + "){REQUESTCODEKEY=" + getREQUESTCODEKEY() + ", RecipientInfo=" + getRecipientInfo() + "}";
        }
    }

    public static class ComposeToDialog implements NavDirections {
        /**
         * Same scheme as LaunchContactChoice: only values passed to a setter are present.
         */
        private final HashMap arguments = new HashMap();

        private ComposeToDialog() {
        }

        @NonNull
        public ComposeToDialog setTitleId(int titleId) {
            this.arguments.put("title_id", Integer.valueOf(titleId));
            return this;
        }

        @NonNull
        public ComposeToDialog setType(int type) {
            this.arguments.put("type", Integer.valueOf(type));
            return this;
        }

        @NonNull
        public ComposeToDialog setMessageId(int messageId) {
            this.arguments.put("message_id", Integer.valueOf(messageId));
            return this;
        }

        @NonNull
        public ComposeToDialog setNegativeId(int negativeId) {
            this.arguments.put("negative_id", Integer.valueOf(negativeId));
            return this;
        }

        @NonNull
        public ComposeToDialog setPositiveId(int positiveId) {
            this.arguments.put("positive_id", Integer.valueOf(positiveId));
            return this;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public ComposeToDialog setMessage(@Nullable String message) {
            // Null is rejected here, so a stored message is never null, and getMessage returns
            // null only when setMessage was never called.
            if (message != null) {
                this.arguments.put("message", message);
                return this;
            }
            throw new IllegalArgumentException("Argument \"message\" is marked as non-null but was passed a null value.");
        }

        @Override
        @NonNull
        public Bundle getArguments() {
            Bundle bundle = new Bundle();
            // Every int argument is always written, unset ones taking their getter defaults: the
            // recipient_needed_title string id for title_id and 0 for the others.
            bundle.putInt("title_id", getTitleId());
            bundle.putInt("type", getType());
            bundle.putInt("message_id", getMessageId());
            bundle.putInt("negative_id", getNegativeId());
            bundle.putInt("positive_id", getPositiveId());
            if (this.arguments.containsKey("message")) {
                bundle.putString("message", (String) this.arguments.get("message"));
            } else {
                // An unset message is written as an empty string so the receiver always finds a
                // String under "message", while getMessage reports null for the same case.
                bundle.putString("message", "");
            }
            return bundle;
        }

        /**
         * Getters return values set through the setters, or the defaults from getArguments when unset.
         */
        public int getTitleId() {
            return this.arguments.containsKey("title_id") ? ((Integer) this.arguments.get("title_id")).intValue() : R.string.recipient_needed_title;
        }

        public int getType() {
            return this.arguments.containsKey("type") ? ((Integer) this.arguments.get("type")).intValue() : 0;
        }

        public int getMessageId() {
            return this.arguments.containsKey("message_id") ? ((Integer) this.arguments.get("message_id")).intValue() : 0;
        }

        public int getNegativeId() {
            return this.arguments.containsKey("negative_id") ? ((Integer) this.arguments.get("negative_id")).intValue() : 0;
        }

        public int getPositiveId() {
            return this.arguments.containsKey("positive_id") ? ((Integer) this.arguments.get("positive_id")).intValue() : 0;
        }

        @Nullable
        public String getMessage() {
            return (String) this.arguments.get("message");
        }

        @Override // androidx.navigation.NavDirections
        public int getActionId() {
            return R.id.compose_to_dialog;
        }

        public boolean equals(@Nullable Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            ComposeToDialog composeToDialog = (ComposeToDialog) obj;
            // All five ints must match on presence and value, then message presence, before the
            // message and action id are compared; a key set explicitly to its default still makes
            // two objects unequal.
            if (this.arguments.containsKey("title_id") != composeToDialog.arguments.containsKey("title_id") || getTitleId() != composeToDialog.getTitleId() || this.arguments.containsKey("type") != composeToDialog.arguments.containsKey("type") || getType() != composeToDialog.getType() || this.arguments.containsKey("message_id") != composeToDialog.arguments.containsKey("message_id") || getMessageId() != composeToDialog.getMessageId() || this.arguments.containsKey("negative_id") != composeToDialog.arguments.containsKey("negative_id") || getNegativeId() != composeToDialog.getNegativeId() || this.arguments.containsKey("positive_id") != composeToDialog.arguments.containsKey("positive_id") || getPositiveId() != composeToDialog.getPositiveId() || this.arguments.containsKey("message") != composeToDialog.arguments.containsKey("message")) {
                return false;
            }
            if (getMessage() == null ? composeToDialog.getMessage() == null : getMessage().equals(composeToDialog.getMessage())) {
                return getActionId() == composeToDialog.getActionId();
            }
            return false;
        }

        public int hashCode() {
            int titleId;
            int type;
            int messageId;
            int negativeId;
            int positiveId;
            titleId = getTitleId();
            type = getType();
            messageId = getMessageId();
            negativeId = getNegativeId();
            positiveId = getPositiveId();
            // Folds the five ints, the message hash and the action id with the multiply-by-31
            // scheme, starting from titleId + 31; with resource ids as inputs the products
            // overflow and wrap, as Java int arithmetic does.
            return ((((((titleId + 31) * 31 + type) * 31 +
                    messageId) * 31 + negativeId) * 31 +
                    positiveId) * 31 + (getMessage() != null ? getMessage().hashCode() : 0))
                    * 31 + getActionId();
        }

        public String toString() {
            return "ComposeToDialog(actionId=" + getActionId() + "){titleId=" + getTitleId() + ", type=" + getType() + ", messageId=" + getMessageId() + ", negativeId=" + getNegativeId() + ", positiveId=" + getPositiveId() + ", message=" + getMessage() + "}";
        }
    }
}
