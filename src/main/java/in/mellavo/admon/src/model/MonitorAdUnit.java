/*
 * Records the ad state of the running session so that the next launch can report which ad unit was
 * last loaded, shown or clicked before a crash or ANR, and how long before. A single static
 * instance holds the last used and last loaded ad units, per-type load counts, session timestamps
 * and crash flags. saveMonitorAdUnitObj serialises that instance with Gson into the
 * "prefs_mediation" preferences, and the uncaught-exception handler from updateDefaultErrorHandler
 * calls it on a crash. enableCrashTracking then reads any stored instance on the next launch,
 * sends one "ad_crashes_bounce" counter built by the getTrack helpers, clears the store and starts
 * a fresh instance.
 */
package in.mellavo.admon.src.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;

import java.util.Arrays;
import java.util.stream.Collectors;

public class MonitorAdUnit {
    /**
     * Static, so Gson leaves it out of the stored JSON; loadMonitorAdUnitAndSendTracking replaces
     * it with a new instance after reporting.
     */
    private static MonitorAdUnit monitorAdUnitObj;
    private AdUnit lastAdUnitUsed;
    private AdUnit lastLoadedAdUnit;
    /**
     * Starts with four zero slots and is later replaced by the decision maker's array; getTrackG
     * joins whatever length it has with "@".
     */
    private int[] adUnitsLoadCount;
    private long sessionStartTimeStamp;
    private long sessionEndTimeStamp;
    private boolean lowMemoryEnabled;
    private boolean anrTriggered;
    private String crashReason;
    private String adTypeDisplayed;
    private boolean prevSessionCrash;
    /**
     * Static and not persisted; every mutator that checks it becomes a no-op until
     * enableCrashTracking sets it.
     */
    public static boolean isCrashTrackingEnabled;

    /**
     * Event codes returned by getLastEventOccurred, which uses -1 when no event has a timestamp.
     */
    public static int loadEvent = 0;
    public static int viewEvent = 1;
    public static int clickEvent = 2;

