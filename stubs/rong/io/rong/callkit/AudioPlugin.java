// Stand-in for the RongCloud IM SDK (not served; its server can't be had): calls, the "voice call" plugin.
package io.rong.callkit;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import io.rong.calllib.RongCallClient;
import io.rong.calllib.RongCallCommon;
import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

/** A click starts an audio call to the conversation's target (no call screen; see RongCallClient). */
public class AudioPlugin implements IPluginModule {
    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, android.R.drawable.ic_menu_call);
    }

    @Override
    public String obtainTitle(Context context) {
        return "语音通话";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        if (extension != null) {
            RongCallProxy.getInstance();
            RongCallClient.getInstance().startCall(extension.getTargetId(), RongCallCommon.CallMediaType.AUDIO);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
