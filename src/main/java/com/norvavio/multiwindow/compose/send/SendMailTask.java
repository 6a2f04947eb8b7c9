/*
 * Runs queued send steps in order until one's run returns false or the queue is empty. The
 * completion action then runs only if the last polled step's finish returns true.
 */
package com.norvavio.multiwindow.compose.send;

import java.util.Queue;

public class SendMailTask {

    private Queue steps;
    private Action onComplete;

    public SendMailTask(Queue steps, Action onComplete) {
        this.steps = steps;
        this.onComplete = onComplete;
    }

    public void execute() {
        SendStep step = null;
        while (!steps.isEmpty()) {
            step = (SendStep) steps.poll();
            if (step == null) {
                continue;
            }
            if (!step.run()){
                break;
            }
        }
        // An empty queue leaves step null, so onComplete never runs. A step whose run failed is
        // still asked finish.
        if (step != null && step.finish()) {
            onComplete.execute();
        }
    }

    public interface Action {
        void execute();
    }
}
