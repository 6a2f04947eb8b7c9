package com.velberia.email.mail.attachment;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * this class deletes the given cache attachments dir if its total size
 * reaches the limit (200M by default)
 *
 */
public class DeleteByTotalSizeStrategy implements IFileDeleteStrategy {

    /**
     * 200 * 1024 * 1024 bytes.
     */
    private long mMaxSize = 209715200L;
    
    public DeleteByTotalSizeStrategy() {
        
    }
    
    /**
     * An int argument caps the limit just below 2 GB.
     */
    public DeleteByTotalSizeStrategy(int maxSize) {
        mMaxSize = maxSize;
    }
    
    // Returns 0 on success, 1 if the file is not a directory or it could not be moved away.
    @Override
    public int delete(File deleteFile) {
        int result = 1;
        if (deleteFile.isDirectory()) {
            final String dst;
            long dirSize = FileUtils.sizeOfDirectory(deleteFile);
            // A directory under the limit is left alone and still counts as success.
            if (dirSize < mMaxSize) {
                return 0;
            } else {
                String path = deleteFile.getPath();
                dst = path + ".tmp";
            }
            
            try {
                File recentDeleteFile = new File(dst);
                if (!recentDeleteFile.exists()) {
                    // Renaming to a sibling ".tmp" frees the original path at once, and the slow
                    // delete runs on a background thread. If ".tmp" already exists, nothing is
                    // moved, yet 0 is returned.
                    FileUtils.moveDirectory(deleteFile, new File(dst));
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                FileUtils.deleteDirectory(new File(dst));    
                            } catch (IOException e ){
                                e.printStackTrace();
                            }                     
                        }
                        
                    }).start();
                }
                result = 0;
            } catch (IOException e) {
                e.printStackTrace();
            }            
        }
        return result;
    }
}
