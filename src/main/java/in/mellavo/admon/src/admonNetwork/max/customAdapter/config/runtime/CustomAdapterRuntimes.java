/*
 * Holds the per-format runtime settings for two custom adapter flows, internal and external, and
 * decides which flow a given waterfall line uses. loadCustomAdapterRuntimes is the entry point. It
 * fills six runtime-data holders from paired "_cont" and "_var" runtime strings taken from the
 * game callback, then parses a colon-separated switch string into per-format lists of line ids.
 * The getters map a format key ("banner", "interstitial" or "w2e") to the matching holder and
 * return fixed fallback values for any other key. Until a switch string has been parsed, every
 * flow lookup returns "".
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.config.runtime;

import android.util.Log;

import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.common.Analytics;

/**
 * One instance keeps all state between calls: the three holders per flow and the six switch
 * strings all change only through loadCustomAdapterRuntimes.
 */
public class CustomAdapterRuntimes {
    /**
     * Each switch field holds underscore-separated line ids, such as "1_3_4", that belong to one
     * flow and format. An empty string means no line is assigned, so the matching lookup loop is
     * skipped.
     */
    private String internalFlowSwitchBanner = "";
    private String internalFlowSwitchRewarded = "";
    private String internalFlowSwitchInterstitial = "";
    private String externalFlowSwitchBanner = "";
    private String externalFlowSwitchRewarded = "";
    private String externalFlowSwitchInterstitial = "";
    /**
     * The holders are final and created eagerly, so getters can call them before any load.
     * Reloading calls loadRuntimes again on these same instances instead of replacing them.
     */
    private final CustomAdapterInternalFlowRuntimeData customAdapterInternalFlowBannerRuntimeData = new CustomAdapterInternalFlowRuntimeData();
    private final CustomAdapterInternalFlowRuntimeData customAdapterInternalFlowInterstitialRuntimeData = new CustomAdapterInternalFlowRuntimeData();
    private final CustomAdapterInternalFlowRuntimeData customAdapterInternalFlowRewardedRuntimeData = new CustomAdapterInternalFlowRuntimeData();
    private final CustomAdapterExternalFlowRuntimeData customAdapterExternalFlowBannerRuntimeData = new CustomAdapterExternalFlowRuntimeData();
    private final CustomAdapterExternalFlowRuntimeData customAdapterExternalFlowInterstitialRuntimeData = new CustomAdapterExternalFlowRuntimeData();
    private final CustomAdapterExternalFlowRuntimeData customAdapterExternalFlowRewardedRuntimeData = new CustomAdapterExternalFlowRuntimeData();

    /**
     * For each format, the content key and its variant key are joined with "##" before being
     * handed to the holder. For example, a content value "a" and a variant value "b" become
     * "a##b". Because this is Java string concatenation, a null from getRuntimeData appears as the
     * text "null".
     */
    private void loadExternalFlowRuntimes(int lineCountBanner, int lineCountInterstitial, int lineCountRewarded) {

        /// admon_eca_banner_cont
        String admon_eca_banner_cont = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_eca_banner_cont") +
                "##" + Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_eca_banner_var");
        // The banner line count travels with the joined string, so each format's holder receives
        // its own count.
        customAdapterExternalFlowBannerRuntimeData.loadRuntimes(admon_eca_banner_cont, lineCountBanner);

        /// admon_eca_inter_cont
        String admon_eca_inter_cont = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_eca_inter_cont") +
                "##" + Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_eca_inter_var");
        customAdapterExternalFlowInterstitialRuntimeData.loadRuntimes(admon_eca_inter_cont, lineCountInterstitial);

        /// admon_eca_w2e_cont
        String admon_eca_w2e_cont = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_eca_w2e_cont") +
                "##" + Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_eca_w2e_var");
        customAdapterExternalFlowRewardedRuntimeData.loadRuntimes(admon_eca_w2e_cont, lineCountRewarded);
    }

