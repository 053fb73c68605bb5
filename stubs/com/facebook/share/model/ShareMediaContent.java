package com.facebook.share.model;

/** Stand-in for shared media content (the share dialog ends in an error, so nothing is kept). */
public class ShareMediaContent extends ShareContent {
    public static class Builder {
        public Builder addMedium(ShareMedia medium) {
            return this;
        }

        public ShareMediaContent build() {
            return new ShareMediaContent();
        }
    }
}
