// Stand-in for Facebook Audience Network's com.facebook.ads.Ad (only the members the project calls).
package com.facebook.ads;

public interface Ad {
    void destroy();
}
