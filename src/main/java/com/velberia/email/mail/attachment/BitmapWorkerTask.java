package com.velberia.email.mail.attachment;

/**
 * The task that loads a row's thumbnail, as {@link AsyncHolder} holds it weakly: the tree calls none of its members,
 * so it declares none.
 */
public class BitmapWorkerTask {
}
