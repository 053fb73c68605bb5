// Stand-in for the InMobi SDK (not served): only the members this project calls.
package com.inmobi.unifiedId;

public class InMobiUserDataTypes {
    private final String sha256;
    private InMobiUserDataTypes(Builder b) { sha256 = b.sha256; }
    public String getSha256() { return sha256; }

    public static class Builder {
        private String sha256;
        public Builder sha256(String v) { sha256 = v; return this; }
        public InMobiUserDataTypes build() { return new InMobiUserDataTypes(this); }
    }
}
