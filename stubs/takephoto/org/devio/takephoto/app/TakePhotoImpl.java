// Stand-in for TakePhoto (not served): the members the app calls.
package org.devio.takephoto.app;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TContextWrap;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.model.TakePhotoOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Starts the gallery (ACTION_PICK) or the camera (ACTION_IMAGE_CAPTURE with
 * EXTRA_OUTPUT naming the output file) and turns the result into a TResult. Cropping and compression are not done: both
 * paths of the TImage are the picked or captured file.
 */
public class TakePhotoImpl implements TakePhoto {
    static final int REQUEST_PICK = 0x3101;
    static final int REQUEST_CAPTURE = 0x3102;
    private static final String KEY_OUT_URI = "takephoto.outPutUri";

    private final TContextWrap contextWrap;
    private final TakeResultListener listener;
    private Uri outPutUri;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.contextWrap = TContextWrap.of(activity);
        this.listener = listener;
    }

    public TakePhotoImpl(Fragment fragment, TakeResultListener listener) {
        this.contextWrap = TContextWrap.of(fragment);
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) outPutUri = savedInstanceState.getParcelable(KEY_OUT_URI);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(KEY_OUT_URI, outPutUri);
    }

    @Override
    public void setTakePhotoOptions(TakePhotoOptions options) {
        // Rotation correction is not done.
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        // Compression is not done: the compress path is the original file.
    }

    /** Picks one image whatever the limit (the app asks for 1). */
    @Override
    public void onPickMultiple(int limit) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        contextWrap.startActivityForResult(intent, REQUEST_PICK);
    }

    @Override
    public void onPickMultipleWithCrop(int limit, CropOptions options) {
        onPickMultiple(limit);
    }

    @Override
    public void onPickFromCapture(Uri outPutUri) {
        this.outPutUri = outPutUri;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, shareable(outPutUri));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        contextWrap.startActivityForResult(intent, REQUEST_CAPTURE);
    }

    /**
     * A file Uri handed to the camera as a content Uri of the app's own FileProvider when one
     * covers the file (file Uris may not leave the app on API 24+); otherwise the Uri itself.
     */
    private Uri shareable(Uri uri) {
        if (uri == null || !ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || Build.VERSION.SDK_INT < 24) return uri;
        Context context = contextWrap.getActivity();
        ProviderInfo[] providers;
        try {
            providers = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        } catch (PackageManager.NameNotFoundException e) {
            return uri;
        }
        if (providers == null) return uri;
        for (ProviderInfo provider : providers) {
            try {
                if (!FileProvider.class.isAssignableFrom(Class.forName(provider.name))) continue;
                return FileProvider.getUriForFile(context, provider.authority.split(";")[0], new File(uri.getPath()));
            } catch (ClassNotFoundException | IllegalArgumentException e) {
                // not a FileProvider, or it does not cover this file
            }
        }
        return uri;
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        onPickFromCapture(outPutUri);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK && requestCode != REQUEST_CAPTURE) return;
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.takeCancel();
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeFail(TResult.of(null), "resultCode " + resultCode);
            return;
        }
        Uri uri;
        if (requestCode == REQUEST_CAPTURE) {
            uri = outPutUri;
        } else {
            uri = data == null ? null : data.getData();
        }
        if (uri == null) {
            listener.takeFail(TResult.of(null), "no image returned");
            return;
        }
        String path;
        try {
            path = toFilePath(uri);
        } catch (IOException e) {
            listener.takeFail(TResult.of(null), "cannot read image: " + e.getMessage());
            return;
        }
        if (path == null || !new File(path).isFile()) {
            listener.takeFail(TResult.of(null), "image file not found: " + uri);
            return;
        }
        listener.takeSuccess(TResult.of(TImage.of(path)));
    }

    /** The file behind this Uri: its path for file Uris, a copy in the cache dir for content Uris. */
    private String toFilePath(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) return uri.getPath();
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) return null;
        Context context = contextWrap.getActivity();
        ContentResolver resolver = context.getContentResolver();
        String type;
        try {
            type = resolver.getType(uri);
        } catch (RuntimeException e) {
            type = null; // the type only picks the copy's extension
        }
        String ext = type != null && type.startsWith("image/") ? "." + type.substring(6) : ".jpg";
        File out = new File(context.getCacheDir(), "takephoto_" + System.currentTimeMillis() + ext);
        InputStream in = resolver.openInputStream(uri);
        if (in == null) return null;
        try (InputStream input = in; OutputStream output = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = input.read(buf)) != -1) output.write(buf, 0, n);
        }
        return out.getAbsolutePath();
    }
}
