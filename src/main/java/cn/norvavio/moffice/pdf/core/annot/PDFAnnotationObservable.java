/*
 * Keeps a list of annotation observers and forwards change, create and delete events to each of
 * them. Registering, removing, clearing and every notify loop all lock the same list, so a
 * notification never runs at the same time as another thread's change to the list.
 */
package cn.norvavio.moffice.pdf.core.annot;

import java.util.ArrayList;

public class PDFAnnotationObservable {
    private final ArrayList<PDFAnnotationObserver> mAnnotationObservers;

    public PDFAnnotationObservable() {
        mAnnotationObservers = new ArrayList<PDFAnnotationObserver>();
    }

    /**
     * Null is rejected with IllegalArgumentException. An observer already in the list is not added
     * again, so it gets one call per event.
     */
    public void registerAnnotationObserver(PDFAnnotationObserver observer) {
        if (observer == null) {
            throw new IllegalArgumentException("The PDFAnnotationObserver is null.");
        }
        synchronized (mAnnotationObservers) {
            if (!mAnnotationObservers.contains(observer)) {
                mAnnotationObservers.add(observer);
            }
        }
    }

    /**
     * Removing an observer that was never registered does nothing.
     */
    public void unRegisterAnnotationObserver(PDFAnnotationObserver observer) {
        if (observer == null) {
            throw new IllegalArgumentException("The PDFAnnotationObserver is null.");
        }
        synchronized (mAnnotationObservers) {
            int index = mAnnotationObservers.indexOf(observer);
            if (index != -1) {
                mAnnotationObservers.remove(index);
            }
        }
    }

    public void unRegisterAnnotationObserverAll() {
        synchronized (mAnnotationObservers) {
            mAnnotationObservers.clear();
        }
    }

    public void notifyAnnotationChanged(PDFAnnotation annotation) {
        synchronized (mAnnotationObservers) {
            // Walks from the last registered observer back to the first while holding the lock, so
            // the newest observer hears each event first.
            for (int i = mAnnotationObservers.size() - 1; i >= 0; i--) {
                mAnnotationObservers.get(i).onAnnotationChanged(annotation);
            }
        }
    }

    public void notifyCreateAnnotation(PDFAnnotation annotation) {
        synchronized (mAnnotationObservers) {
            for (int i = mAnnotationObservers.size() - 1; i >= 0; i--) {
                mAnnotationObservers.get(i).onCreateAnnotation(annotation);
            }
        }
    }

    public void notifyDeleteAnnotation(PDFAnnotation annotation) {
        synchronized (mAnnotationObservers) {
            for (int i = mAnnotationObservers.size() - 1; i >= 0; i--) {
                mAnnotationObservers.get(i).onDeleteAnnotation(annotation);
            }
        }
    }

}
