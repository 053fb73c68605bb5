// Stand-in for Google Mobile Ads (play-services-ads: its ad service is not rebuilt): only the members this project calls.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class RequestConfiguration {
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED = -1;
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE = 0;
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;
    public static final int TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED = -1;
    public static final int TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE = 0;
    public static final int TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE = 1;
    private final int childDirected, underAge;
    private final List<String> testDeviceIds;

    private RequestConfiguration(Builder b) { childDirected = b.childDirected; underAge = b.underAge; testDeviceIds = b.testDeviceIds; }

    public Builder toBuilder() { return new Builder().setTagForChildDirectedTreatment(childDirected).setTagForUnderAgeOfConsent(underAge).setTestDeviceIds(testDeviceIds); }

    public static class Builder {
        int childDirected = TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED, underAge = TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED;
        List<String> testDeviceIds = new ArrayList<>();
        /**
         * Any int is stored as given, whereas the real builder keeps only the listed tag values
         * and logs and ignores any other.
         */
        public Builder setTagForChildDirectedTreatment(int v) { childDirected = v; return this; }
        public Builder setTagForUnderAgeOfConsent(int v) { underAge = v; return this; }
        public Builder setTestDeviceIds(List<String> ids) { testDeviceIds = ids; return this; }
        public RequestConfiguration build() { return new RequestConfiguration(this); }
    }
}
