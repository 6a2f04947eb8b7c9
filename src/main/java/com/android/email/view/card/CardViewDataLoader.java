package com.android.email.view.card;

import com.android.email.activity.MessageCardView;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * @Description:视图载入线程，逐个载入卡片视图的正文和附件信息
 */
public class CardViewDataLoader extends Thread {

    private boolean stopRequested = false;

    private LinkedBlockingQueue<MessageCardView> pendingViews = new LinkedBlockingQueue<MessageCardView>();

    public void enqueue(MessageCardView view) {
        if (view == null) {
            return;
        }
        try {
            pendingViews.put(view);
        } catch (InterruptedException e) { }
    }

    public void requestStop() {
        interrupt();
        stopRequested = true;
    }

    @Override
    public void run() {
        // Both the flag and the interrupt end the loop. The interrupt from requestStop wakes a
        // thread blocked in take() or wait(), which then leaves through InterruptedException.
        try {
            while (!stopRequested && !isInterrupted()) {
                MessageCardView cardView = pendingViews.take();
                cardView.loadBodyAndAttachments();
                // Parks on a fresh lock published through syncLock until another thread notifies
                // it. The lock is held from before it is published until wait releases it, so no
                // notify is lost. A card whose syncLock is already set is not waited on.
                if (!stopRequested && cardView.syncLock == null) {
                    Object lock = new Object();
                    synchronized (lock) {
                        cardView.syncLock = lock;
                        cardView.syncLock.wait();
                    }
                }
            }
        } catch (InterruptedException e) { }
    }
}
