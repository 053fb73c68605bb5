package com.facebook;

import org.json.JSONObject;

/** Stand-in for a Graph API answer (see GraphRequest). */
public class GraphResponse {
    private final JSONObject json;

    GraphResponse(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJSONObject() {
        return json;
    }
}
