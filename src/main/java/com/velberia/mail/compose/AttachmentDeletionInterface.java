package com.velberia.mail.compose;

/**
 * An interface to handle attachment deletion.
 */
interface AttachmentDeletionInterface {
}
