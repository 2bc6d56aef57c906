// Stand-in for the RongCloud IM SDK (not served; its server can't be had): an animated GIF image message.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

@MessageTag(value = "RC:GIFMsg", flag = MessageTag.ISCOUNTED)
public class GIFMessage extends MessageContent {
    private Uri localUri;
    private Uri remoteUri;

    private GIFMessage() {
    }

    public GIFMessage(byte[] data) {
        JSONObject json = Codec.read(data, this);
        localUri = ImageMessage.uri(json.optString("localPath", null));
        remoteUri = ImageMessage.uri(json.optString("remoteUrl", null));
    }

    public static GIFMessage obtain(Uri localUri) {
        GIFMessage message = new GIFMessage();
        message.localUri = localUri;
        return message;
    }

    public Uri getLocalUri() {
        return localUri;
    }

    /** The uploaded GIF; set when the message is sent. */
    public Uri getRemoteUri() {
        return remoteUri;
    }

    public void setRemoteUri(Uri remoteUri) {
        this.remoteUri = remoteUri;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        Codec.put(json, "localPath", localUri);
        Codec.put(json, "remoteUrl", remoteUri);
        return Codec.write(json, this);
    }
}
