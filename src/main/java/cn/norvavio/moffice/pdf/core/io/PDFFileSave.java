package cn.norvavio.moffice.pdf.core.io;

public interface PDFFileSave {

    /**
     * Reports save progress, errors with a numeric code and message, and completion.
     */
    public interface FileHandlerCallback{
        public void onProgress(float progress);

        public void onError(int nErrorCode, String errMessage);

        public void onFinish();
    }


    void start();

    void setOutputPath(String szPath);

    void setTempPath(String szPath);

    void cancel();

    void saveAs(String szPath);

    boolean isRunning();
}
