/*
 * Connects one Flutter engine to native code in both directions. On construction it opens a method
 * channel, on which Dart calls are dispatched by method name to native helpers, and a string
 * message channel for native-to-Dart messages. It then builds a config JSON and queues it on the
 * shared critical queue, which hands entries back through process. sendData is the one outgoing
 * path: it either posts a message on the UI thread or starts viewClass's activity by reflection,
 * and that activity calls back into getEngine and sendData.
 */
package in.mellavo.common.flutter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import in.mellavo.GameSpecific;
import in.mellavo.admon.src.audio.AudioAdController;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.common.Ads;
import in.mellavo.common.Analytics;
import in.mellavo.common.Experiment;
import in.mellavo.common.PSContacts;
import in.mellavo.common.PSDTIgniteSdkWrapper;
import in.mellavo.common.PSMiniGames;
import in.mellavo.common.PSPrivacy;
import in.mellavo.common.PSUtil;
import in.mellavo.common.PSXpromoAds;
import in.mellavo.common.Track;
import in.mellavo.common.User;
import in.mellavo.common.payments.Payments;
import in.mellavo.common.social.Team;
import in.mellavo.common.social.TeamVsTeam;
import in.mellavo.crux.compliance.ComplianceBridge;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StringCodec;

import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * Implementing QueueProcessor lets channelQueue hand queued entries back to process, so queued
 * messages and direct sends take the same path.
 */
public class FlutterEngineOperator implements FlutterChannelCriticalQueue.QueueProcessor {
    private static final String FLUTTER_MESSAGE_CHANNEL = "in.mellavo.flutter.message";
    private static final String FLUTTER_METHOD_CHANNEL = "in.mellavo.flutter.method";
    private final Activity activity;
    private final FlutterEngineInfo engineInfo;
    private final FlutterChannelCriticalQueue channelQueue;
    /**
     * viewClass must declare a public static startActivity(Context, FlutterEngineOperator,
     * String), as FlutterViewActivity and FlutterPopupActivity do, because invokeActivityStart
     * looks it up by that exact signature.
     */
    private final Class<?> viewClass;
    /**
     * Both channels are assigned only in initializeChannels, which the constructor calls, so
     * sendData can use them once the operator exists.
     */
    private BasicMessageChannel<String> messageChannel;
    private MethodChannel methodChannel;

    public FlutterEngineOperator(Activity activity, FlutterEngineInfo engineInfo, FlutterChannelCriticalQueue channelQueue, Class<?> viewClass) {
        this.activity = activity;
        this.engineInfo = engineInfo;
        this.channelQueue = channelQueue;
        this.viewClass = viewClass;
        // Opening the channels here also queues the config message, so Dart receives it without
        // any further call.
        initializeChannels();
    }

    private void invokeActivityStart(String params) {
        try {
            // The pending flag is set on FlutterBaseActivity before the launch is attempted.
            FlutterBaseActivity.setIsFlutterActivityStartPending(true);
            Method startMethod = this.viewClass.getMethod("startActivity", Context.class, FlutterEngineOperator.class, String.class);
            // The receiver is null because startActivity is static; passing this gives the
            // launched activity the operator whose engine it attaches and whose sendData it uses
            // for params.
            startMethod.invoke(null, activity, this, params);

        } catch (Exception e) {
        }
    }
    public FlutterEngine getEngine() {
        return engineInfo.getEngine();
    }

