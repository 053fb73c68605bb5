// Stand-in for the ironSource SDK (not served): only the members this project calls.
package com.ironsource.mediationsdk;

public class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize();
    public static final ISBannerSize LARGE = new ISBannerSize();
    private ISBannerSize() {}
}
