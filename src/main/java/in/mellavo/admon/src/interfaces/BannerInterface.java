/*
 * Contract for hiding a banner, toggling it, and attaching it to a Flutter view.
 */
package in.mellavo.admon.src.interfaces;

import android.app.Activity;

public interface BannerInterface {
    boolean hideBanner();

    void showOrHideFlutterBanner(Activity activity, boolean value);

    void addBannerToFlutterView(Activity activity);
}
