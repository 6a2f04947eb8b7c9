/*
 * A request to answer a meeting, keyed by message id, or with key -1 by meeting uid, plus a
 * response code.
 */
package com.android.email;

public class MeetingResponseRequest extends Request {
    public final String meetingUid;
    public final int responseCode;

    public MeetingResponseRequest(long messageId, int response) {
        super(messageId);
        this.meetingUid = null;
        this.responseCode = response;
    }

    public MeetingResponseRequest(String uid, int response) {
        super(-1L);
        this.meetingUid = uid;
        this.responseCode = response;
    }

    @Override
    public boolean equals(Object request) {
        if (!(request instanceof MeetingResponseRequest)) {
            return false;
        }
        MeetingResponseRequest prequest = (MeetingResponseRequest) request;
        // Keys must match and uids must match, two nulls counting as equal; the response code is
        // not compared, and hashCode uses the key alone.
        return prequest.key == this.key && (this.meetingUid == null
                ? prequest.meetingUid == null : this.meetingUid.equals(prequest.meetingUid));
    }

    @Override
    public int hashCode() {
        return (int) this.key;
    }
}
