// Stand-in for the InMobi SDK (not served): only the members this project calls.
package com.inmobi.unifiedId;

public class InMobiUserDataModel {
    private final InMobiUserDataTypes phoneNumber, emailId;
    private InMobiUserDataModel(Builder b) { phoneNumber = b.phoneNumber; emailId = b.emailId; }
    public InMobiUserDataTypes getPhoneNumber() { return phoneNumber; }
    public InMobiUserDataTypes getEmailId() { return emailId; }

    public static class Builder {
        private InMobiUserDataTypes phoneNumber, emailId;
        public Builder phoneNumber(InMobiUserDataTypes v) { phoneNumber = v; return this; }
        public Builder emailId(InMobiUserDataTypes v) { emailId = v; return this; }
        public InMobiUserDataModel build() { return new InMobiUserDataModel(this); }
    }
}