    /**
     * Mirrors loadExternalFlowRuntimes, but uses the "ica" keys and the internal-flow holders.
     */
    private void loadInternalFlowRuntimes(int lineCountBanner, int lineCountInterstitial, int lineCountRewarded) {

        /// admon_ica_banner_cont
        String admon_ica_banner_cont = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_ica_banner_cont") +
                "##" + Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_ica_banner_var");
        customAdapterInternalFlowBannerRuntimeData.loadRuntimes(admon_ica_banner_cont, lineCountBanner);

        /// admon_ica_inter_cont
        String admon_ica_inter_cont = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_ica_inter_cont") +
                "##" + Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_ica_inter_var");
        customAdapterInternalFlowInterstitialRuntimeData.loadRuntimes(admon_ica_inter_cont, lineCountInterstitial);

        /// admon_ica_w2e_cont
        String admon_ica_w2e_cont = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_ica_w2e_cont") +
                "##" + Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_ica_w2e_var");
        customAdapterInternalFlowRewardedRuntimeData.loadRuntimes(admon_ica_w2e_cont, lineCountRewarded);
    }

    //// Return values

    public double getExternalFlowCeilMultiplier(String adFormat) {
        // The keys are matched exactly and are case-sensitive. Because this is a switch on a
        // String, a null adFormat throws NullPointerException instead of reaching the fallback.
        switch (adFormat) {
            case "banner":
                return customAdapterExternalFlowBannerRuntimeData.getCeilMultiplier();
            case "interstitial":
                return customAdapterExternalFlowInterstitialRuntimeData.getCeilMultiplier();
            case "w2e":
                return customAdapterExternalFlowRewardedRuntimeData.getCeilMultiplier();
        }
        // -1 is returned only for a key outside the three known formats, never from a holder
        // lookup in this method.
        return -1;
    }

    public double getExternalFlowFloorMultiplier(String adFormat) {
        switch (adFormat) {
            case "banner":
                return customAdapterExternalFlowBannerRuntimeData.getFloorMultiplier();
            case "interstitial":
                return customAdapterExternalFlowInterstitialRuntimeData.getFloorMultiplier();
            case "w2e":
                return customAdapterExternalFlowRewardedRuntimeData.getFloorMultiplier();
        }
        // As with the ceiling multiplier, an unknown format yields -1.
        return -1;
    }

    public int getExternalFlowLoadSuccessIncrementValue(String adFormat) {
        switch (adFormat) {
            case "banner":
                return customAdapterExternalFlowBannerRuntimeData.getLoadSuccessIncrementValue();
            case "interstitial":
                return customAdapterExternalFlowInterstitialRuntimeData.getLoadSuccessIncrementValue();
            case "w2e":
                return customAdapterExternalFlowRewardedRuntimeData.getLoadSuccessIncrementValue();
        }
        // An unknown format gets an increment of 0.
        return 0;
    }

    public int getExternalFlowLoadedAdFlushTime(String adFormat) {
        switch (adFormat) {
            case "banner":
                return customAdapterExternalFlowBannerRuntimeData.getLoadedAdFlushTime();
            case "interstitial":
                return customAdapterExternalFlowInterstitialRuntimeData.getLoadedAdFlushTime();
            case "w2e":
                return customAdapterExternalFlowRewardedRuntimeData.getLoadedAdFlushTime();
        }
        // 3600 is used only when the format key is unrecognised. Known formats always take the
        // holder's value.
        return 3600;
    }

    public int getExternalFlowLoadedAdNotShownCount(String adFormat) {
        switch (adFormat) {
            case "banner":
                return customAdapterExternalFlowBannerRuntimeData.getLoadedAdNotShownCount();
            case "interstitial":
                return customAdapterExternalFlowInterstitialRuntimeData.getLoadedAdNotShownCount();
            case "w2e":
                return customAdapterExternalFlowRewardedRuntimeData.getLoadedAdNotShownCount();
        }
        // The fallback count for an unrecognised format is 4.
        return 4;
    }

