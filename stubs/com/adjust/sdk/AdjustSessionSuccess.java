package com.adjust.sdk;

/** Stand-in for Adjust's session success record (see Adjust). */
public class AdjustSessionSuccess {
    public String message;
    public String timestamp;
    public String adid;
}
