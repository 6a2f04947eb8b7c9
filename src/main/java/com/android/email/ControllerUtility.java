/*
 * Relays each controller result callback to a whole set of listeners. CallbackWrapper is itself a
 * Controller.Result, so it can be registered wherever one result object is expected. Each
 * overridden callback passes its arguments unchanged to every listener in the shared set. Every
 * relay locks the set object itself, so code elsewhere that adds or removes listeners must
 * synchronize on that same set for the lock to guard the iteration.
 */
package com.android.email;

import android.os.Bundle;

import com.android.emailcommon.mail.MessagingException;

import java.util.HashSet;

public class ControllerUtility {

    /**
     * A listener that throws ends the loop, so listeners after it miss that event. That order is
     * HashSet iteration order, not the order of registration.
     */
    public static class CallbackWrapper extends Controller.Result {

        /**
         * Held by reference, not copied, so changes the owner makes to the set after construction
         * change who receives later callbacks.
         */
        private HashSet<Controller.Result> mListeners;

        /**
         * Null is accepted here, but the first callback would then throw NullPointerException when
         * it synchronizes on the set.
         */
        public CallbackWrapper(final HashSet<Controller.Result> listeners) {
            mListeners = listeners;
        }

        @Override
        public void OoOCallback(MessagingException result, long accountId, int progress,
                Bundle oooResults) {
            // The lock stays held while every listener runs, so a slow listener delays any other
            // thread waiting to change the set or relay another event. The lock is reentrant, so a
            // listener that adds to or removes from this set inside its callback is not blocked.
            // The iterator then throws ConcurrentModificationException on its next step.
            synchronized (mListeners) {
                // With an empty set the loop body never runs, and the event is dropped without any
                // notice.
                for (Controller.Result r : mListeners) {
                    r.OoOCallback( result, accountId, progress, oooResults);
                }
            }
        }

        @Override
        public void updateMailboxListCallback( MessagingException result, long accountId,
                int progress) {
            synchronized (mListeners) {
                for (Controller.Result r : mListeners) {
                    r.updateMailboxListCallback(result, accountId, progress);
                }
            }
        }

        @Override
        public void updateMailboxCallback( MessagingException result, long accountId,
                long mailboxId, int progress, int numNewMessages) {
            synchronized (mListeners) {
                for (Controller.Result r : mListeners) {
                    r.updateMailboxCallback(result, accountId, mailboxId, progress,
                            numNewMessages);
                }
            }
        }

        @Override
        public void loadMessageForViewCallback( MessagingException result, long accountId,
                long messageId, int progress) {
            synchronized (mListeners) {
                for (Controller.Result r : mListeners) {
                    r.loadMessageForViewCallback(result, accountId, messageId, progress);
                }
            }
        }

        @Override
        public void loadAttachmentCallback( MessagingException result, long accountId,
                long messageId, long attachmentId, int progress) {
            synchronized (mListeners) {
                for (Controller.Result r : mListeners) {
                    r.loadAttachmentCallback(result, accountId, messageId, attachmentId,
                            progress);
                }
            }
        }

        @Override
        public void serviceCheckMailCallback( MessagingException result, long accountId,
                long mailboxId, int progress, long tag) {
            // The tag is forwarded untouched; this wrapper neither reads nor filters it, so any
            // matching of tags to requests happens in the listeners.
            synchronized (mListeners) {
                for (Controller.Result r : mListeners) {
                    r.serviceCheckMailCallback(result, accountId, mailboxId,
                            progress, tag);
                }
            }
        }

        @Override
        public void sendMailCallback( MessagingException result, long accountId,
                long messageId, int progress) {
            synchronized (mListeners) {
                for (Controller.Result r : mListeners) {
                    r.sendMailCallback(result, accountId, messageId, progress);
                }
            }
        }

        @Override
        public void deleteAccountCallback( Bundle status, long accountId) {
            synchronized (mListeners) {
                for (Controller.Result r : mListeners) {
                    r.deleteAccountCallback(status, accountId);
                }
            }
        }

        @Override
        public void emptyTrashCallback( MessagingException result,
                long accountId, int progress) {
            synchronized (mListeners) {
                for (Controller.Result r : mListeners) {
                    r.emptyTrashCallback(result, accountId, progress);
                }
            }
        }

        @Override
        public void moveConvAlwaysCallback(MessagingException result, byte[] convId,
                int progress, int ignore) {
            synchronized (mListeners) {
                for (Controller.Result r : mListeners) {
                    // The convId array is shared by reference with all listeners, so a listener
                    // that writes into it changes the bytes later listeners see.
                    r.moveConvAlwaysCallback(result, convId, progress, ignore);
                }
            }
        }

        @Override
        public void folderCommandCallback(int command, MessagingException result, long mailboxId) {
            synchronized (mListeners) {
                for (Controller.Result r : mListeners) {
                    r.folderCommandCallback(command, result, mailboxId);
                }
            }
        }

        @Override
        public void setupAccountCallback(Bundle results) {
            synchronized (mListeners) {
                for (Controller.Result r : mListeners) {
                    r.setupAccountCallback(results);
                }
            }

        }

        @Override
        public void searchMailboxCallback(MessagingException result, long accountKey,
                long mailboxKey, int progress, int numResults, String extras, String result1) {
            synchronized (mListeners) {
                for (Controller.Result r : mListeners) {
                    // Both strings are passed exactly as given, null included, and their order in
                    // the call is kept.
                    r.searchMailboxCallback(result, accountKey, mailboxKey, progress,
                            numResults, extras, result1);
                }
            }
        }

        @Override
        public void loadMoreCallback(MessagingException result, long messageId, int progress) {
            synchronized (mListeners) {
                for (Controller.Result r : mListeners) {
                    r.loadMoreCallback(result, messageId, progress);
                }
            }
        }

        @Override
        public void deviceInfoCallback(int result) {
            synchronized (mListeners) {
                for (Controller.Result r : mListeners) {
                    r.deviceInfoCallback(result);
                }
            }
        }

        @Override
        public void sendMeetingEditedResponseCallback(
                boolean result, long messageId, long editedId) {
            synchronized (mListeners) {
                for (Controller.Result r : mListeners) {
                    r.sendMeetingEditedResponseCallback(
                            result, messageId, editedId);
                }
            }
        }

        @Override
        public void validatePasswordCallback(MessagingException result, long accountId) {
            synchronized (mListeners) {
                for (Controller.Result r : mListeners) {
                    r.validatePasswordCallback(result, accountId);
                }
            }
        }

        @Override
        public void cancelSendingMessageCallback(long messageId, long accountId) {
            synchronized (mListeners) {
                for (Controller.Result r : mListeners) {
                    r.cancelSendingMessageCallback(messageId, accountId);
                }
            }
        }
    }
}