    public int getExternalFlowMaxLiveRequest(String adFormat) {
        switch (adFormat) {
            case "banner":
                return customAdapterExternalFlowBannerRuntimeData.getMaxLiveRequest();
            case "interstitial":
                return customAdapterExternalFlowInterstitialRuntimeData.getMaxLiveRequest();
            case "w2e":
                return customAdapterExternalFlowRewardedRuntimeData.getMaxLiveRequest();
        }
        // An unrecognised format is allowed 2 live requests.
        return 2;
    }

    public int getExternalFlowNextLineRequestGap(String adFormat) {
        switch (adFormat) {
            case "banner":
                return customAdapterExternalFlowBannerRuntimeData.getNextLineRequestGap();
            case "interstitial":
                return customAdapterExternalFlowInterstitialRuntimeData.getNextLineRequestGap();
            case "w2e":
                return customAdapterExternalFlowRewardedRuntimeData.getNextLineRequestGap();
        }
        // The fallback gap for an unrecognised format is 5.
        return 5;
    }

    public boolean getExternalFlowRestartOnCloseValue(String adFormat) {
        switch (adFormat) {
            case "banner":
                return customAdapterExternalFlowBannerRuntimeData.getRestartOnClose();
            case "interstitial":
                return customAdapterExternalFlowInterstitialRuntimeData.getRestartOnClose();
            case "w2e":
                return customAdapterExternalFlowRewardedRuntimeData.getRestartOnClose();
        }
        // Unknown formats do not restart on close.
        return false;
    }

    public double getExternalFlowTrackingSamplingRate(String adFormat) {
        switch (adFormat) {
            case "banner":
                return customAdapterExternalFlowBannerRuntimeData.getTrackingSamplingRate();
            case "interstitial":
                return customAdapterExternalFlowInterstitialRuntimeData.getTrackingSamplingRate();
            case "w2e":
                return customAdapterExternalFlowRewardedRuntimeData.getTrackingSamplingRate();
        }
        // A full rate of 1.0 applies when the format is not recognised.
        return 1.0;
    }

    public int getExternalFlowWaterfallStartTimeGap(String adFormat) {
        switch (adFormat) {
            case "banner":
                return customAdapterExternalFlowBannerRuntimeData.getWaterfallStartTimeGap();
            case "interstitial":
                return customAdapterExternalFlowInterstitialRuntimeData.getWaterfallStartTimeGap();
            case "w2e":
                return customAdapterExternalFlowRewardedRuntimeData.getWaterfallStartTimeGap();
        }
        // The fallback gap for an unrecognised format is 30.
        return 30;
    }

    /**
     * Returns "external_flow", "internal_flow" or "" for a banner line id. The external list is
     * checked first, so an id present in both lists resolves to external. For example, with
     * external "2_5" and internal "1_2": lineId 2 gives "external_flow", 1 gives "internal_flow"
     * and 3 gives "". Every token up to a match is parsed with Integer.parseInt, so a non-numeric
     * or empty token (for example from "2__5") throws NumberFormatException here uncaught.
     */
    public String getFlowToUseForBanners(int lineId) {

        if(externalFlowSwitchBanner != null && (!externalFlowSwitchBanner.equals(""))) {
            String[] externalFlowSwitchesBanner = externalFlowSwitchBanner.split("_");
            for (String externalFlowIdBanner : externalFlowSwitchesBanner) {
                if (Integer.parseInt(externalFlowIdBanner) == lineId) {
                    return "external_flow";
                }
            }
        }

        // This list is reached only when the external list is empty or did not contain lineId.
        if(internalFlowSwitchBanner != null && (!internalFlowSwitchBanner.equals(""))) {

            String[] internalFlowSwitchesBanner = internalFlowSwitchBanner.split("_");
            for (String internalFlowIdBanner : internalFlowSwitchesBanner) {
                if (Integer.parseInt(internalFlowIdBanner) == lineId) {
                    return "internal_flow";
                }
            }
        }
        // An empty result means the line is in neither list.
        return "";
    }

