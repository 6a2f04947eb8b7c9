/*
 * Callback handed to PDFPage.stopWorking; PDFPageServiceLoad's onStop removes the stopped page
 * from its cache.
 */
package cn.norvavio.moffice.pdf.core.std;

public interface IRenderStop {

    public void onStop();
}
