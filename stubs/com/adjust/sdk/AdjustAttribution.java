package com.adjust.sdk;

/** Stand-in for Adjust's attribution record (see Adjust). */
public class AdjustAttribution {
    public String trackerToken;
    public String trackerName;
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
    public String clickLabel;
    public String adid;
}
