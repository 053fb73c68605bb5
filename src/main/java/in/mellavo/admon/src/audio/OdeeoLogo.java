package in.mellavo.admon.src.audio;

import android.app.Activity;

import com.playon.bridge.AdUnit;
import com.playon.bridge.PlayOnManager;

import in.mellavo.common.PSUtil;

/**
 * Wraps one audio logo ad unit. adUnit stays null until initLogoAds runs, so callers check
 * getIsInitialized before the other methods.
 */
public class OdeeoLogo {
    private boolean _isInitialized;
    private AdUnit adUnit;

    // forcibly close ad before its actual window close
    public void forceCloseAd(){
        adUnit.closeAd();
    }

    public boolean getIsInitialized() {
        return _isInitialized;
    }

    public void initLogoAds(Activity activity, PlayOnManager.AdListener listener){
        // Runs once per object. Later calls are ignored, even with a different activity or
        // listener.
        if(_isInitialized)
            return;

        _isInitialized = true;
        adUnit = new AdUnit(activity, AdUnit.AdUnitType.AudioLogoAd, listener);

        // Tablets and phones get different logo placement.
        if(PSUtil.isTablet())
            adUnit.setLogo(AdUnit.Position.CenterRight, 0, -60, 90);
        else
            adUnit.setLogo(AdUnit.Position.CenterRight, 0, -20, 70);

        adUnit.setActionButton(AdUnit.ActionButtonType.Mute, 5);
    }

    // to check if odeeo ads are ready from odeeo SDK
    public boolean isAdAvailable(){
        return adUnit.isAdAvailable();
    }

    // to show the odeeo ad
    public void showAd(){
        adUnit.showAd();
    }

}
