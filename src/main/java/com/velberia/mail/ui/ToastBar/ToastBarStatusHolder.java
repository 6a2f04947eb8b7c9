/*
 * Holds one bar message: its action code, owning account id (-1 for system-wide), text and
 * auto-hide flag. Only code and account count for equality, so a two-argument instance can find or
 * remove a full cached one.
 */
package com.velberia.mail.ui.ToastBar;

class ToastBarStatusHolder {
    public String toastText = "";
    public int actionCode;
    public long accountId;
    public boolean isAutoHide = false;

    public ToastBarStatusHolder(int actionCode, long accountId) {
        this.actionCode = actionCode;
        this.accountId = accountId;
    }

    public ToastBarStatusHolder(int actionCode, long accountId, String toastText, boolean isAutoHide) {
        this.actionCode = actionCode;
        this.accountId = accountId;
        this.toastText = toastText;
        this.isAutoHide = isAutoHide;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof ToastBarStatusHolder)) {
            return false;
        }
        ToastBarStatusHolder other = (ToastBarStatusHolder) o;
        return other.actionCode == actionCode && other.accountId == accountId;
    }

    @Override
    public int hashCode() {
        // Uses code and account, like equals; code 3 with account -1 folds the id to 0, giving 93.
        return 31 * actionCode + (int) (accountId ^ (accountId >>> 32));
    }


}
