package com.adjust.sdk.purchase;

/** Stand-in for Adjust's verification states. */
public enum ADJPVerificationState {
    ADJPVerificationStatePassed,
    ADJPVerificationStateFailed,
    ADJPVerificationStateUnknown
}
