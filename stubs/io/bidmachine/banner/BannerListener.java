// Stand-in for io.bidmachine.banner.BannerListener (ad SDK, not served): only the members this project calls.
package io.bidmachine.banner;

public interface BannerListener {
}
