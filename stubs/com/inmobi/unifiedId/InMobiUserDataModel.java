// Stand-in for the InMobi SDK (not served): only the members this project calls.
package com.inmobi.unifiedId;

public class InMobiUserDataModel {
    private final InMobiUserDataTypes emailId;
    private InMobiUserDataModel(Builder b) { emailId = b.emailId; }
    public InMobiUserDataTypes getEmailId() { return emailId; }

    public static class Builder {
        private InMobiUserDataTypes emailId;
        public Builder emailId(InMobiUserDataTypes v) { emailId = v; return this; }
        public InMobiUserDataModel build() { return new InMobiUserDataModel(this); }
    }
}
