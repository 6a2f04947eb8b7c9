// Stand-in for the Meizu update SDK (com.meizu.update, served by no registry): hears the end of an update check (0: checked,
// the info says whether an update exists; 2: the check failed).
package com.meizu.update.component;

import com.meizu.update.UpdateInfo;

public interface CheckListener {
    void onCheckEnd(int resultCode, UpdateInfo info);
}
