// Stand-in for the RongCloud IM SDK (not served; its server can't be had): an image message (thumbnail, local file, uploaded copy).
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

@MessageTag(value = "RC:ImgMsg", flag = MessageTag.ISCOUNTED)
public class ImageMessage extends MessageContent {
    private Uri thumUri;
    private Uri localUri;
    private Uri remoteUri;
    private boolean full;

    private ImageMessage() {
    }

    public ImageMessage(byte[] data) {
        JSONObject json = Codec.read(data, this);
        thumUri = uri(json.optString("thumUri", null));
        localUri = uri(json.optString("localUri", null));
        remoteUri = uri(json.optString("imageUri", null));
        full = json.optBoolean("isFull");
    }

    public static ImageMessage obtain(Uri thumUri, Uri localUri) {
        return obtain(thumUri, localUri, false);
    }

    public static ImageMessage obtain(Uri thumUri, Uri localUri, boolean isFull) {
        ImageMessage message = new ImageMessage();
        message.thumUri = thumUri;
        message.localUri = localUri;
        message.full = isFull;
        return message;
    }

    static Uri uri(String value) {
        return value == null ? null : Uri.parse(value);
    }

    public Uri getThumUri() {
        return thumUri;
    }

    public Uri getLocalUri() {
        return localUri;
    }

    /** The uploaded image; set when the image is sent. */
    public Uri getRemoteUri() {
        return remoteUri;
    }

    public void setRemoteUri(Uri remoteUri) {
        this.remoteUri = remoteUri;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        Codec.put(json, "thumUri", thumUri);
        Codec.put(json, "localUri", localUri);
        Codec.put(json, "imageUri", remoteUri);
        Codec.put(json, "isFull", full);
        return Codec.write(json, this);
    }
}
