// Stand-in for TakePhoto (not served): the members the app calls.
package org.devio.takephoto.model;

/** Options for taking a photo (not kept: the stand-in does not rotate images). */
public class TakePhotoOptions {
    private TakePhotoOptions() {
    }

    public static class Builder {
        public Builder setCorrectImage(boolean correctImage) {
            return this;
        }

        public TakePhotoOptions create() {
            return new TakePhotoOptions();
        }
    }
}
