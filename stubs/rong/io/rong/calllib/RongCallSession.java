// Stand-in for the RongCloud IM SDK (not served; its server can't be had): calls, one call between two users.
package io.rong.calllib;

public class RongCallSession {
    private final String callId;
    private final String selfUserId;
    private final String targetId;
    private final String callerUserId;
    private final RongCallCommon.CallMediaType mediaType;

    RongCallSession(String callId, String selfUserId, String targetId, String callerUserId,
                    RongCallCommon.CallMediaType mediaType) {
        this.callId = callId;
        this.selfUserId = selfUserId;
        this.targetId = targetId;
        this.callerUserId = callerUserId;
        this.mediaType = mediaType;
    }

    public String getCallId() {
        return callId;
    }

    /** The connected IM user. */
    public String getSelfUserId() {
        return selfUserId;
    }

    /** The other party. */
    public String getTargetId() {
        return targetId;
    }

    public String getCallerUserId() {
        return callerUserId;
    }

    public RongCallCommon.CallMediaType getMediaType() {
        return mediaType;
    }
}
