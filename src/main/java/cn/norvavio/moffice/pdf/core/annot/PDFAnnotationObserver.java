/*
 * Declares the three callbacks that PDFAnnotationObservable fires; each one is empty, so a
 * subclass overrides only the events it needs.
 */
package cn.norvavio.moffice.pdf.core.annot;

/**
 * PDF注释的观察者，可以根据情况选择重写相应的方法
 * 
 */
public abstract class PDFAnnotationObserver {

    public void onAnnotationChanged(PDFAnnotation annotation) {
    }

    public void onCreateAnnotation(PDFAnnotation annotation) {
    }

    public void onDeleteAnnotation(PDFAnnotation annotation) {
    }

}
