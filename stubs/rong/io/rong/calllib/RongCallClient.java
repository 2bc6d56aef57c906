// Stand-in for the RongCloud IM SDK (not served; its server can't be had): calls, call signalling without audio, driven by test hooks.
package io.rong.calllib;

import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.RongIMClient;

import java.util.UUID;

/**
 * One outgoing call at a time for the connected IM user. startCall (from AudioPlugin) opens it;
 * acceptCall (a hook: the other side picking up) connects it; hangUpCall ends it. Events are
 * posted to the main looper.
 */
public class RongCallClient {
    private static final RongCallClient INSTANCE = new RongCallClient();

    private static IRongCallListener callListener;

    private RongCallSession session;
    private boolean connected;

    public static RongCallClient getInstance() {
        return INSTANCE;
    }

    public static void setVoIPCallListener(IRongCallListener listener) {
        callListener = listener;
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
        final RongCallSession s = new RongCallSession(UUID.randomUUID().toString(), self, targetId, mediaType);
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

    /** Connects the open call: onRemoteUserJoined, then onCallConnected. */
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
                    callListener.onRemoteUserJoined(s.getTargetId(), s.getMediaType(), 1, null);
                    callListener.onCallConnected(s, null);
                }
            }
        });
    }

    /** This side ends the call: HANGUP once connected, else CANCEL. */
    public synchronized void hangUpCall(String callId) {
        RongCallSession s = session;
        if (s == null || (callId != null && !callId.equals(s.getCallId()))) {
            return;
        }
        end(connected ? RongCallCommon.CallDisconnectedReason.HANGUP : RongCallCommon.CallDisconnectedReason.CANCEL);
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
