package com.velberia.email.mail.attachment;

import java.io.File;

/**
 * How a cache file or directory of attachments is deleted (DeleteByTotalSizeStrategy): returns 0
 * on success, another value when nothing was deleted.
 */
public interface IFileDeleteStrategy {
    int delete(File deleteFile);
}
