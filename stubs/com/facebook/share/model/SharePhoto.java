package com.facebook.share.model;

import android.graphics.Bitmap;

/** Stand-in for a shared photo (the share dialog ends in an error, so nothing is kept). */
public class SharePhoto extends ShareMedia {
    public static class Builder {
        public Builder setBitmap(Bitmap bitmap) {
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto();
        }
    }
}
