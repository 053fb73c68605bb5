package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for shared media content. */
public class ShareMediaContent extends ShareContent {
    final List<ShareMedia> media;

    ShareMediaContent(List<ShareMedia> media) {
        this.media = media;
    }

    public static class Builder {
        private final List<ShareMedia> media = new ArrayList<>();

        public Builder addMedium(ShareMedia medium) {
            media.add(medium);
            return this;
        }

        public ShareMediaContent build() {
            return new ShareMediaContent(media);
        }
    }
}