    /**
     * Applies the same external-before-internal rule as the banner lookup, using the interstitial
     * switch lists.
     */
    public String getFlowToUseForInterstitials(int lineId) {

        if(externalFlowSwitchInterstitial != null && (!externalFlowSwitchInterstitial.equals(""))) {
            String[] externalFlowSwitchesInterstitial = externalFlowSwitchInterstitial.split("_");
            for (String externalFlowIdInterstitial : externalFlowSwitchesInterstitial) {
                if (Integer.parseInt(externalFlowIdInterstitial) == lineId) {
                    return "external_flow";
                }
            }
        }

        if(internalFlowSwitchInterstitial != null && (!internalFlowSwitchInterstitial.equals(""))) {

            String[] internalFlowSwitchesInterstitial = internalFlowSwitchInterstitial.split("_");
            for (String internalFlowIdInterstitial : internalFlowSwitchesInterstitial) {
                if (Integer.parseInt(internalFlowIdInterstitial) == lineId) {
                    return "internal_flow";
                }
            }
        }
        return "";
    }

    /**
     * Applies the same external-before-internal rule as the banner lookup, using the rewarded
     * ("w2e") switch lists.
     */
    public String getFlowToUseForRewarded(int lineId) {

        if(externalFlowSwitchRewarded != null && (!externalFlowSwitchRewarded.equals(""))) {
            String[] externalFlowSwitchesRewarded = externalFlowSwitchRewarded.split("_");
            for (String externalFlowIdRewarded : externalFlowSwitchesRewarded) {
                if (Integer.parseInt(externalFlowIdRewarded) == lineId) {
                    return "external_flow";
                }
            }
        }

        if(internalFlowSwitchRewarded != null && (!internalFlowSwitchRewarded.equals(""))) {

            String[] internalFlowSwitchesRewarded = internalFlowSwitchRewarded.split("_");
            for (String internalFlowIdRewarded : internalFlowSwitchesRewarded) {
                if (Integer.parseInt(internalFlowIdRewarded) == lineId) {
                    return "internal_flow";
                }
            }
        }
        return "";
    }

    /**
     * Internal-flow getters use the same format keys as the external ones. For an unrecognised key
     * this returns 15.
     */
    public int getInternalFlowRequestTimeOut(String adFormat) {
        switch (adFormat) {
            case "banner":
                return customAdapterInternalFlowBannerRuntimeData.getRequestTimeOut();
            case "interstitial":
                return customAdapterInternalFlowInterstitialRuntimeData.getRequestTimeOut();
            case "w2e":
                return customAdapterInternalFlowRewardedRuntimeData.getRequestTimeOut();
        }
        return 15;
    }

    /**
     * An unrecognised format falls back to 1.
     */
    public int getInternalFlowSequentialLoading(String adFormat) {
        switch (adFormat) {
            case "banner":
                return customAdapterInternalFlowBannerRuntimeData.getSequentialLoading();
            case "interstitial":
                return customAdapterInternalFlowInterstitialRuntimeData.getSequentialLoading();
            case "w2e":
                return customAdapterInternalFlowRewardedRuntimeData.getSequentialLoading();
        }
        return 1;
    }

    /**
     * An unrecognised format falls back to a rate of 1.0.
     */
    public double getInternalFlowTrackingSamplingRate(String adFormat) {
        switch (adFormat) {
            case "banner":
                return customAdapterInternalFlowBannerRuntimeData.getTrackingSamplingRate();
            case "interstitial":
                return customAdapterInternalFlowInterstitialRuntimeData.getTrackingSamplingRate();
            case "w2e":
                return customAdapterInternalFlowRewardedRuntimeData.getTrackingSamplingRate();
        }
        return 1.0;
    }

    //// Initialize

