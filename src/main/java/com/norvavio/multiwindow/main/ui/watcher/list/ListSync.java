package com.norvavio.multiwindow.main.ui.watcher.list;

import com.email.sdk.api.Folder2;
import com.velberia.mail.utils.ThreadPoolUtil;
import com.android.email.providers.Folder;
import com.norvavio.multiwindow.bean.MuFolderDao;
import com.norvavio.multiwindow.dao.DaoManager;
import com.norvavio.multiwindow.main.action.RefreshAction;

/**
 * The list's sync request (its pull to refresh): the folder's refresh, or its load-more, asked of the
 * program's folder of the same mailbox id off the main thread, as the list's RefreshAction does.
 */
public final class ListSync {

    private ListSync() {
    }

    public static void requestSync(Folder2 folder, boolean loadMore) {
        ThreadPoolUtil.getCommonThreadPool().execute(() -> {
            Folder listFolder = DaoManager.getInstance().getDao(MuFolderDao.class)
                    .getFolderForMailboxId(folder.getId());
            new RefreshAction(listFolder, loadMore).perform();
        });
    }
}
