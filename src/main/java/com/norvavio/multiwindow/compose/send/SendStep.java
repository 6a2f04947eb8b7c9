package com.norvavio.multiwindow.compose.send;

/**
 * 发送邮件的一个步骤
 */
public interface SendStep {

    /**
     * 执行该步骤
     *
     * @return true: 执行后进入下一步骤
     */
    boolean run();

    /**
     * Checked only on the last step polled, to decide whether the completion action runs.
     */
    boolean finish();
}
