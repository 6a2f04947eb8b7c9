// Stand-in for the Meizu update SDK (com.meizu.update, served by no registry): hears the end of an update (its result code).
package com.meizu.update.component;

import com.meizu.update.UpdateInfo;

public interface UpdateEndListener {
    void onUpdateEnd(int resultCode, UpdateInfo info);
}
