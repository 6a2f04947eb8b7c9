// Stand-in for the Microsoft Live SDK for Android (com.microsoft.live, the Outlook.com sign-in; served by no registry):
// a sign-in service that is not there. Sign-in, profile reads and token refreshes fail with an error.
package com.microsoft.live;

public class LiveConnectClient {
    private final LiveConnectSession mSession;

    public LiveConnectClient(LiveConnectSession session) {
        mSession = session;
    }

    /** No service answers the read: the listener gets the error. */
    public LiveOperation getAsync(String path, LiveOperationListener listener) {
        LiveOperation operation = new LiveOperation(null);
        listener.onError(new LiveOperationException("The Live service is not available"), operation);
        return operation;
    }
}
