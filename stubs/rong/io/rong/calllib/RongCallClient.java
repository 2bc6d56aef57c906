// Stand-in for the RongCloud IM SDK (not served; its server can't be had): calls, call signalling without audio, driven by test hooks.
package io.rong.calllib;

import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.RongIMClient;

import java.util.UUID;

/**
 * One call at a time for the connected IM user. startCall (from AudioPlugin) and receiveCall
 * (a hook: someone calls us) open it; acceptCall connects it (the other side picking up, or us
 * answering); hangUpCall ends it. Events are posted to the main looper.
 */
public class RongCallClient {
    private static final RongCallClient INSTANCE = new RongCallClient();

    private static IRongCallListener callListener;
    private static IRongReceivedCallListener receivedCallListener;

    private RongCallSession session;
    private boolean connected;

    public static RongCallClient getInstance() {
        return INSTANCE;
    }

    public static void setVoIPCallListener(IRongCallListener listener) {
        callListener = listener;
    }

    public static void setReceivedCallListener(IRongReceivedCallListener listener) {
        receivedCallListener = listener;
    }

    /** The open call, or null. */
    public synchronized RongCallSession getCallSession() {
        return session;
    }

    /**
     * Calls targetId: onCallOutgoing, then onRemoteUserRinging. Returns the call id, or null when
     * a call is already open or nobody is connected to IM (onError NETWORK_UNAVAILABLE).
     */
    public synchronized String startCall(final String targetId, RongCallCommon.CallMediaType mediaType) {
        String self = RongIMClient.getInstance().getCurrentUserId();
        if (self == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (callListener != null) {
                        callListener.onError(RongCallCommon.CallErrorCode.NETWORK_UNAVAILABLE);
                    }
                }
            });
            return null;
        }
        if (session != null) {
            return null;
        }
        final RongCallSession s = new RongCallSession(UUID.randomUUID().toString(), self, targetId, self, mediaType);
        session = s;
        connected = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (callListener != null) {
                    callListener.onCallOutgoing(s, null);
                    callListener.onRemoteUserRinging(targetId);
                }
            }
        });
        return s.getCallId();
    }

    /** Hook: callerUserId calls the connected user; the received-call listener hears onReceivedCall. */
    public synchronized RongCallSession receiveCall(String callerUserId, RongCallCommon.CallMediaType mediaType) {
        String self = RongIMClient.getInstance().getCurrentUserId();
        if (self == null || session != null) {
            return null;
        }
        final RongCallSession s = new RongCallSession(UUID.randomUUID().toString(), self, callerUserId, callerUserId, mediaType);
        session = s;
        connected = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (receivedCallListener != null) {
                    receivedCallListener.onReceivedCall(s);
                }
            }
        });
        return s;
    }

    /** Connects the open call (either side answering): onRemoteUserJoined for an outgoing call, then onCallConnected. */
    public synchronized void acceptCall(String callId) {
        final RongCallSession s = session;
        if (s == null || connected || (callId != null && !callId.equals(s.getCallId()))) {
            return;
        }
        connected = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (callListener != null) {
                    if (s.getSelfUserId().equals(s.getCallerUserId())) {
                        callListener.onRemoteUserJoined(s.getTargetId(), s.getMediaType(), 1, null);
                    }
                    callListener.onCallConnected(s, null);
                }
            }
        });
    }

    /** This side ends the call: HANGUP once connected, else CANCEL (our call) or REJECT (theirs). */
    public synchronized void hangUpCall(String callId) {
        RongCallSession s = session;
        if (s == null || (callId != null && !callId.equals(s.getCallId()))) {
            return;
        }
        boolean outgoing = s.getSelfUserId().equals(s.getCallerUserId());
        end(connected ? RongCallCommon.CallDisconnectedReason.HANGUP
                : outgoing ? RongCallCommon.CallDisconnectedReason.CANCEL : RongCallCommon.CallDisconnectedReason.REJECT);
    }

    private void end(final RongCallCommon.CallDisconnectedReason reason) {
        final RongCallSession s = session;
        session = null;
        connected = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (callListener != null) {
                    callListener.onCallDisconnected(s, reason);
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
