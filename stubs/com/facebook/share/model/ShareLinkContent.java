package com.facebook.share.model;

import android.net.Uri;

/** Stand-in for shared link content (the share dialog ends in an error, so nothing is kept). */
public class ShareLinkContent extends ShareContent {
    public static class Builder {
        public Builder setContentUrl(Uri contentUrl) {
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent();
        }
    }
}
