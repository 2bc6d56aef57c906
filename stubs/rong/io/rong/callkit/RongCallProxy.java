// Stand-in for the RongCloud IM SDK (not served; its server can't be had): calls, fans call events out to the app's listeners.
package io.rong.callkit;

import android.view.SurfaceView;

import io.rong.callkit.util.ProxyRongCallListener;
import io.rong.calllib.IRongCallListener;
import io.rong.calllib.IRongReceivedCallListener;
import io.rong.calllib.RongCallClient;
import io.rong.calllib.RongCallCommon;
import io.rong.calllib.RongCallSession;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registers itself with RongCallClient on first use. Every call event reaches every added
 * listener; an incoming call reaches the ProxyRongCallListener ones as onCallInCome.
 */
public class RongCallProxy implements IRongCallListener {
    private static RongCallProxy instance;

    private final List<IRongCallListener> listeners = new CopyOnWriteArrayList<>();

    public static synchronized RongCallProxy getInstance() {
        if (instance == null) {
            instance = new RongCallProxy();
            RongCallClient.setVoIPCallListener(instance);
            RongCallClient.setReceivedCallListener(new IRongReceivedCallListener() {
                @Override
                public void onReceivedCall(RongCallSession callSession) {
                    for (IRongCallListener listener : instance.listeners) {
                        if (listener instanceof ProxyRongCallListener) {
                            ((ProxyRongCallListener) listener).onCallInCome(callSession);
                        }
                    }
                }
            });
        }
        return instance;
    }

    public void addCallListener(IRongCallListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeCallListener(IRongCallListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onCallOutgoing(RongCallSession callSession, SurfaceView localVideo) {
        for (IRongCallListener l : listeners) {
            l.onCallOutgoing(callSession, localVideo);
        }
    }

    @Override
    public void onCallConnected(RongCallSession callSession, SurfaceView localVideo) {
        for (IRongCallListener l : listeners) {
            l.onCallConnected(callSession, localVideo);
        }
    }

    @Override
    public void onCallDisconnected(RongCallSession callSession, RongCallCommon.CallDisconnectedReason reason) {
        for (IRongCallListener l : listeners) {
            l.onCallDisconnected(callSession, reason);
        }
    }

    @Override
    public void onRemoteUserRinging(String userId) {
        for (IRongCallListener l : listeners) {
            l.onRemoteUserRinging(userId);
        }
    }

    @Override
    public void onRemoteUserJoined(String userId, RongCallCommon.CallMediaType mediaType, int userType, SurfaceView remoteVideo) {
        for (IRongCallListener l : listeners) {
            l.onRemoteUserJoined(userId, mediaType, userType, remoteVideo);
        }
    }

    @Override
    public void onRemoteUserInvited(String userId, RongCallCommon.CallMediaType mediaType) {
        for (IRongCallListener l : listeners) {
            l.onRemoteUserInvited(userId, mediaType);
        }
    }

    @Override
    public void onRemoteUserLeft(String userId, RongCallCommon.CallDisconnectedReason reason) {
        for (IRongCallListener l : listeners) {
            l.onRemoteUserLeft(userId, reason);
        }
    }

    @Override
    public void onMediaTypeChanged(String userId, RongCallCommon.CallMediaType mediaType, SurfaceView video) {
        for (IRongCallListener l : listeners) {
            l.onMediaTypeChanged(userId, mediaType, video);
        }
    }

    @Override
    public void onError(RongCallCommon.CallErrorCode errorCode) {
        for (IRongCallListener l : listeners) {
            l.onError(errorCode);
        }
    }

    @Override
    public void onRemoteCameraDisabled(String userId, boolean disabled) {
        for (IRongCallListener l : listeners) {
            l.onRemoteCameraDisabled(userId, disabled);
        }
    }

    @Override
    public void onRemoteMicrophoneDisabled(String userId, boolean disabled) {
        for (IRongCallListener l : listeners) {
            l.onRemoteMicrophoneDisabled(userId, disabled);
        }
    }

    @Override
    public void onNetworkReceiveLost(String userId, int lossRate) {
        for (IRongCallListener l : listeners) {
            l.onNetworkReceiveLost(userId, lossRate);
        }
    }

    @Override
    public void onNetworkSendLost(int lossRate, int delay) {
        for (IRongCallListener l : listeners) {
            l.onNetworkSendLost(lossRate, delay);
        }
    }

    @Override
    public void onFirstRemoteVideoFrame(String userId, int height, int width) {
        for (IRongCallListener l : listeners) {
            l.onFirstRemoteVideoFrame(userId, height, width);
        }
    }

    @Override
    public void onAudioLevelSend(String audioLevel) {
        for (IRongCallListener l : listeners) {
            l.onAudioLevelSend(audioLevel);
        }
    }

    @Override
    public void onAudioLevelReceive(HashMap<String, String> audioLevel) {
        for (IRongCallListener l : listeners) {
            l.onAudioLevelReceive(audioLevel);
        }
    }

    @Override
    public void onRemoteUserPublishVideoStream(String userId, String streamId, String tag, SurfaceView surfaceView) {
        for (IRongCallListener l : listeners) {
            l.onRemoteUserPublishVideoStream(userId, streamId, tag, surfaceView);
        }
    }

    @Override
    public void onRemoteUserUnpublishVideoStream(String userId, String streamId, String tag) {
        for (IRongCallListener l : listeners) {
            l.onRemoteUserUnpublishVideoStream(userId, streamId, tag);
        }
    }
}
