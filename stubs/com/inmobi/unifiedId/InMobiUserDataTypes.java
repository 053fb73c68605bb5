// Stand-in for the InMobi SDK (not served): only the members this project calls.
package com.inmobi.unifiedId;

public class InMobiUserDataTypes {
    private final String md5, sha1, sha256;
    private InMobiUserDataTypes(Builder b) { md5 = b.md5; sha1 = b.sha1; sha256 = b.sha256; }
    public String getMd5() { return md5; }
    public String getSha1() { return sha1; }
    public String getSha256() { return sha256; }

    public static class Builder {
        private String md5, sha1, sha256;
        public Builder md5(String v) { md5 = v; return this; }
        public Builder sha1(String v) { sha1 = v; return this; }
        public Builder sha256(String v) { sha256 = v; return this; }
        public InMobiUserDataTypes build() { return new InMobiUserDataTypes(this); }
    }
}
