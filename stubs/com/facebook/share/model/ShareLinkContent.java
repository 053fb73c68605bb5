package com.facebook.share.model;

import android.net.Uri;

/** Stand-in for shared link content. */
public class ShareLinkContent extends ShareContent {
    final Uri contentUrl;

    ShareLinkContent(Uri contentUrl) {
        this.contentUrl = contentUrl;
    }

    public static class Builder {
        private Uri contentUrl;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(contentUrl);
        }
    }
}
