// Stand-in for the Unity Ads SDK (not served): only the members this project calls.
package com.unity3d.services.banners;

public class UnityBannerSize {
    public UnityBannerSize(int width, int height) {}
}
