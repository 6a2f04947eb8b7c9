/*
 * Turns a background check result into an UpdateEndListener outcome or an update dialog for the
 * blocking checker. Nonzero codes are remapped: 1 stays 1, 2 becomes 4, and any other code reports
 * nothing.
 */
package com.meizu.update.check;

import com.meizu.update.UpdateInfo;
import com.meizu.update.component.CheckListener;
import com.meizu.update.display.UpdateDisplayManager;

class BlockUiChecker$1 implements CheckListener {
    BlockUiChecker blockUiChecker;

    @Override // com.meizu.update.component.CheckListener
    public void onCheckEnd(int resultCode, UpdateInfo updateInfo) {
        if (resultCode != 0) {
            switch (resultCode) {
                case 1:
                    this.blockUiChecker.notifyResult(1);
                    return;
                case 2:
                    this.blockUiChecker.notifyResult(4);
                    return;
                default:
                    return;
            }
        } else {
            this.blockUiChecker.info = updateInfo;
            // When an update exists, the check time is recorded and UpdateDisplayManager takes
            // over, so notifyResult is skipped here. Otherwise code 0 is reported along with the
            // stored info.
            if (this.blockUiChecker.info.mExistsUpdate) {
                CheckInterval.markLastCheckTime(this.blockUiChecker.activity);
                new UpdateDisplayManager(this.blockUiChecker.activity, this.blockUiChecker.listener, updateInfo, false).display();
                return;
            }
            this.blockUiChecker.notifyResult(0);
        }
    }
}
