package com.facebook;

import android.os.Bundle;

/**
 * Stand-in for a Graph API request (see FacebookSdk): the Graph API is not reached, so the
 * callback gets a response without data, on a background thread as the SDK's does.
 */
public class GraphRequest {
    private final Callback callback;

    public GraphRequest(AccessToken token, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
        this.callback = callback;
    }

    public void executeAsync() {
        new Thread(() -> callback.onCompleted(new GraphResponse(null))).start();
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
