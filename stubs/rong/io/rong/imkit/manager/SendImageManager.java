// Stand-in for the RongCloud IM SDK (not served; its server can't be had): sends a batch of pictures.
package io.rong.imkit.manager;

import android.net.Uri;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.message.ImageMessage;

import java.util.List;

public class SendImageManager {
    private static final SendImageManager INSTANCE = new SendImageManager();

    public static SendImageManager getInstance() {
        return INSTANCE;
    }

    /** One ImageMessage per uri (the picture is its own thumbnail), in order, through RongIM.sendImageMessage. */
    public void sendImages(Conversation.ConversationType type, String targetId, List<Uri> images, boolean isFull) {
        for (Uri uri : images) {
            RongIM.getInstance().sendImageMessage(type, targetId, ImageMessage.obtain(uri, uri, isFull), null, null, null);
        }
    }
}
