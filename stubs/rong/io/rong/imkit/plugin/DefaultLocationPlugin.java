// Stand-in for the RongCloud IM SDK (not served; its server can't be had): the "send location" plugin.
package io.rong.imkit.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.LocationMessage;

/**
 * The stand-in has no map screen of its own, so the default click does nothing; a subclass starts
 * its location activity with RongExtension.startActivityForPluginResult. A RESULT_OK result with
 * extras "lat", "lng" (double), "poi" (String) and optional "thumb" (Uri or String) is sent as a
 * LocationMessage to the conversation.
 */
public class DefaultLocationPlugin implements IPluginModule {
    private Conversation.ConversationType conversationType;
    private String targetId;

    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, android.R.drawable.ic_menu_mylocation);
    }

    @Override
    public String obtainTitle(Context context) {
        return "位置";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
    }

    /** Set by RongExtension when it starts an activity for this plugin. */
    public void setConversation(Conversation.ConversationType conversationType, String targetId) {
        this.conversationType = conversationType;
        this.targetId = targetId;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || targetId == null) {
            return;
        }
        Object thumb = data.getExtras() == null ? null : data.getExtras().get("thumb");
        Uri thumbUri = thumb instanceof Uri ? (Uri) thumb : thumb != null ? Uri.parse(thumb.toString()) : null;
        LocationMessage content = LocationMessage.obtain(data.getDoubleExtra("lat", 0), data.getDoubleExtra("lng", 0),
                data.getStringExtra("poi"), thumbUri);
        RongIM.getInstance().sendMessage(Message.obtain(targetId, conversationType, content), null, null, null);
    }
}
