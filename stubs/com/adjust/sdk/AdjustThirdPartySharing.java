package com.adjust.sdk;

/** Stand-in for Adjust's third-party sharing switch (see Adjust). */
public class AdjustThirdPartySharing {
    final Boolean isEnabled;

    public AdjustThirdPartySharing(Boolean isEnabled) {
        this.isEnabled = isEnabled;
    }
}
