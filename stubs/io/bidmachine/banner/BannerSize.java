// Stand-in for io.bidmachine.banner.BannerSize (ad SDK, not served): only the members this project calls.
package io.bidmachine.banner;

public enum BannerSize {
    ;
}
