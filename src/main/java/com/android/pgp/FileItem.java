package com.android.pgp;

/**
 * This Class is custom class to hold File details.
 */
class FileItem {
    /**
     * These fields are public and mutable, so callers can change them after creation and the
     * getters return whatever is current.
     */
    public String mFilePath = null;
    public String mFileName = null;
    public String mFileABSName = null;

    /**
     * Private, so getInstance is the only way to create one. Arguments are stored as given,
     * including null.
     */
    private FileItem(String filepath, String fileName, String fileABSName) {
        this.mFileName = fileName;
        this.mFilePath = filepath;
        this.mFileABSName = fileABSName;
    }

    /**
     * @param filepath
     * @param fileName
     * @param fileABSName
     * @return get object of File
     */
    public static FileItem getInstance(String filepath, String fileName,
            String fileABSName) {
        return new FileItem(filepath, fileName, fileABSName);
    }

    /**
     * @return fileName
     */
    public String getFileName() {
        return this.mFileName;
    }

    /**
     * @return getFilePath
     */
    public String getFilePath() {
        return this.mFilePath;
    }

    /**
     * @return getABSFileName
     */
    public String getABSFileName() {
        return this.mFileABSName;
    }
}
