/*
 * The screen orientations a request can carry: portrait or landscape.
 */
package com.evtavio.sdk.data.requests

enum class Orientation { PORTRAIT, LANDSCAPE }
