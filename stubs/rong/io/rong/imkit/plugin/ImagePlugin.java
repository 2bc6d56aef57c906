// Stand-in for the RongCloud IM SDK (not served; its server can't be had): the "pick pictures" plugin.
package io.rong.imkit.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import io.rong.imkit.RongExtension;
import io.rong.imkit.manager.SendImageManager;

import java.util.ArrayList;
import java.util.List;

/** Opens the system picker for images and sends what was picked as image messages. */
public class ImagePlugin implements IPluginModule {
    static final int REQUEST_PICK = 23;

    private RongExtension extension;

    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, android.R.drawable.ic_menu_gallery);
    }

    @Override
    public String obtainTitle(Context context) {
        return "图片";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        if (extension == null) {
            return;
        }
        this.extension = extension;
        // This stub opens the platform's ACTION_GET_CONTENT picker with multiple selection,
        // whereas RongCloud's image plugin opens the SDK's own picture selector screen.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        extension.startActivityForPluginResult(intent, REQUEST_PICK, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK || resultCode != Activity.RESULT_OK || data == null || extension == null) {
            return;
        }
        List<Uri> images = new ArrayList<>();
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                images.add(data.getClipData().getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            images.add(data.getData());
        }
        SendImageManager.getInstance().sendImages(extension.getConversationType(), extension.getTargetId(), images, false);
    }
}
