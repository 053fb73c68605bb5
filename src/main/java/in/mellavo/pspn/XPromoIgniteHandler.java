/*
 * Connects Dart calls arriving over a Flutter method channel with native install handling for
 * cross-promoted games, keeping all state in static fields. handleDartCall dispatches on the
 * "method" argument and splits the comma-separated "args" into positional parameters. startInstall
 * either sends a blacklisted package to its installed copy or the store, or starts an install
 * through PSDTXPromoInstalls and asks the Flutter popup to show a modal. updateInstallState
 * forwards progress to the popup and releases a package once it is installed or has failed. Until
 * Dart reports a successful init, the first view request is held, and handleInitStatus replays it.
 */
package in.mellavo.pspn;

import in.mellavo.common.PSDTXPromoInstalls;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;
import in.mellavo.common.flutter.FlutterPopupBridge;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class XPromoIgniteHandler {
    public static final String TRACK_STI_V2 = "sti_v2";
    public static final String TRACK_XPROMO = "Xpromo";
    public static final int PHASE_DOWNLOADING = 0;
    public static final int PHASE_INSTALLING = 1;
    public static final int PHASE_INSTALLED = 2;
    public static final int PHASE_FAILED = 3;
    public static final int PHASE_SCHEDULED = -1;
    public static final int PROGRESS_UNKNOWN = -1;
    public static final int INIT_STATUS_UNKNOWN = -1;
    public static final int INIT_STATUS_SUCCESS = 1;
    public static final int INIT_STATUS_FAIL = 0;
    public static final int DEFAULT_AUTO_CLOSE_DURATION = 0;
    public static final String MSG_OFFLINE_ERROR = "Looks like you’re not connected to the internet. Please try again when you’re online.";
    public static final String MSG_DOWNLOAD_QUEUED = "Download already queued";
    public static final String MSG_DOWNLOAD_AWAITED = "Another download in progress";
    /**
     * Comma-joined package list set by setAvailablePackages and returned unchanged to Dart.
     */
    private static String packagesEncoded = "";
    /**
     * Maps a package name to a label appended to tracking action names. updateBlacklistedPackages
     * replaces the whole map.
     */
    private static Map<String, String> blacklistedPackages = new HashMap<>();
    /**
     * Only the DOWNLOADING or INSTALLING phase is stored per package. The entry is removed when
     * the install ends.
     */
    private static Map<String, Integer> lastProgressPhase = new HashMap<>();
    /**
     * Packages whose install has been started and not yet reported as installed or failed.
     */
    private static Set<String> activeInstallations = new HashSet<>();
    private static boolean isIgniteConnected;
    private static final String FLUTTER_ROUTE = "pspn";
    private static final String FLUTTER_CONTROLLER = "dtignite";
    private static final String FLUTTER_ACTION_INIT = "init";
    private static final String FLUTTER_ACTION_UPDATE = "update";
    private static final String FLUTTER_ACTION_VIEW = "view";
    /**
     * Holds only the first view request made before init succeeds.
     */
    private static JSONObject pendingViewParams;
    /**
     * Set only when Dart reports INIT_STATUS_SUCCESS, and never reset by this class.
     */
    private static boolean isModalInitialized;

    public static void cancelTask(String taskId, String packageName) {
        PSDTXPromoInstalls.cancelTask(taskId);
    }

    public static String getAvailablePackages() {
        return packagesEncoded;
    }

    public static boolean getIgniteConnectionStatus() {
        return isIgniteConnected;
    }

    /**
     * An absent package reports PHASE_SCHEDULED (-1). This includes a package whose install
     * finished, because its entry is removed at that point.
     */
    public static Integer getLastProgressPhase(String packageName) {
        if (lastProgressPhase.containsKey(packageName)) {
            return lastProgressPhase.get(packageName);
        } else {
            return XPromoIgniteHandler.PHASE_SCHEDULED;
        }
    }

    public static void handleDartCall(MethodCall call, MethodChannel.Result result) {
        String method = call.argument("method");
        String methodParamsCSV = call.argument("args");
        String[] methodParamArr;
        // A limit of -1 keeps trailing empty fields, so positions stay stable. For example, "a,b,"
        // gives ["a", "b", ""].
        methodParamArr = methodParamsCSV.split(",", -1);
        // Both "method" and "args" must be present, because split and switch would throw on null.
        switch (method) {
            case "connectionStatus": // send ignite connection status to dart
                result.success(XPromoIgniteHandler.getIgniteConnectionStatus());
                break;

            case "packagesAvailable": //send the packages available
                result.success(XPromoIgniteHandler.getAvailablePackages());
                break;

            case "initStatus": // get the init status from dart
                if (methodParamArr.length >= 1) {
                    int initStatus = INIT_STATUS_UNKNOWN;
                    try {
                        // Text that cannot be parsed leaves INIT_STATUS_UNKNOWN, which
                        // handleInitStatus ignores.
                        initStatus = Integer.parseInt(methodParamArr[0]);
                    } catch (Exception ignored) {
                    }
                    handleInitStatus(initStatus);
                }
                result.success(null);
                break;

            case "cancelTask":
                // The expected args are taskId,packageName.
                if (methodParamArr.length >= 2) {
                    XPromoIgniteHandler.cancelTask(methodParamArr[0], methodParamArr[1]);
                }
                result.success(true);
                break;

            case "startInstall": // event fired for starting install
                // The expected args are packageName,campaignId,reward,fromModal,singleTap.
                // parseBoolean never throws and returns true only for "true" in any case. For
                // example, "1" for singleTap gives false.
                if (methodParamArr.length >= 5) {
                    boolean singleTap = true;
                    boolean fromModal = false;
                    try {
                        fromModal = Boolean.parseBoolean(methodParamArr[3]);
                        singleTap = Boolean.parseBoolean(methodParamArr[4]);

                    } catch (Exception ignored) {
                    }
                    startInstall(methodParamArr[0], methodParamArr[1], methodParamArr[2], fromModal, singleTap);
                }
                result.success(true);
                break;

            case "initModalView": // event fired to init the modal
                if (methodParamArr.length >= 2) {
                    // A duration that cannot be parsed falls back to DEFAULT_AUTO_CLOSE_DURATION
                    // (0).
                    int duration = DEFAULT_AUTO_CLOSE_DURATION;
                    try {
                        duration = Integer.parseInt(methodParamArr[1]);

                    } catch (Exception ignored) {
                    }
                    XPromoIgniteHandler.initModalView(methodParamArr[0], duration);
                }
                result.success(null);
                break;

            case "updateBlacklist": // update the blacklist packages
                // The whole args string is passed unsplit, because the blacklist parser does its
                // own splitting.
                XPromoIgniteHandler.updateBlacklistedPackages(methodParamsCSV);
                result.success(null);
                break;

            // Unknown methods fall through here without any reply on result.
            default:
                break;
        }
    }

    private static void handleInitStatus(int initStatus) {
        // Only status 1 initialises the modal. FAIL or UNKNOWN leaves any pending request waiting.
        if (initStatus == INIT_STATUS_SUCCESS) {
            isModalInitialized = true;
            if (pendingViewParams != null) {
                // isModalInitialized is already true at this point, so showModalPopup sends the
                // request instead of queueing it again.
                showModalPopup(pendingViewParams);
                pendingViewParams = null;
            }
        }
    }

    public static void initModalView(String env, int duration) {
        // The popup engine is initialised before the init message is sent to it.
        FlutterPopupBridge.initializePopupEngine();
        JSONObject data = new JSONObject();
        try {
            data.put("route", FLUTTER_ROUTE);
            data.put("controller", FLUTTER_CONTROLLER);
            data.put("action", FLUTTER_ACTION_INIT);
            JSONObject initParams = new JSONObject();
            initParams.put("duration", duration);
            initParams.put("isTablet", PSUtil.isTablet());
            initParams.put("env", env);
            // Game id 14 matches the WordBliss entry in XPromoConstants.PSGAMEIDS.
            initParams.put("gameId", 14);
            data.put("initParams", initParams);
            FlutterPopupBridge.sendDataToPopupModule(data.toString(), false, true);
        } catch (Exception e) {
            return;
        }
    }

    public static void setAvailablePackages(List<String> packages) {
        packagesEncoded = String.join(",", packages);
    }

    public static void setIgniteConnectionStatus(boolean connectionStatus) {
        isIgniteConnected = connectionStatus;
    }

    private static void showModalPopup(JSONObject viewParams) {
        // queue the first request until dart reports a successful init
        if (!isModalInitialized) {
            // Further requests made before init are dropped, not queued.
            if (pendingViewParams == null) {
                pendingViewParams = viewParams;
            }
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("route", FLUTTER_ROUTE);
            data.put("controller", FLUTTER_CONTROLLER);
            data.put("action", FLUTTER_ACTION_VIEW);
            data.put("viewParams", viewParams);
            FlutterPopupBridge.sendDataToPopupModule(data.toString(), false, true);
        } catch (Exception e) {
            return;
        }

    }

    public static void trackStiActions(
            String action,
            String campaignId,
            String entryPoint,
            String tapType,
            String packageName
    ) {
        // The two trailing empty strings fill the remaining tracking fields.
        Track.trackCounter(TRACK_XPROMO, TRACK_STI_V2, action, campaignId, entryPoint, tapType, packageName, "", "");
    }

    public static void startInstall(String packageName, String campaignId, String reward, boolean fromModal, boolean singleTap) {
        // Blacklisted packages skip the online check, the install queue and the modal. For
        // example, the entry "in.a:x" produces the action "gp_installed_x" or "gp_fallback_x".
        // Entry point is "modal" or "other", and tap type is "1" for a single tap, otherwise "2".
        if (blacklistedPackages.containsKey(packageName)) {
            if (PSUtil.isAppInstalled(packageName)) {
                trackStiActions("gp_installed_" + blacklistedPackages.get(packageName), campaignId, (fromModal ? "modal" : "other"), (singleTap ? "1" : "2"), packageName);
                PSUtil.launchAnotherGame(packageName);
            } else {
                trackStiActions("gp_fallback_" + blacklistedPackages.get(packageName), campaignId, (fromModal ? "modal" : "other"), (singleTap ? "1" : "2"), packageName);
                PSUtil.openUrl("market://details?id=" + packageName);
            }
            return;
        }
        // When offline, the method stops before any tracking, install or modal.
        if (!PSUtil.isOnline()) {
            PSUtil.showMessage(MSG_OFFLINE_ERROR);
            return;
        }
        // Execution continues after this message. A package that is not yet active still starts
        // below, so more than one install can be running.
        if (activeInstallations.size() > 0) {
            if (activeInstallations.contains(packageName)) {
                PSUtil.showMessage(MSG_DOWNLOAD_QUEUED);
            } else {
                PSUtil.showMessage(MSG_DOWNLOAD_AWAITED);
            }
            trackStiActions("download_queue", campaignId, (fromModal ? "modal" : "other"), (singleTap ? "1" : "2"), packageName);
        }
        if (!activeInstallations.contains(packageName)) {
            // An install starts only for a modal tap or a single tap. For example, fromModal=false
            // with singleTap=false shows the modal without starting an install.
            if (fromModal || singleTap) {
                activeInstallations.add(packageName);
                PSDTXPromoInstalls.attemptInstall(packageName);
            }

        }
        JSONObject viewParams = new JSONObject();
        try {
            viewParams.put("packageName", packageName);
            viewParams.put("source", campaignId);
            // reward must be integer text. For example, "10" becomes 10, while "abc" throws and
            // returns before the modal, even though the install above may already have started.
            viewParams.put("reward", Integer.parseInt(reward));
            viewParams.put("fromModal", fromModal);
            viewParams.put("singleTap", singleTap);
        } catch (Exception e) {
            return;
        }
        // The request may be held in pendingViewParams if Dart has not yet reported init success.
        showModalPopup(viewParams);
    }

    public static void updateBlacklistedPackages(String packages) {
        // An empty string leaves the current blacklist untouched, and a null one throws. Any other
        // value replaces the whole map.
        if (!packages.equals("")) {
            blacklistedPackages = new HashMap<>();
            String[] arr = packages.split(",", -1);
            for (String i : arr) {
                String[] iSplit = i.split(":", -1);
                // Only entries with exactly one colon are kept. For example, "in.a:x,in.b,c:d:e"
                // stores only in.a→x.
                if (iSplit.length == 2) {
                    blacklistedPackages.put(iSplit[0], iSplit[1]);
                }
            }
        }
    }

    public static void updateInstallState(String taskId, String packageName, int phase, int progress) {
        JSONObject data = new JSONObject();
        try {
            JSONObject stateInfo = new JSONObject();
            stateInfo.put("taskId", taskId);
            stateInfo.put("packageName", packageName);
            stateInfo.put("phase", phase);
            stateInfo.put("progress", progress);
            data.put("route", FLUTTER_ROUTE);
            data.put("controller", FLUTTER_CONTROLLER);
            data.put("action", FLUTTER_ACTION_UPDATE);
            data.put("stateInfo", stateInfo);
            // The update is sent to the popup for every phase, before the bookkeeping below.
            FlutterPopupBridge.sendDataToPopupModule(data.toString(), false, true);
        } catch (Exception e) {
        }

        // PHASE_SCHEDULED and any other values leave both collections unchanged.
        if (phase == PHASE_DOWNLOADING || phase == PHASE_INSTALLING) {
            lastProgressPhase.put(packageName, phase);
        }
        if (phase == PHASE_INSTALLED || phase == PHASE_FAILED) {
            // Removing the package here lets startInstall begin it again and makes
            // getLastProgressPhase return PHASE_SCHEDULED.
            activeInstallations.remove(packageName);
            lastProgressPhase.remove(packageName);
        }
    }
}
