package com.facebook.share.model;

/** Stand-in for game request content (the dialog that takes it ends in an error, so nothing is kept). */
public class GameRequestContent {
    public static class Builder {
        public Builder setMessage(String message) {
            return this;
        }

        public Builder setTo(String to) {
            return this;
        }

        public Builder setTitle(String title) {
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent();
        }
    }
}
