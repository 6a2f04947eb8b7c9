/*
 * Empty FileHandlerCallback, so a subclass overrides only the save events it needs.
 */
package cn.norvavio.moffice.pdf.core.io;

public class PDFCallbackWrap implements PDFFileSave.FileHandlerCallback {
    @Override
    public void fileBeginSave() {

    }

    @Override
    public void fileSavingProgress(float progress) {

    }

    @Override
    public void fileSavedEnd(int result, String failReason) {

    }
}
