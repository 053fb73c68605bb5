// Stand-in for io.bidmachine.banner.BannerRequest (ad SDK, not served): only the members this project calls.
package io.bidmachine.banner;

public class BannerRequest {
}
