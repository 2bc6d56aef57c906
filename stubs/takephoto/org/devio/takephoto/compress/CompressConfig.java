// Stand-in for TakePhoto (not served): the members the app calls.
package org.devio.takephoto.compress;

/** Compression settings (kept, not applied: the stand-in does not compress). */
public class CompressConfig {
    private final int maxSize;
    private final int maxPixel;

    private CompressConfig(int maxSize, int maxPixel) {
        this.maxSize = maxSize;
        this.maxPixel = maxPixel;
    }

    /** 100 KB, 1200 px on the long side. */
    public static CompressConfig ofDefaultConfig() {
        return new CompressConfig(100 * 1024, 1200);
    }
}
