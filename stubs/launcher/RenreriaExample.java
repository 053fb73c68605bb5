package launcher;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

import mobi.renreria.sdk.publisher.BannerListener;
import mobi.renreria.sdk.publisher.Renreria;
import mobi.renreria.sdk.publisher.RenreriaAd;
import mobi.renreria.sdk.publisher.RenreriaAdError;
import mobi.renreria.sdk.publisher.RenreriaBannerAdView;
import mobi.renreria.sdk.publisher.RenreriaFullscreenAd;
import mobi.renreria.sdk.publisher.RenreriaILRDListener;
import mobi.renreria.sdk.publisher.RenreriaImpressionData;
import mobi.renreria.sdk.publisher.RenreriaPrivacy;
import mobi.renreria.sdk.publisher.RewardedInterstitialListener;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * An example publisher of the in-house ad SDK (the host's part: this game's configuration never
 * starts the SDK). The start's script-call lines reach these static methods, e.g.
 * "launcher/RenreriaExample init (Ljava/lang/String;)V key123"; they use the game's running
 * activity and print what the SDK answers as "[example] ..." lines. The app key serves as both
 * of the SDK's keys (api and access).
 */
public final class RenreriaExample {
    private static final Map<String, RenreriaFullscreenAd> fullscreen = new HashMap<>();
    private static final Map<String, RenreriaBannerAdView> banners = new HashMap<>();

    private RenreriaExample() {
    }

    private static void print(String line) {
        System.out.println("[example] " + line);
    }

    private static Activity activity() {
        return (Activity) Cocos2dxActivity.getContext();
    }

    /** Prints every callback of a placement's ads, as "placement callback network-or-error". */
    private static final class Listener implements RewardedInterstitialListener, BannerListener {
        private final String placement;

        Listener(String placement) {
            this.placement = placement;
        }

        private void on(String callback, Object what) {
            print(placement + " " + callback + " " + what);
        }

        @Override public void onAdLoadSuccess(RenreriaAd ad) { on("onAdLoadSuccess", ad.getNetworkName()); }
        @Override public void onAdLoadFailed(RenreriaAdError error) { on("onAdLoadFailed", error); }
        @Override public void onAdShowSuccess(RenreriaAd ad) { on("onAdShowSuccess", ad.getNetworkName()); }
        @Override public void onAdShowFailed(RenreriaAdError error) { on("onAdShowFailed", error); }
        @Override public void onAdHidden(RenreriaAd ad) { on("onAdHidden", ad.getNetworkName()); }
        @Override public void onAdClicked(RenreriaAd ad) { on("onAdClicked", ad.getNetworkName()); }
        @Override public void onRewardedVideoStarted(RenreriaAd ad) { on("onRewardedVideoStarted", ad.getNetworkName()); }
        @Override public void onRewardedVideoCompleted(RenreriaAd ad) { on("onRewardedVideoCompleted", ad.getNetworkName()); }
        @Override public void onUserRewarded(RenreriaAd ad) { on("onUserRewarded", ad.getNetworkName()); }
    }

    /** Privacy first (consent given), the impression data listener, then the SDK's initialization. */
    public static void init(String appKey) {
        Renreria.setPrivacy(RenreriaPrivacy.Builder().GDPRConsent(true).CCPADoNotSell(false).build());
        Renreria.setILRDListener(new RenreriaILRDListener() {
            @Override
            public void onRenreriaILRDImpressionLoad(RenreriaImpressionData data) {
                print("ILRD load " + data.getJsonRepresentation());
            }

            @Override
            public void onRenreriaILRDImpressionShow(RenreriaImpressionData data) {
                print("ILRD show " + data.getJsonRepresentation());
            }
        });
        Renreria.initialize(activity(), appKey, appKey,
                (ok, log) -> print("onRenreriaInitializationStatus " + ok + " " + log));
    }

    /** Creates the placement's interstitial (it starts loading) and asks whether one is loaded. */
    public static void interstitial(String placement) {
        fullscreen.computeIfAbsent(placement, p -> Renreria.createInterstitial(activity(), p, new Listener(p))).load();
    }

    /** The same for the placement's rewarded ad. */
    public static void rewarded(String placement) {
        fullscreen.computeIfAbsent(placement, p -> Renreria.createRewardedInterstitial(activity(), p, new Listener(p))).load();
    }

    /** Creates the placement's banner view at the bottom of the game's screen; its banners load and refresh. */
    public static void banner(String placement) {
        if (banners.containsKey(placement)) return;
        RenreriaBannerAdView view = Renreria.createBanner(activity(), placement);
        view.setListener(new Listener(placement));
        activity().addContentView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        banners.put(placement, view);
    }

    /** Shows the placement's interstitial or rewarded ad, or makes its banner visible. */
    public static void show(String placement) {
        RenreriaFullscreenAd ad = fullscreen.get(placement);
        if (ad != null) ad.show();
        else if (banners.containsKey(placement)) banners.get(placement).setVisibility(View.VISIBLE);
        else print(placement + ": no ad created for it");
    }

    /** Hides the placement's banner (its refresh pauses while hidden). */
    public static void hide(String placement) {
        if (banners.containsKey(placement)) banners.get(placement).setVisibility(View.GONE);
        else print(placement + ": no banner created for it");
    }
}