    public void loadCustomAdapterRuntimes(int lineCountBanner, int lineCountInterstitial, int lineCountRewarded) {

        //// Internal flow configs runtime load with variant variable and length
        loadInternalFlowRuntimes(lineCountBanner, lineCountInterstitial, lineCountRewarded);

        //// External flow configs runtime load with variant variable and length
        loadExternalFlowRuntimes(lineCountBanner, lineCountInterstitial, lineCountRewarded);

        /// Flow switches between internal_flow or external_flow for each ad format
        String flowSwitches = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_custom_adapter_flow_switch");
        // Both flow runtimes are loaded before this check, so a missing or empty switch string
        // still refreshes the holders. In that case the switch fields keep their previous values,
        // which start as "".
        if(flowSwitches != null && (!flowSwitches.equals(""))) {
            try {
                // The expected layout is internal banner, interstitial and rewarded at indices
                // 0..2, then external lists at 3..5 and, under multi-mediation, at 6..8.
                // String.split drops trailing empty strings, so "1:2:3:::" yields only 3 elements
                // and fails the length check below.
                String[] flowSwitchesArray = flowSwitches.split(":");
                if(flowSwitchesArray.length < 6) {
                    // The early return leaves all six switch fields untouched, while the holders
                    // loaded above keep their new data.
                    return;
                }
                // The internal switches are written before the mediation check, so they update
                // even when the external ones below do not.
                internalFlowSwitchBanner = flowSwitchesArray[0];
                internalFlowSwitchInterstitial = flowSwitchesArray[1];
                internalFlowSwitchRewarded = flowSwitchesArray[2];
                // With multi-mediation enabled, indices 3..5 are ignored and the external lists
                // come from 6..8.
                if(Mediation.getInstance().getIsMultiMediationEnabled()) {
                    // With 6 to 8 elements, the external switches keep their previous values even
                    // though the internal ones were just replaced.
                    if(flowSwitchesArray.length >= 9) {  // if mediation is enabled the we will have 9 indices, so make sure to directly fill at 6..8 indices
                        externalFlowSwitchBanner = flowSwitchesArray[6];
                        externalFlowSwitchInterstitial = flowSwitchesArray[7];
                        externalFlowSwitchRewarded = flowSwitchesArray[8];
                    }
                }
                else {
                    // Without multi-mediation, the first six elements are enough and any elements
                    // past index 5 are ignored.
                    externalFlowSwitchBanner = flowSwitchesArray[3];
                    externalFlowSwitchInterstitial = flowSwitchesArray[4];
                    externalFlowSwitchRewarded = flowSwitchesArray[5];
                }
                // The logging runs only after both internal and external assignments have
                // succeeded.
                Log.d("admon", "mediation log: max: customAdapter: flow switches loadRuntimes: internalFlowSwitchBanner: " + internalFlowSwitchBanner);
                Log.d("admon", "mediation log: max: customAdapter: flow switches loadRuntimes: internalFlowSwitchInterstitial: " + internalFlowSwitchInterstitial);
                Log.d("admon", "mediation log: max: customAdapter: flow switches loadRuntimes: internalFlowSwitchRewarded: " + internalFlowSwitchRewarded);
                Log.d("admon", "mediation log: max: customAdapter: flow switches loadRuntimes: externalFlowSwitchBanner: " + externalFlowSwitchBanner);
                Log.d("admon", "mediation log: max: customAdapter: flow switches loadRuntimes: externalFlowSwitchInterstitial: " + externalFlowSwitchInterstitial);
                Log.d("admon", "mediation log: max: customAdapter: flow switches loadRuntimes: externalFlowSwitchRewarded: " + externalFlowSwitchRewarded);
            } catch (Exception e) {
                // The exception is reported through Analytics rather than rethrown, so the caller
                // never sees a parse failure. Fields assigned before the failure keep their new
                // values.
                Analytics.logException(new Exception("mediation log: max: customAdapter: error in parsing runtimes for flow switches: " + e));
            }
        }
    }
}
