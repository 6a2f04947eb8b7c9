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


    void start();

    void setOutputPath(String szPath);

    void setTempPath(String szPath);

    void cancel();

    void saveAs(String szPath);

    boolean isRunning();
}
