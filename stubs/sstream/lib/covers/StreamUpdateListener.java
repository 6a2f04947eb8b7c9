// Stand-in for the social-stream cover library's StreamUpdateListener (served by no registry): told whether a stream
// request to the social-stream service succeeded, and why it failed.
package sstream.lib.covers;

public interface StreamUpdateListener {
    enum ErrorMessage {
        UNKNOWN,
        DISCONNECTED_FROM_SSTREAM
    }

    void onSuccess(boolean result);

    void onFailure(ErrorMessage message);
}
