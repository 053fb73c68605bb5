// Stand-in for io.bidmachine.banner.BannerView (ad SDK, not served): only the members this project calls.
package io.bidmachine.banner;

public class BannerView {
}
