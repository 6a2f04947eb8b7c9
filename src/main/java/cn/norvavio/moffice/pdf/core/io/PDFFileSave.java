package cn.norvavio.moffice.pdf.core.io;

public interface PDFFileSave {

    /**
     * Reports the start of a save, its progress, and its end with a result code and, on failure, a
     * reason.
     */
    public interface FileHandlerCallback{
        public void fileBeginSave();

        public void fileSavingProgress(float progress);

        public void fileSavedEnd(int result, String failReason);
    }


    void saveFile(String taget);

    void qingSaveFile(String taget);

    void exportFile(String taget);

    void setFileSaveCallback(FileHandlerCallback callback);

    boolean isRunning();

    void quit();

    boolean hasModify();

    void markModified();

    boolean isFirstModify();

    PDFNativeSaver getNativeSaver();
}
