package launcher;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtavio.sdk.EvtavioPlugin;
import com.evtavio.sdk.data.callbacks.AdEcpm;
import com.evtavio.sdk.data.callbacks.AdPlaybackStatus;
import com.evtavio.sdk.data.callbacks.EvtavioAdData;
import com.evtavio.sdk.data.callbacks.EvtavioAdEcpm;
import com.evtavio.sdk.data.callbacks.EvtavioAdSequence;
import com.evtavio.sdk.data.enums.BannerSize;
import com.evtavio.sdk.data.enums.FailureReason;
import com.evtavio.sdk.data.enums.InitializationStatus;
import com.evtavio.sdk.data.enums.PauseAdEnum;
import com.evtavio.sdk.data.models.AdConfiguration;
import com.evtavio.sdk.data.models.BannerConfiguration;
import com.evtavio.sdk.data.models.CountdownConfiguration;
import com.evtavio.sdk.data.models.ReportAdConfiguration;
import com.evtavio.sdk.data.models.RewardedBannerAdConfiguration;
import com.evtavio.sdk.data.models.SkippableBannerAdConfiguration;
import com.evtavio.sdk.data.models.UnmutePromptConfiguration;
import com.evtavio.sdk.interfaces.managers.IEvtavioCallback;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * An example publisher of the audio-ad SDK (the host's part: this game's configuration has no key
 * for it, so the game never starts it). The start's script-call lines reach these static methods,
 * e.g. "launcher/EvtavioExample play (Ljava/lang/String;)V skippable_320x50"; they use the game's
 * running activity and print what the SDK answers as "[example] ..." lines: its callbacks, its
 * return values, and the messages its debug log (tag "Evtavio") gives while a call runs, such as
 * why a play was refused.
 */
public final class EvtavioExample {
    private static final String SDK_LOG_TAG = "Evtavio";
    private static View adViews;

    private EvtavioExample() {
    }

    private static void print(String line) {
        System.out.println("[example] " + line);
    }

    private static Activity activity() {
        return (Activity) Cocos2dxActivity.getContext();
    }

    /** Runs a call to the SDK and prints the messages its debug log gives meanwhile. */
    private static void call(Runnable call) {
        int before = ShadowLog.getLogsForTag(SDK_LOG_TAG).size();
        call.run();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(SDK_LOG_TAG);
        for (ShadowLog.LogItem item : logs.subList(before, logs.size())) print("sdk: " + item.msg);
    }

    public static void init(String apiKey) {
        Activity activity = activity();
        EvtavioPlugin plugin = EvtavioPlugin.Companion.initialize(activity, apiKey, activity.getPackageName(), false, null);
        plugin.setCallbacks(new IEvtavioCallback() {
            @Override
            public void onSDKInitialized(InitializationStatus status) {
                print("onSDKInitialized " + status);
            }

            @Override
            public void onAdPlaybackStatusChanged(EvtavioAdSequence sequence, AdPlaybackStatus status) {
                print("onAdPlaybackStatusChanged " + status + (sequence == null ? ""
                        : " " + sequence.getAdUnitId() + " " + sequence.getAdIds() + " " + sequence.getTotalDuration() + "s"));
            }

            @Override
            public void onAdPlaybackPaused(PauseAdEnum reason) {
                print("onAdPlaybackPaused " + reason);
            }

            @Override
            public void onAdPaid(EvtavioAdEcpm paid) {
                print("onAdPaid " + paid.getAdUnit() + " " + paid.getId() + " eCPM " + paid.getEcpm() + " " + paid.getCurrency());
            }

            @Override
            public void onAdFailed(String adUnit, FailureReason reason) {
                print("onAdFailed " + adUnit + " " + reason);
            }

            @Override
            public void onAdClicked(String adUnit) {
                print("onAdClicked " + adUnit);
            }

            @Override
            public void onAdDataAvailable(EvtavioAdData data) {
                print("onAdDataAvailable " + data.getAdUnit() + " " + data.getAdId());
            }
        });
    }

    /** Plays an ad of the unit in views made on the game's screen (skippable or rewarded, by the unit). */
    public static void play(String unit) {
        Activity activity = activity();
        if (adViews != null) ((ViewGroup) adViews.getParent()).removeView(adViews);
        LinearLayout layout = new LinearLayout(activity);
        adViews = layout;
        layout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout banner = new FrameLayout(activity);
        TextView countdown = new TextView(activity);
        TextView skip = new TextView(activity);
        boolean rectangle = unit.endsWith("300x250");
        float dp = activity.getResources().getDisplayMetrics().density;
        layout.addView(banner, new LinearLayout.LayoutParams((int) ((rectangle ? 300 : 320) * dp), (int) ((rectangle ? 250 : 50) * dp)));
        layout.addView(countdown);
        layout.addView(skip);
        activity.addContentView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        BannerConfiguration bannerConfiguration = new BannerConfiguration(
                rectangle ? BannerSize.MEDIUM_RECTANGLE : BannerSize.MOBILE_LEADERBOARD, banner);
        CountdownConfiguration countdownConfiguration = new CountdownConfiguration(countdown, new ProgressBar(activity));
        ReportAdConfiguration report = new ReportAdConfiguration(new ImageView(activity), new Button(activity));
        AdConfiguration configuration = unit.startsWith("rewarded")
                ? new RewardedBannerAdConfiguration(bannerConfiguration, countdownConfiguration, report,
                        new UnmutePromptConfiguration(new TextView(activity), new Button(activity), new Button(activity)))
                : new SkippableBannerAdConfiguration(bannerConfiguration, countdownConfiguration, report, skip);
        call(() -> EvtavioPlugin.Companion.getInstance().playAd(configuration, unit, null));
    }

    public static void pause() {
        call(() -> EvtavioPlugin.Companion.getInstance().pauseAd());
        print("ad status " + EvtavioPlugin.Companion.getInstance().getAdStatus());
    }

    public static void resume() {
        call(() -> EvtavioPlugin.Companion.getInstance().resumePausedAd());
        print("ad status " + EvtavioPlugin.Companion.getInstance().getAdStatus());
    }

    public static void skip() {
        call(() -> EvtavioPlugin.Companion.getInstance().skipAd());
    }

    public static void stop() {
        call(() -> EvtavioPlugin.Companion.getInstance().stopAd());
    }

    /** Whether an ad of the unit is available, and its eCPM. */
    public static void available(String unit) {
        EvtavioPlugin plugin = EvtavioPlugin.Companion.getInstance();
        call(() -> {
            AdEcpm ecpm = plugin.getAdEcpm(unit);
            print("available " + unit + " " + plugin.isAdAvailable(unit) + ", eCPM " + ecpm.getValue() + " " + ecpm.getCurrency());
        });
    }
}