    /**
     * Written with commit, so the flag is on disk before the call returns.
     */
    public static void setAnrFlagValue(boolean value) {
        if (!isCrashTrackingEnabled) {
            return;
        }
        Context mActivity = Mediation.getInstance().getMActivity();
        SharedPreferences sharedPref = mActivity.getSharedPreferences("prefs_mediation", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = sharedPref.edit();
        prefEditor.putBoolean("anr_flag", value);
        prefEditor.commit();
    }

    /**
     * Unlike the setter this ignores isCrashTrackingEnabled and defaults to false when the key was
     * never written.
     */
    public static boolean getAnrFlagValue() {
        Context mActivity = Mediation.getInstance().getMActivity();
        SharedPreferences sharedPref = mActivity.getSharedPreferences("prefs_mediation", Context.MODE_PRIVATE);
        return sharedPref.getBoolean("anr_flag", false);
    }

    /**
     * Empty AdUnit objects let the getTrack helpers call getters before any real unit has been
     * recorded.
     */
    private MonitorAdUnit() {
        adUnitsLoadCount = new int[4];
        lastAdUnitUsed = new AdUnit();
        lastLoadedAdUnit = new AdUnit();
        lowMemoryEnabled = false;
        anrTriggered = false;
        crashReason = "";
        prevSessionCrash = false;
    }

    /**
     * The enabled flag must be set first, or sendCrashBounceTracking returns without reporting;
     * the ANR flag is set only after loading, so the previous session's value is read first.
     */
    public static void enableCrashTracking() {
        isCrashTrackingEnabled = true;
        loadMonitorAdUnitAndSendTracking();
        setAnrFlagValue(true);
    }

    public static MonitorAdUnit getMonitorAdUnitObj() {
        if (monitorAdUnitObj == null) {
            monitorAdUnitObj = new MonitorAdUnit();
        }
        return monitorAdUnitObj;
    }

    /**
     * Gives "<network> @<creative>@<reason>@<endTime>", with -1 for any missing part, e.g. network
     * "x" and no creative in a clean session gives "x @-1@-1@-1".
     */
    private String getTrackF(boolean isPrevSessionCrash) {
        String networkServed = lastAdUnitUsed.getNetworkServed() == null ? "-1" : lastAdUnitUsed.getNetworkServed();
        networkServed += " @";
        networkServed += lastAdUnitUsed.getCreativeId() != null ? lastAdUnitUsed.getCreativeId() : "-1";

        return isPrevSessionCrash ? networkServed + "@" + crashReason + "@" + sessionEndTimeStamp : networkServed + "@" + "-1" + "@" + "-1";
    }

    /**
     * Load counts followed by four 0/1 flags, e.g. counts {3,0,1,2} after a click in a crashed
     * session with no low memory and no ANR give "3@0@1@2@1@1@0@0".
     */
    private String getTrackG(int lastEventOccred) {
        String[] trackG = new String[5];
        String unitLoadCountStr = Arrays.stream(adUnitsLoadCount)
                .mapToObj(String::valueOf)
                .collect(Collectors.joining("@"));

        trackG[0] = unitLoadCountStr;
        trackG[1] = lastEventOccred == MonitorAdUnit.clickEvent ? "1" : "0";
        trackG[2] = prevSessionCrash ? "1" : "0";
        trackG[3] = lowMemoryEnabled ? "1" : "0";
        trackG[4] = anrTriggered ? "1" : "0";

        return String.join("@", trackG);
    }

    /**
     * Mediation ad type 2 is reported as BANNER whatever the event; a non-banner whose last event
     * is only a load, or no event at all, reports -1.
     */
    private String getTrackP(int lastEventOccurred) {
        String TrackP;
        if (lastEventOccurred == -1
                || (lastEventOccurred == MonitorAdUnit.loadEvent && (lastAdUnitUsed.getMediationAdType() != 2))) {
            TrackP = "-1";
        } else if (lastAdUnitUsed.getMediationAdType() == 2) {
            TrackP = "BANNER";
        } else {
            TrackP = adTypeDisplayed;
        }
        return TrackP;
    }

    // Builds "<timeToCrash>@<timeToBounce>" from the last ad unit's event timestamps; -1 marks an unused value.
    private String getTrackO(boolean isPrevSessionCrash, int lastEventOccurred, boolean isHardLaunch) {
        long lastClickTimeStamp = lastAdUnitUsed.getLastClickTime();
        long lastShowTimeStamp = lastAdUnitUsed.getLastViewRequestTime();
        long lastLoadTimeStamp = lastAdUnitUsed.getLastLoadTime();
        long lastRevenueReceivedTime = lastAdUnitUsed.getLastRevenueReceivedTime();

        long timeToCrash, timeToBounce;
        // Hard launch: the stored object comes from a previous process, so session start and end
        // belong to different runs.
        if (isHardLaunch) {
            if (isPrevSessionCrash) {
                // E.g. end 1000, start 5000, last view of a non-banner at 700 gives "4000@300"; a
                // click on a non-banner also uses the show time.
                timeToCrash = sessionStartTimeStamp - sessionEndTimeStamp;
                timeToBounce = (lastEventOccurred == MonitorAdUnit.clickEvent) && (lastAdUnitUsed.getMediationAdType() == 2) ?
                        sessionEndTimeStamp - lastClickTimeStamp : (lastEventOccurred == MonitorAdUnit.viewEvent || lastEventOccurred == MonitorAdUnit.clickEvent) && (lastAdUnitUsed.getMediationAdType() != 2) ?
                        sessionEndTimeStamp - lastShowTimeStamp : lastEventOccurred == MonitorAdUnit.loadEvent ?
                        sessionEndTimeStamp - lastLoadTimeStamp : -1;
            } else {
                // Defaults for a clean previous session; the click and view cases below override
                // both values.
                timeToCrash = sessionStartTimeStamp - sessionEndTimeStamp;
                timeToBounce = lastEventOccurred == MonitorAdUnit.loadEvent ? sessionEndTimeStamp - lastLoadTimeStamp : -1;
                if (lastEventOccurred == MonitorAdUnit.clickEvent) {
                    timeToCrash = sessionStartTimeStamp - lastClickTimeStamp;
                    timeToBounce = lastAdUnitUsed.getMediationAdType() == 2 ?
                            sessionStartTimeStamp - lastRevenueReceivedTime
                            : lastClickTimeStamp - lastShowTimeStamp;
                } else if (lastEventOccurred == MonitorAdUnit.viewEvent && lastAdUnitUsed.getMediationAdType() != 2) {
                    timeToCrash = sessionStartTimeStamp - sessionEndTimeStamp;
                    timeToBounce = -1;
                }
            }
        } else {
            // Soft launch: the same defaults apply, then click and view are measured back from the
            // new session start.
            timeToCrash = sessionStartTimeStamp - sessionEndTimeStamp;
            timeToBounce = lastEventOccurred == MonitorAdUnit.loadEvent ? sessionEndTimeStamp - lastLoadTimeStamp : -1;
            if (lastEventOccurred == MonitorAdUnit.clickEvent) {
                // For a non-banner click the first value becomes the gap from show to click, not a
                // crash time.
                timeToCrash = lastAdUnitUsed.getMediationAdType() == 2 ?
                        -1 :
                        lastClickTimeStamp - lastShowTimeStamp;
                timeToBounce = lastAdUnitUsed.getMediationAdType() == 2 ?
                        sessionStartTimeStamp - lastClickTimeStamp : sessionStartTimeStamp - lastShowTimeStamp;
            } else if (lastEventOccurred == MonitorAdUnit.viewEvent && lastAdUnitUsed.getMediationAdType() != 2) {
                timeToCrash = -1;
                timeToBounce = sessionStartTimeStamp - lastShowTimeStamp;
            }
        }

        return timeToCrash + "@" + timeToBounce;
    }

    /**
     * Order matters: the stored object is read before the singleton is replaced, and the store is
     * cleared after sending so the same session is not reported twice.
     */
    public static void loadMonitorAdUnitAndSendTracking() {
        MonitorAdUnit monitorAdUnitPrevSession = readMonitorAdUnitObjFromStorage();

        if (monitorAdUnitPrevSession != null) {
            monitorAdUnitObj = monitorAdUnitPrevSession;
            // Reads the flag before enableCrashTracking sets it true again, so it reflects the
            // previous run.
            monitorAdUnitObj.anrTriggered = getAnrFlagValue();
            monitorAdUnitObj.sendCrashBounceTracking(true);
            resetMonitorAdUnitStore();
        } else if (getAnrFlagValue()) {
            sendNoDataAnrTracking();
        }

        monitorAdUnitObj = new MonitorAdUnit();
        // Installed on every call; each new handler wraps whichever handler was default at that
        // moment.
        updateDefaultErrorHandler();
    }

    /**
     * Returns null both when nothing is stored and when reading or parsing throws; the exception
     * is logged.
     */
    public static MonitorAdUnit readMonitorAdUnitObjFromStorage() {
        try {
            Context mActivity = Mediation.getInstance().getMActivity();
            Gson gson = new Gson();
            SharedPreferences sharedPref = mActivity.getSharedPreferences("prefs_mediation", Context.MODE_PRIVATE);
            String json = sharedPref.getString("monitor_ad_unit", "");

            if (json.isEmpty()) {
                return null;
            } else {
                return gson.fromJson(json, MonitorAdUnit.class);
            }
        } catch (Exception ex) {
            Analytics.logException(ex);
        }
        return null;
    }

    /**
     * Writes an empty string rather than removing the key, which readMonitorAdUnitObjFromStorage
     * treats as nothing stored.
     */
    public static void resetMonitorAdUnitStore() {
        Context mActivity = Mediation.getInstance().getMActivity();
        SharedPreferences sharedPref = mActivity.getSharedPreferences("prefs_mediation", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = sharedPref.edit();
        prefEditor.putString("monitor_ad_unit", "");
        prefEditor.commit();
    }

    /**
     * The strictly latest timestamp wins; on a tie, e.g. click and show both 500 and load 200,
     * neither branch matches and the result is loadEvent because load is non-zero; all zero gives
     * -1.
     */
    public int getLastEventOccurred() {
        long lastClickTimeStamp = lastAdUnitUsed.getLastClickTime();
        long lastShowTimeStamp = lastAdUnitUsed.getLastViewRequestTime();
        long lastLoadTimeStamp = lastAdUnitUsed.getLastLoadTime();

        return lastClickTimeStamp > lastShowTimeStamp && lastClickTimeStamp > lastLoadTimeStamp ?
                MonitorAdUnit.clickEvent
                : lastShowTimeStamp > lastClickTimeStamp && lastShowTimeStamp > lastLoadTimeStamp ?
                MonitorAdUnit.viewEvent
                : lastLoadTimeStamp != 0 ?
                        MonitorAdUnit.loadEvent : -1;
    }

    /**
     * Refreshes end time, load counts and low-memory state before serialising, so the stored copy
     * describes the moment of saving.
     */
    public static void saveMonitorAdUnitObj() {
        if (!isCrashTrackingEnabled) {
            return;
        }
        updateMonitorAdUnitValues();
        Log.d("WordBliss", "mediation log: crashTracking: saving Monitor AdUnit Obj.");

        Context mActivity = Mediation.getInstance().getMActivity();
        SharedPreferences sharedPref = mActivity.getSharedPreferences("prefs_mediation", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = sharedPref.edit();

        Gson gson = new Gson();
        String json = gson.toJson(monitorAdUnitObj);
        Log.d("WordBliss", "mediation log: crashTracking: saving Monitor AdUnit Obj values:" + json);

        prefEditor.putString("monitor_ad_unit", json);
        prefEditor.commit();
    }

    public void sendCrashBounceTracking(boolean isHardLaunch) {
        if (!isCrashTrackingEnabled) {
            return;
        }

        // Session start is stamped now, before getTrackO subtracts the stored end time from it.
        setSessionStartTimeStamp();
        int lastEventOccurred = getLastEventOccurred();

        String TrackN = "ad_crashes_bounce";
        String TrackP = getTrackP(lastEventOccurred);
        String TrackC = isHardLaunch ? "hard_launch" : "soft_launch";
        String TrackO = getTrackO(prevSessionCrash, lastEventOccurred, isHardLaunch);
        String TrackF = getTrackF(prevSessionCrash);
        String TrackG = getTrackG(lastEventOccurred);
        String TrackS = lastAdUnitUsed.getName() == null ? "-1" : lastAdUnitUsed.getName();

        Log.d("WordBliss", "mediation log: crashTracking: TrackP: " + TrackP);
        Log.d("WordBliss", "mediation log: crashTracking: TrackC: " + TrackC);
        Log.d("WordBliss", "mediation log: crashTracking: TrackO: " + TrackO);
        Log.d("WordBliss", "mediation log: crashTracking: TrackF: " + TrackF);
        Log.d("WordBliss", "mediation log: crashTracking: TrackG: " + TrackG);
        Log.d("WordBliss", "mediation log: crashTracking: TrackS: " + TrackS);

        // The two empty strings fill the last positions of the counter call.
        Track.trackCounter(TrackN, TrackP, TrackC, TrackO, TrackF, TrackG, TrackS, "", "");
    }

    public static void sendNoDataAnrTracking() {
        Log.d("WordBliss", "mediation log: crashTracking: Sending tracking for no data ANR");
        Track.trackCounter("ad_crashes_bounce", "repeated_anr_occured", "", "", "", "", "", "", "");
    }

    public void setAdTypeDisplayed(String adTypeDisplayed) {
        this.adTypeDisplayed = adTypeDisplayed;
    }

    /**
     * The outgoing unit is kept as lastLoadedAdUnit when it was loaded more recently, so a newer
     * load is not lost when another unit takes over.
     */
    public void setLastAdUnitUsed(AdUnit lastAdUnitUsed) {
        if (!isCrashTrackingEnabled) {
            return;
        }
        if (this.lastAdUnitUsed.getLastLoadTime() > this.lastLoadedAdUnit.getLastLoadTime()) {
            this.lastLoadedAdUnit = this.lastAdUnitUsed;
        }
        this.lastAdUnitUsed = lastAdUnitUsed;
    }

    public void setLastLoadedAdUnit(AdUnit lastLoadedAdUnit) {
        if (!isCrashTrackingEnabled) {
            return;
        }
        // While not paused a newer load also becomes the last used unit; while paused only
        // lastLoadedAdUnit advances, and updateAdUnitOnMediationResume can promote it later.
        if (!Mediation.getInstance().getIsGamePause()) {
            if (lastLoadedAdUnit.getLastLoadTime() > this.lastAdUnitUsed.getLastLoadTime()) {
                this.setLastAdUnitUsed(lastLoadedAdUnit);
                // setLastAdUnitUsed may have stored the previous unit here, so this reassignment
                // keeps the new one.
                this.lastLoadedAdUnit = lastLoadedAdUnit;
            }
        } else {
            if (lastLoadedAdUnit.getLastLoadTime() > this.lastAdUnitUsed.getLastLoadTime()
                    && lastLoadedAdUnit.getLastLoadTime() > this.lastLoadedAdUnit.getLastLoadTime()) {
                this.lastLoadedAdUnit = lastLoadedAdUnit;
            }
        }
    }

    public void setAdUnitsLoadCount(int[] adUnitsLoadCount) {
        // Stores the array itself, so later changes by its owner show up in the saved JSON.
        this.adUnitsLoadCount = adUnitsLoadCount;
    }

    public void setSessionStartTimeStamp() {
        this.sessionStartTimeStamp = MediationUtil.getCurrentTimestamp();
    }

    public void setSessionEndTimeStamp() {
        this.sessionEndTimeStamp = MediationUtil.getCurrentTimestamp();
    }

    /**
     * Sets the flag read by getTrackF, getTrackG and getTrackO when this object is reported on the
     * next launch.
     */
    public void setPrevSessionCrashReason(String crashReason) {
        this.prevSessionCrash = true;
        this.crashReason = crashReason;
    }

    /**
     * Needs the singleton to exist; it is created in loadMonitorAdUnitAndSendTracking before the
     * crash handler that calls this is installed.
     */
    public static void updateMonitorAdUnitValues() {
        monitorAdUnitObj.setSessionEndTimeStamp();
        monitorAdUnitObj.setAdUnitsLoadCount(Mediation.getInstance().getDecisionMaker().getAdUnitsLoadedForAllAdTypes());
        monitorAdUnitObj.lowMemoryEnabled = DeviceInfo.isLowMemory(Mediation.getInstance().getMActivity());
    }

    public static void updateDefaultErrorHandler() {
        Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

        // State is saved before the previous handler runs, since that handler may end the process;
        // with no previous handler the process exits with status 2.
        Thread.setDefaultUncaughtExceptionHandler((thread, exception) -> {
            updateMonitorAdUnitValues();
            monitorAdUnitObj.setPrevSessionCrashReason(exception.toString());
            saveMonitorAdUnitObj();

            System.err.println("Uncaught exception occurred in thread: " + thread.getName());
            if (defaultUncaughtExceptionHandler != null) {
                defaultUncaughtExceptionHandler.uncaughtException(thread, exception);
            } else {
                System.exit(2);
            }
        });
    }

    public boolean getIsSessionCrashFlagEnabled() {
        return prevSessionCrash;
    }

    /**
     * On resume a unit loaded during the pause replaces the last used one if newer; otherwise both
     * fields point at the same unit.
     */
    public void updateAdUnitOnMediationResume() {
        if (!isCrashTrackingEnabled) {
            return;
        }
        if (lastLoadedAdUnit.getLastLoadTime() > lastAdUnitUsed.getLastLoadTime()) {
            setLastAdUnitUsed(lastLoadedAdUnit);
        } else {
            lastLoadedAdUnit = lastAdUnitUsed;
        }
    }
}
