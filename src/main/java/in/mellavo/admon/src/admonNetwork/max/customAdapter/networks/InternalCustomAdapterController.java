/*
 * Keeps, for each ad format, the name of the network last recorded as shown, in one shared
 * instance returned by getInstance. Callers set a name after a show, read it back by format key,
 * and reset it to the empty string. The keys are "banner", "interstitial" and "w2e", the last
 * holding the rewarded value.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.networks;

public class InternalCustomAdapterController {
    private String networkShownForBanner = "";
    private String networkShownForInterstitial = "";
    private String networkShownForRewarded = "";

    private static InternalCustomAdapterController instance = null;

    public static InternalCustomAdapterController getInstance(){
        if (instance == null){
            instance = new InternalCustomAdapterController();
        }
        return instance;
    }

    /**
     * Unknown keys return the empty string, the same value as an unset or reset format. A null key
     * throws NullPointerException from the string switch.
     */
    public String getNetworkShown(String type) {
        switch (type) {
            case "banner" : return networkShownForBanner;
            case "interstitial": return networkShownForInterstitial;
            case "w2e": return networkShownForRewarded;
            default : return "";
        }
    }

    /**
     * Unknown keys fall through the switch without changing any field.
     */
    public void setNetworkShown(String type, String network) {
        switch (type) {
            case "banner": networkShownForBanner = network;
                break;
            case "interstitial": networkShownForInterstitial = network;
                break;
            case "w2e": networkShownForRewarded = network;
                break;
        }
    }

    public void resetNetworkShown(String type) {
        switch (type) {
            case "banner" : networkShownForBanner = "";
                break;
            case "interstitial": networkShownForInterstitial = "";
                break;
            case "w2e": networkShownForRewarded = "";
                break;
        }
    }

}
