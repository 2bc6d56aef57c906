// Stand-in for the RongCloud IM SDK (not served; its server can't be had): a voice message (audio file and length).
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

@MessageTag(value = "RC:VcMsg", flag = MessageTag.ISCOUNTED)
public class VoiceMessage extends MessageContent {
    private Uri uri;
    private int duration;

    private VoiceMessage() {
    }

    public VoiceMessage(byte[] data) {
        JSONObject json = Codec.read(data, this);
        uri = ImageMessage.uri(json.optString("uri", null));
        duration = json.optInt("duration");
    }

    /** duration in seconds. */
    public static VoiceMessage obtain(Uri uri, int duration) {
        VoiceMessage message = new VoiceMessage();
        message.uri = uri;
        message.duration = duration;
        return message;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        Codec.put(json, "uri", uri);
        Codec.put(json, "duration", duration);
        return Codec.write(json, this);
    }
}
