// Stand-in for the BidMachine SDK (not served): only the members this project calls.
package io.bidmachine.banner;

public enum BannerSize { Size_320x50, Size_728x90 }
