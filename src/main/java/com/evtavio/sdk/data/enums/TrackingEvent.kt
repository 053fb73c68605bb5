/*
 * Names the events tracked during ad playback, each carrying a numeric code and a lowercase string
 * form.
 */
package com.evtavio.sdk.data.enums

internal enum class TrackingEvent(val intValue: Int, val stringValue: String) {
    Impression(0, "impression"),
    Start(1, "start"),
    BannerView(2, "banner_view"),
    FirstQuartile(3, "first_quartile"),
    Midpoint(4, "midpoint"),
    ThirdQuartile(5, "third_quartile"),
    Complete(6, "complete"),
    Pause(7, "pause"),
    Resume(8, "resume"),
    Skip(9, "skip"),
    Stopped(10, "stopped"),
    Clickthrough(11, "clickthrough"),
    /**
     * The string form is "canceled", which differs from the constant's name.
     */
    Cancel(12, "canceled")
}