    public void initializeChannels() {
        DartExecutor executor = engineInfo.getEngine().getDartExecutor();

        methodChannel = new MethodChannel(executor, FLUTTER_METHOD_CHANNEL);
        messageChannel = new BasicMessageChannel<>(executor, FLUTTER_MESSAGE_CHANNEL, StringCodec.INSTANCE);

        // Most cases answer through xResult; a name not matched here goes to PSPNFlutterBridge,
        // and notImplemented is sent only when that bridge returns false.
        methodChannel.setMethodCallHandler((call, xResult) -> {
            String method = call.method;
            Log.i("FlutterBridge", "On method call triggered:" + method);
            switch (call.method) {

                case "updateAgeRange":

                    String cmin = call.argument("cmin");
                    String cmax = call.argument("cmax");
                    try {
                        User.get().updateAgeRange(cmin, cmax);
                        xResult.success(1);
                    } catch (Exception e) {
                        xResult.error("Exception", e.getMessage(), null);
                    }
                    break;

                case "updateNameEmail":

                    String name = call.argument("name");
                    String email = call.argument("email");
                    try {
                        User.get().updateNameEmail(name, email);
                        xResult.success(1);
                    } catch (Exception e) {
                        xResult.error("Exception", e.getMessage(), null);
                    }
                    break;

                case "updateChosenCountry":
                    String cc = call.argument("cc");
                    try {
                        User.get().updateChosenCountry(cc);
                        xResult.success(1);
                    } catch (Exception e) {
                        xResult.error("Exception", e.getMessage(), null);
                    }
                    break;

                case "acceptPrivacyPolicy":
                    try {
                        User.get().acceptPrivacyPolicy();
                        xResult.success(1);
                    } catch (Exception e) {
                        xResult.error("Exception", e.getMessage(), null);
                    }
                    break;

                case "sendTrackingFlutter":

                    String k = call.argument("k");
                    String p = call.argument("p");
                    String c = call.argument("c");
                    String o = call.argument("o");
                    String f = call.argument("f");
                    String g = call.argument("g");
                    String s = call.argument("s");
                    String co = call.argument("co");
                    String app = call.argument("app");

                    // Defaults keep trackCounter from seeing null for s, co and app: null s or app
                    // becomes "", and null or empty co becomes "1". k, p, c, o, f and g pass
                    // through as received.
                    if (s == null)
                        s = "";

                    if (co == null || co.equals(""))
                        co = "1";

                    if (app == null)
                        app = "";
                    try {
                        Track.trackCounter(k, p, c, o, f, g, s, co, app);
                        xResult.success(1);
                    } catch (Exception e) {
                        xResult.error("Exception", e.getMessage(), null);
                    }
                    break;
                case "showOfferwall":
                    String src = call.argument("src");

                    // Retrieve the trackSpecies parameter from the call
                    String trackSpecies = call.argument("trackSpecies");
                    // When no Tapjoy offerwall is available the user gets a native message, and
                    // the counter records "not_ready" instead of "view" with the same src and
                    // trackSpecies.
                    if (Ads.hasTapjoyOfferWall()) {
                        Ads.showTapjoyOfferWall();
                        Track.trackCounterNative("ad_tracking", "offerwall", "view", src, "", "", trackSpecies, "1", "");
                    } else {
                        PSUtil.showMessage("Offerwall not ready");
                        Track.trackCounterNative("ad_tracking", "offerwall", "not_ready", src, "", "", trackSpecies, "1", "");
                    }
                    break;

                case "psutil":
                    // PSUtil reads the sub-command from the call itself, and its string result is
                    // returned to Dart unchanged.
                    String handleDartCall = PSUtil.handleDartCall(call);

                    Log.i("FlutterBridge", "Handling dart call for psutil:" + handleDartCall);
                    xResult.success(handleDartCall);
                    break;

                case "showNativeToast":
                    String msg = call.argument("msg");
                    PSUtil.showMessage(msg);
                    xResult.success(null);
                    break;

                // These eight names share one handler; PSMiniGames gets the whole call, so
                // call.method is still available to it.
                case "LetterRush":
                case "LetterHunt":
                case "SpellBinder":
                case "Trivia":
                case "WordSearch":
                case "Boggle":
                case "PSContent":
                case "WordHunt": {
                    boolean boolval = PSMiniGames.handleDartCall(call);
                    xResult.success(boolval);
                }
                break;

                case "MinigamesArcade": {
                    Log.i("FlutterBridge", "Handling dart call for MinigamesArcade");
                    boolean boolval = GameSpecific.handleDartCall(call);
                    xResult.success(boolval);
                    break;
                }
                case "experiment":
                    String n = call.argument("name");
                    // The chosen variant string for the requested name goes back to Dart as is.
                    String expval = Experiment.getChosenVariant(n);
                    Log.i("FlutterBridge", "Handling dart call for experiment variant:" + expval);
                    xResult.success(expval);
                    break;

                case "contacts":
                    Log.i("FlutterBridge", "Handling dart call for contacts variant:");
                    boolean contactval = PSContacts.handleDartCall(call);
                    xResult.success(contactval);
                    break;

                case "team":
                    boolean teamval = Team.handleDartCall(call);
                    Log.i("FlutterBridge", "Handling dart call for team: " + teamval);
                    xResult.success(teamval);
                    break;

                case "tvt":
                    boolean tvtRet = TeamVsTeam.handleDartCall(call);
                    Log.i("FlutterBridge", "Handling dart call for tvt: " + tvtRet);
                    xResult.success(tvtRet);
                    break;

                case "audioAds":
                    boolean audioRet = AudioAdController.getAudioAdControllerInstance().handleDartCall(call);
                    Log.i("FlutterBridge", "Handling dart call for audioAds:" + audioRet);
                    xResult.success(audioRet);
                    break;

                case "startPurchase":
                    String pname = call.argument("name");
                    String ptype = call.argument("type");
                    String pplacement = call.argument("puzzle");
                    Payments.startPurchase(pname, ptype, pplacement);
                    break;

                case "PSXpromoAds":
                    PSXpromoAds.handleDartCall(call);
                    break;

                case "mediation":
                    boolean mediationRet = Mediation.getInstance().handleDartCall(call);
                    Log.i("FlutterBridge", "Handling dart call for mediation:" + mediationRet);
                    xResult.success(mediationRet);
                    break;

                case "getBatteryLevel":
                    int batteryLevel = PSUtil.getBatteryLevel();
                    // A level of -1 is treated as unavailable and sent as an "UNAVAILABLE" error
                    // rather than a number.
                    if (batteryLevel != -1) {
                        xResult.success(batteryLevel);
                    } else {
                        xResult.error("UNAVAILABLE", "Battery level not available.", null);
                    }
                    break;
                case "logFlutterException":
                    String exceptionMessage = call.argument("e");
                    String stackTrace = call.argument("s");
                    // The raw Dart stack text is sent as a report before any parsing, so it is
                    // kept even when parsing below fails.
                    Analytics.sendReport(stackTrace);
                    Exception exception = new Exception(exceptionMessage);
                    try {
                        if (stackTrace.length() > 0) {
                            String stackTraceArr[] = stackTrace.split("\n");
                            String data = stackTraceArr[0].replace("#0", "").replace(" ", "");
                            String param[] = data.split("[\\(\\)\\:]+");
                            if (param.length >= 4) {
                                String params[] = param[0].split("\\.");
                                if (params.length >= 2)
                                    exception.setStackTrace(new StackTraceElement[]{new StackTraceElement(params[0], params[1], param[2], Integer.parseInt(param[3]))});
                            }
                        }
                    } catch (Exception e) {
                    }
                    Analytics.logException(exception);
                    xResult.success(1);
                    break;

                case "showSecondLayer":
                    try {
                        ComplianceBridge.showCMPSecondLayer();
                    } catch (Exception e) {
                        Analytics.logException(e);
                    }
                    // Dart gets true even when the second layer failed to show; that failure is
                    // only logged.
                    Boolean b = true;
                    xResult.success(b);
                    break;

                case "data_privacy": {
                    try {
                        // The whole arguments object is passed on as one string; a null arguments
                        // object throws here and is reported back to Dart as an error.
                        String data_privacy = call.arguments.toString();
                        PSPrivacy.sendDataPrivacyStatesToGame(data_privacy);
                        xResult.success(1);
                    } catch (Exception e) {
                        xResult.error("Exception", e.getMessage(), null);
                    }
                    break;
                }
                case "initializeCustomView":
                    // Clear the banner flag before FlutterViewActivity is launched
                    FlutterBridge.setShouldShowBanner(false);
                    // An empty params string starts viewClass's activity, and that activity's
                    // configureFlutterEngine sends nothing when params are empty.
                    sendData("", true);
                    xResult.success(null);
                    break;

                case "ignite": {
                    // The argument is read as a String and handed to the wrapper unparsed.
                    String autoUpdateDtArgument = call.argument("shouldEnableDTAutoUpdate");
                    PSDTIgniteSdkWrapper.setIsDTAutoUpdateEnabled(autoUpdateDtArgument);
                    break;
                }
                case "storeInitDone":
                    GameSpecific.storeInitDone();
                    break;
                case "showVideo":
                    GameSpecific.showVideo();
                    break;
                default:
                    if (!PSPNFlutterBridge.handleDartCall(call, xResult)) {
                        xResult.notImplemented();
                    }
                    break;
            }
        });

        // The config payload starts with route "config" and fixed "g" and "c" values, then user
        // fields. Concatenating with "" turns a null field into the text "null" rather than
        // leaving the key out.
        JSONObject retS = new JSONObject();
        try {
            User u = User.get();

            retS.put("route", "config");
            retS.put("g", "14");
            retS.put("c", "0");
            retS.put("pi", "" + u.getPsId());
            retS.put("email", "" + u.getEmail());
            retS.put("createdAt", "" + u.getCreated());
            retS.put("tr", "" + u.getTrackingRefId());
            retS.put("gi", "" + u.getGameUserInfoHash());
            // GameSpecific receives the object and returns the one that is queued, so it can add
            // keys or replace the payload.
            retS = GameSpecific.setConfigForFlutter(retS);
        } catch (Exception exception) {

        }

        // If any step above throws, the partly filled object is still queued. The queue is then
        // processed with this operator, and each entry comes back through process.
        channelQueue.addToQueue(retS.toString(), false, true);
        channelQueue.processQueue(this);
    }


    @Override
    public void process(FlutterChannelCriticalQueue.CriticalInfo info) {
        // isActivity on the queued entry decides between starting an activity and sending a
        // message.
        this.sendData(info.params, info.isActivity);
    }


    /**
     * Both activity classes call this again from configureFlutterEngine with isActivity false, so
     * their params arrive as a plain message once the engine is attached.
     */
    public void sendData(String params, boolean isActivity) {
        if (isActivity) {
            invokeActivityStart(params);
        } else {
            // The send is posted to the UI thread because Flutter platform channels must be used
            // from the main thread, and queue processing may happen elsewhere.
            activity.runOnUiThread(() -> messageChannel.send(params));
        }
    }
}
