// Stand-in for TakePhoto (not served): the members the app calls.
package org.devio.takephoto.model;

/** One picked or captured image: its original path and its (here identical) compressed path. */
public class TImage {
    private final String originalPath;

    private TImage(String originalPath) {
        this.originalPath = originalPath;
    }

    public static TImage of(String path) {
        return new TImage(path);
    }

    public String getOriginalPath() {
        return originalPath;
    }

    /** Nothing is compressed: the original file. */
    public String getCompressPath() {
        return originalPath;
    }
}
