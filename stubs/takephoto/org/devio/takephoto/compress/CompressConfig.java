// Stand-in for TakePhoto (not served): the members the app calls.
package org.devio.takephoto.compress;

/** Compression settings (not kept: the stand-in does not compress). */
public class CompressConfig {
    private CompressConfig() {
    }

    public static CompressConfig ofDefaultConfig() {
        return new CompressConfig();
    }
}
