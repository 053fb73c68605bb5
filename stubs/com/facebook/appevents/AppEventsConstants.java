package com.facebook.appevents;

/** Stand-in for the Facebook app event names. */
public class AppEventsConstants {
    public static final String EVENT_NAME_PURCHASED = "fb_mobile_purchase";
}
