// Stand-in for TakePhoto (not served): the members the app calls.
package org.devio.takephoto.model;

/** The outcome of one take: the image (null on failure). */
public class TResult {
    private final TImage image;

    private TResult(TImage image) {
        this.image = image;
    }

    public static TResult of(TImage image) {
        return new TResult(image);
    }

    public TImage getImage() {
        return image;
    }
}
