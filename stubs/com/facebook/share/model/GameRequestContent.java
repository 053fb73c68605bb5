package com.facebook.share.model;

/** Stand-in for game request content. */
public class GameRequestContent {
    final String message, to, title;

    GameRequestContent(String message, String to, String title) {
        this.message = message;
        this.to = to;
        this.title = title;
    }

    public static class Builder {
        private String message, to, title;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTo(String to) {
            this.to = to;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(message, to, title);
        }
    }
}
