package com.facebook.share.model;

/** Stand-in for the Facebook share media base (a photo or a video). */
public abstract class ShareMedia {
}
