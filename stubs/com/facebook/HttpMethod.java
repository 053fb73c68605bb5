package com.facebook;

/** Stand-in for the Graph request methods. */
public enum HttpMethod {
    GET, POST, DELETE
}
