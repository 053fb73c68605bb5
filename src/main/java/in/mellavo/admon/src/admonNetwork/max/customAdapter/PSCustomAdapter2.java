/*
 * Connects AppLovin MAX mediation to ECAEventManager for banner, interstitial and rewarded ads.
 * For each load or show request from MAX, it passes the MAX listener to the matching Eca
 * listener's INSTANCE getter. It then hands the returned wrapper, the MAX third-party placement id
 * and the MAX ad unit id to the single ECAEventManager held by this adapter. The same manager
 * instance serves initialize and every later load and show. Outcomes reach MAX only through the
 * wrapped listeners, and initialization status only through the completion listener.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter;

import android.app.Activity;
import android.util.Log;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.adapter.MaxAdViewAdapter;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.adapters.MediationAdapterBase;
import com.applovin.sdk.AppLovinSdk;

import in.mellavo.admon.multiMediation.AdmobCustomAdapter.EcaBannerAdListener;
import in.mellavo.admon.multiMediation.AdmobCustomAdapter.EcaInterstitialAdListener;
import in.mellavo.admon.multiMediation.AdmobCustomAdapter.EcaRewardedAdListener;

public class PSCustomAdapter2 extends MediationAdapterBase
        implements MaxAdViewAdapter, MaxInterstitialAdapter, MaxRewardedAdapter {
    String SDK_VERSION = "1.0.0.0";
    String ADAPTER_VERSION = "1.0.0.0";
    /**
     * One manager is created per adapter object and shared by every method. Load and show for the
     * same format therefore go to the same manager state.
     */
    ECAEventManager ecaEventManager = new ECAEventManager();

    public PSCustomAdapter2(AppLovinSdk appLovinSdk) {
        super(appLovinSdk);
    }

    @Override
    public String getAdapterVersion() {
        return ADAPTER_VERSION;
    }

    @Override
    public String getSdkVersion() {
        return SDK_VERSION;
    }

    @Override
    public void initialize(MaxAdapterInitializationParameters maxAdapterInitializationParameters, Activity activity, OnCompletionListener onCompletionListener) {
        // The guard only matters if this package-visible field has been set to null after
        // construction. In that case MAX is told NOT_INITIALIZED and no manager call is made.
        if(ecaEventManager == null) {
            onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.NOT_INITIALIZED, null);
            return;
        }
        // The manager's boolean result is the only input to the reported status: true gives
        // INITIALIZED_SUCCESS and false gives NOT_INITIALIZED. No error message is ever passed, so
        // the second argument is null in all three branches.
        if(ecaEventManager.initialize(activity)) {
            onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS, null);
        }
        else {
            onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.NOT_INITIALIZED, null);
        }
    }

    @Override
    public void loadAdViewAd(MaxAdapterResponseParameters maxAdapterResponseParameters, MaxAdFormat maxAdFormat, Activity activity, MaxAdViewAdapterListener maxAdViewAdapterListener) {
        // The manager never sees the MAX listener directly. Banner callbacks reach MAX only
        // through whatever wrapper the INSTANCE getter returns for this listener.
        EcaBannerAdListener ecaBannerAdListener = EcaBannerAdListener.INSTANCE.getBannerAdListener(maxAdViewAdapterListener);
        // The manager receives two ids: the network placement id that MAX supplies for this
        // instance, and the MAX ad unit id.
        ecaEventManager.loadAdView(ecaBannerAdListener, maxAdapterResponseParameters.getThirdPartyAdPlacementId(), maxAdapterResponseParameters.getAdUnitId());
    }

    @Override
    public void loadInterstitialAd(MaxAdapterResponseParameters maxAdapterResponseParameters, Activity activity, MaxInterstitialAdapterListener maxInterstitialAdapterListener) {
        EcaInterstitialAdListener ecaInterstitialAdListener = EcaInterstitialAdListener.INSTANCE.getInterstitialAdListener(maxInterstitialAdapterListener);
        ecaEventManager.loadInterstitialAd(ecaInterstitialAdListener, maxAdapterResponseParameters.getThirdPartyAdPlacementId(), maxAdapterResponseParameters.getAdUnitId());
    }

    @Override
    public void loadRewardedAd(MaxAdapterResponseParameters maxAdapterResponseParameters, Activity activity, MaxRewardedAdapterListener maxRewardedAdapterListener) {
        // Logs the placement id before loading, so a rewarded request can be matched to its config
        // entry in logcat.
        Log.d("admon", "mediation log: max: customAdapter: external rewarded: loadRewardedAd: "+maxAdapterResponseParameters.getThirdPartyAdPlacementId());
        EcaRewardedAdListener ecaRewardedAdListener = EcaRewardedAdListener.INSTANCE.getRewardedAdListener(maxRewardedAdapterListener);
        ecaEventManager.loadRewardedAd(ecaRewardedAdListener, maxAdapterResponseParameters.getThirdPartyAdPlacementId(), maxAdapterResponseParameters.getAdUnitId());
    }

    @Override
    public void showInterstitialAd(MaxAdapterResponseParameters maxAdapterResponseParameters, Activity activity, MaxInterstitialAdapterListener maxInterstitialAdapterListener) {
        // A wrapper is requested again from the listener MAX passes at show time. Show callbacks
        // go to that listener, not to the one given at load.
        EcaInterstitialAdListener ecaInterstitialAdListener = EcaInterstitialAdListener.INSTANCE.getInterstitialAdListener(maxInterstitialAdapterListener);
        ecaEventManager.showInterstitialAd(ecaInterstitialAdListener, maxAdapterResponseParameters.getThirdPartyAdPlacementId(), maxAdapterResponseParameters.getAdUnitId());

    }

    @Override
    public void showRewardedAd(MaxAdapterResponseParameters maxAdapterResponseParameters, Activity activity, MaxRewardedAdapterListener maxRewardedAdapterListener) {
        EcaRewardedAdListener ecaRewardedAdListener = EcaRewardedAdListener.INSTANCE.getRewardedAdListener(maxRewardedAdapterListener);
        ecaEventManager.showRewardedAd(ecaRewardedAdListener, maxAdapterResponseParameters.getThirdPartyAdPlacementId(), maxAdapterResponseParameters.getAdUnitId());
    }

    @Override
    public void onDestroy() {

    }
}
