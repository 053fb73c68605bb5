/*
 * Keeps offerwall state and a single TapjoyAds wrapper behind a lazily created shared instance.
 * Dart MethodCalls set three numeric settings kept in static fields and read through static
 * getters. The game passes tag config to the wrapper. getSessionData adds surfacing experiment
 * data and wrapper session info to a caller's JSON.
 */
package in.mellavo.admon.src.offerwall;

import android.util.Log;

import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.offerwall.offerwallNetworks.tapjoy.TapjoyAds;
import in.mellavo.common.Analytics;

import io.flutter.plugin.common.MethodCall;

import org.json.JSONObject;

public class Offerwall {

    private static Offerwall offerwall;
    /**
     * Defaults stay in place until a Dart call sets these; -1 marks no view threshold received.
     */
    private static int userFlowForOfferwall = 0;
    private static int purchaseDiffDay = 0;
    private static int thresholdForView = -1;

    public static final String OFFERWALL_AD_TYPE_TAPJOY = "tapjoy";

    private TapjoyAds tapjoy;

    private Offerwall() {
        if (tapjoy == null) {
            tapjoy = new TapjoyAds();
        }
    }

    public static Offerwall getInstance() {
        if (offerwall == null) {
            offerwall = new Offerwall();
        }
        return offerwall;
    }

    /**
     * Reads all three runtime strings first, then returns the one for the variant; a variant
     * outside 0–2, a null string for that variant, or an exception gives "".
     */
    private String loadSurfacingOptsRuntime() {
        try {
            String control_data = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("offerwall_opts_control");
            String var1_data = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("offerwall_opts_var1");
            String var2_data = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("offerwall_opts_var2");

            // The experiment variant decides which runtime data is used
            int variant = Mediation.getInstance().gameSpecificAdmonCallback.getExperimentVariant("admon_offerwall_surfacing");

            if (variant == 0 && control_data != null) {
                return control_data;
            }
            if (variant == 1 && var1_data != null) {
                return var1_data;
            }
            if (variant == 2 && var2_data != null) {
                return var2_data;
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return "";
    }

    /**
     * Returns false only when "method" is missing; any other name, known or not, returns true.
     * Values arrive as strings, and a non-numeric one throws NumberFormatException out of this
     * method, since only the JSON put is inside a try.
     */
    public boolean handleOfferwallDartCall(MethodCall call) {
        String method = call.argument("method");
        if (method == null) {
            return false;
        }
        Log.i("WordBliss", "mediation log: offerwall: handleDartCall " + method);
        switch (method) {
            case "offerwallSurfacingOpts":
                if (call.hasArgument("userFlowForOfferwall")) {
                    String userFlow = call.argument("userFlowForOfferwall");
                    if (userFlow != null) {
                        // userFlow is echoed back to the game as {"userFlow":n}; the other two
                        // settings are only stored.
                        Offerwall.userFlowForOfferwall = Integer.parseInt(userFlow);
                        JSONObject data = new JSONObject();
                        try {
                            data.put("userFlow", Offerwall.userFlowForOfferwall);
                        } catch (Exception e) {
                            Analytics.logException(e);
                        }
                        Mediation.getInstance().gameSpecificAdmonCallback.makeGameCall("admonOfferwallObj", "updateOfferwallSurfacingOptsFlow", data.toString());
                    }
                }

                if (call.hasArgument("purchaseDiffDay")) {
                    String purchaseDiffDay = call.argument("purchaseDiffDay");
                    if (purchaseDiffDay != null) {
                        Offerwall.purchaseDiffDay = Integer.parseInt(purchaseDiffDay);
                    }
                }

                if (call.hasArgument("thresholdForView")) {
                    String thresholdForView = call.argument("thresholdForView");
                    if (thresholdForView != null) {
                        Offerwall.thresholdForView = Integer.parseInt(thresholdForView);
                    }
                }
                break;
        }
        return true;
    }

    public static int getPurchaseDiffDay() {
        return purchaseDiffDay;
    }

    public static int getUserFlowForOfferwall() {
        return userFlowForOfferwall;
    }

    public static int getOfferwallThresholdForView() {
        return thresholdForView;
    }

    public static boolean hasAnyOfferwall() {
        return getInstance().tapjoy.hasTapjoyOfferWall();
    }

    public static void showAnyOfferwallAvailable() {
        getInstance().tapjoy.showTapjoyOfferWall();
    }

    public void initOfferwall() {
        tapjoy.init();
    }

    public void updateOfferwallConfig(String data) {
        // Null and "{}" are skipped; a body without "tapjoyTags" throws a JSON exception, which is
        // logged.
        if (data != null && !data.equals("{}")) {
            try {
                JSONObject offerwallJObj = new JSONObject(data);
                tapjoy.updateTags(offerwallJObj.getString("tapjoyTags"));
            } catch (Exception e) {
                Log.d("WordBliss", "mediation log: offerwall: updateOfferwallUnits - Unable to parse as json - " + data);
                Analytics.logException(e);
            }
        }
    }

    /**
     * Adds to the passed object and returns that same object; the nested objects are stored as
     * JSON strings, not as objects.
     */
    public JSONObject getSessionData(JSONObject data) {
        try {
            String surfacingOpts = loadSurfacingOptsRuntime();
            JSONObject surfacingOptsData = new JSONObject();
            surfacingOptsData.put("surfacingOptsInit", Mediation.getInstance().gameSpecificAdmonCallback.getIsOfferwallSurfacingOptsEnabled());
            surfacingOptsData.put("surfacingOptsRuntime", surfacingOpts);

            int variant = Mediation.getInstance().gameSpecificAdmonCallback.getExperimentVariant("admon_offerwall_surfacing");
            if (variant == 0) {
                // True only when the runtime string is exactly "1", e.g. "1" gives true and "10"
                // or "" gives false.
                surfacingOptsData.put("sendTagsForControlUser", (surfacingOpts.length() == 1 && surfacingOpts.equals("1")));
            }

            data.put("surfacingOptsInfo", surfacingOptsData.toString());

            JSONObject tapjoyInfo = new JSONObject();
            // Always reports true, whatever state initOfferwall left the wrapper in.
            tapjoyInfo.put("tapjoyAdsInit", true);
            tapjoyInfo.put("tapjoySessionInfo", tapjoy.getSessionFeatureInfo());

            data.put("tapjoyAdsInfo", tapjoyInfo.toString());

        } catch (Exception e) {
            Log.d("WordBliss", "mediation log: offerwall: exception occurs while adding feature config data " + e.getMessage());
            Analytics.logException(e);
        }
        return data;
    }
}
