package com.facebook.share.model;

/** Stand-in for the Facebook share content base. */
public abstract class ShareContent {
}
