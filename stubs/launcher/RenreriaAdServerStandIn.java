package launcher;

import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the in-house ad SDK's servers (renreria): the waterfall config (ad.adserver.example),
 * the auction (auction-server.example), the event tracker (tracker.vendor.example) and the
 * publisher's reward callback (ad.adserver.example/api/reward). The config lists the game's three
 * placements with one AdMob ad unit each (the interstitial capped per hour and day, the rewarded
 * with a reward callback URL) and a bidding-only interstitial, WB0ITbidE_; the auction's winner is
 * the first bidder that sent a token; tracker posts, win notices and reward callbacks are only logged.
 */
final class RenreriaAdServerStandIn {
    private RenreriaAdServerStandIn() {
    }

    static void register() {
        StandInServer.HANDLERS.put("ad.adserver.example/api/waterfall", r -> {
            try {
                return config(r);
            } catch (JSONException e) {
                return null;
            }
        });
        StandInServer.HANDLERS.put("auction-server.example/api/auctions", r -> {
            try {
                return auction(r);
            } catch (JSONException e) {
                return null;
            }
        });
        StandInServer.HANDLERS.put("auction-server.example/api/burl", r -> "");
        StandInServer.HANDLERS.put("tracker.vendor.example/t/", r -> "");
        StandInServer.HANDLERS.put("ad.adserver.example/api/reward", r -> "");
    }

    private static JSONObject placement(int id, String name, String type, String adUnit, int cpm) throws JSONException {
        JSONArray units = new JSONArray();
        if (adUnit != null) units.put(new JSONObject().put("adUnitID", adUnit).put("adUnitName", name + " AdMob").put("network", "AdMob")
                .put("priority", 1).put("cpmFloor", cpm).put("precision", "publisher_defined")
                .put("maxAdUnitResponseTimeOutMs", 5000).put("adUnitConfig", new JSONObject()));
        return new JSONObject().put("id", id).put("placementName", name).put("type", type)
                .put("refresh", type.equals("BANNER") ? 30 : JSONObject.NULL)
                .put("hourlyCap", JSONObject.NULL).put("dailyCap", JSONObject.NULL)
                .put("rewardName", "coins").put("rewardAmount", 1).put("rewardCallback", JSONObject.NULL)
                .put("waterfall", new JSONObject().put("adUnits", units))
                .put("biddingEnabled", false).put("maxBidResponseTimeMs", 1000)
                .put("minUpdateRateMillis", 5000).put("maxUpdateRateMillis", 60000)
                .put("abTestId", JSONObject.NULL).put("abTestGroup", JSONObject.NULL);
    }

    /** The config of the request's keys (echoed in the logging id) and country from the request. */
    static String config(StandInServer.Request r) throws JSONException {
        String key = r.form("apikey");
        JSONArray placements = new JSONArray()
                .put(placement(1, "WB0ITcontE_", "INTERSTITIAL", "ca-app-pub-stand-in/interstitial", 1_500_000)
                        .put("hourlyCap", 2).put("dailyCap", 4))
                .put(placement(2, "WB0RVcontE_", "REWARD_VIDEO", "ca-app-pub-stand-in/rewarded", 4_000_000)
                        .put("rewardCallback", "https://ad.adserver.example/api/reward?user_id={USER_ID}&placement={PLACEMENT_NAME}"
                                + "&network={NETWORK_NAME}&event_id={EVENT_ID}&event_token={EVENT_TOKEN}&idfa={IDFA}"))
                .put(placement(3, "WB0BNcontE_", "BANNER", "ca-app-pub-stand-in/banner", 200_000))
                .put(placement(4, "WB0ITbidE_", "INTERSTITIAL", null, 0).put("biddingEnabled", true));
        JSONArray networks = new JSONArray().put(new JSONObject().put("id", 1).put("adapterName", "AdMob")
                .put("adapterNetworkConfig", new JSONObject().put("appId", "ca-app-pub-stand-in")));
        // The other networks whose adapters the app carries, each with the config its initializer reads.
        String[][] more = {{"Facebook"}, {"Adcolony", "appID", "standin-app", "zoneIds", "standin-zone"},
                {"Applovin", "sdkKey", "standin-key"}, {"Chartboost", "appID", "standin-app", "appSignature", "standin-signature"},
                {"Fyber", "appID", "standin-app"}, {"inMobi", "accountID", "standin-account"}, {"Ironsource", "appKey", "standin-key"},
                {"Mintegral", "appID", "standin-app", "appKey", "standin-key"}, {"Tapjoy", "sdkKey", "standin-key"},
                {"UnityAds", "gameID", "standin-game"}, {"Vungle", "appID", "standin-app"}};
        for (int i = 0; i < more.length; i++) {
            JSONObject config = new JSONObject();
            for (int k = 1; k + 1 < more[i].length; k += 2) config.put(more[i][k], more[i][k + 1]);
            networks.put(new JSONObject().put("id", i + 2).put("adapterName", more[i][0]).put("adapterNetworkConfig", config));
        }
        JSONArray bidders = new JSONArray();
        String[] bidderNames = {"Facebook", "Vungle", "Adcolony", "Mintegral"};
        for (int i = 0; i < bidderNames.length; i++) {
            bidders.put(new JSONObject().put("id", i + 1).put("bidderAdapterName", bidderNames[i])
                    .put("adapterAPIKey", new JSONObject()).put("isNonSdkDemandPartner", false));
        }
        return new JSONObject().put("id", "standin-" + key).put("publisherId", 1).put("placements", placements)
                .put("networks", networks).put("bidders", bidders).put("country", "US")
                .put("preCacheSize", 2).put("ip", "127.0.0.1").toString();
    }

    /**
     * The auction of the request's first impression: the first bidder that sent a bid token wins,
     * with a markup made from its token and a win notice URL naming the request; with no token, no bid.
     */
    static String auction(StandInServer.Request r) throws JSONException {
        JSONObject request = new JSONObject(r.body);
        String tag = request.getJSONArray("imp").getJSONObject(0).optString("tagid");
        JSONObject ext = request.optJSONObject("ext");
        JSONObject tokens = ext == null ? null : ext.optJSONObject("bidtokens");
        JSONArray bids = new JSONArray();
        for (Iterator<String> k = tokens == null ? Collections.emptyIterator() : tokens.keys(); k.hasNext() && bids.length() == 0; ) {
            String bidder = k.next();
            if (tokens.optString(bidder).isEmpty()) continue;
            bids.put(new JSONObject().put("id", "bid-" + request.optString("id")).put("adid", "ad-" + tag)
                    .put("adm", "bid:" + tokens.getString(bidder)).put("price", 2_500_000)
                    .put("burl", "https://auction-server.example/api/burl?bid=" + request.optString("id"))
                    .put("ext", new JSONObject().put("network", bidder)));
        }
        return new JSONObject().put("id", request.optString("id"))
                .put("seatbid", new JSONArray().put(new JSONObject().put("bid", bids))).toString();
    }
}
