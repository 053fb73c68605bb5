package com.facebook.share.model;

import android.net.Uri;

/** Stand-in for a shared video (the share dialog ends in an error, so nothing is kept). */
public class ShareVideo extends ShareMedia {
    public static class Builder {
        public Builder setLocalUrl(Uri localUrl) {
            return this;
        }

        public ShareVideo build() {
            return new ShareVideo();
        }
    }
}
