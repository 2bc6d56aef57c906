// Stand-in for TakePhoto (not served): the members the app calls.
package org.devio.takephoto.model;

/** Options for taking a photo (kept, not applied: the stand-in does not rotate images). */
public class TakePhotoOptions {
    private boolean correctImage;

    private TakePhotoOptions() {
    }

    public static class Builder {
        private final TakePhotoOptions options = new TakePhotoOptions();

        public Builder setCorrectImage(boolean correctImage) {
            options.correctImage = correctImage;
            return this;
        }

        public TakePhotoOptions create() {
            return options;
        }
    }
}
