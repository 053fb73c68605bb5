package in.mellavo.admon.adSources.max.networks;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Amazon Publisher Services (APS) Configuration
 * Provides APS app IDs and slot IDs for different games and ad formats
 */
public final class ApsConstants {
    /**
     * Singleton holder. Every lookup reads the static APS_CONFIGS map, so INSTANCE holds no state
     * of its own.
     */
    @NotNull
    public static final ApsConstants INSTANCE = new ApsConstants();

    /**
     * Map of game IDs to their APS configurations
     */
    @NotNull
    private static final Map<Integer, ApsConfig> APS_CONFIGS = MapsKt.mapOf(
            TuplesKt.to(Integer.valueOf(9),
                    new ApsConfig("APS_APP_ID_9", "APS_BANNER_PHONE_SLOT_ID_9",
                            "APS_BANNER_TABLET_SLOT_ID_9", "APS_VIDEO_INTERSTITIAL_SLOT_ID_9",
                            "APS_REWARDED_VIDEO_SLOT_ID_9")),
            TuplesKt.to(Integer.valueOf(11),
                    new ApsConfig("APS_APP_ID_11", "APS_BANNER_PHONE_SLOT_ID_11",
                            "APS_BANNER_TABLET_SLOT_ID_11", "APS_VIDEO_INTERSTITIAL_SLOT_ID_11",
                            "APS_REWARDED_VIDEO_SLOT_ID_11")),
            TuplesKt.to(Integer.valueOf(14),
                    new ApsConfig("APS_APP_ID_14", "APS_BANNER_PHONE_SLOT_ID_14",
                            "APS_BANNER_TABLET_SLOT_ID_14", "APS_VIDEO_INTERSTITIAL_SLOT_ID_14",
                            "APS_REWARDED_VIDEO_SLOT_ID_14")));

    /**
     * Private so that INSTANCE stays the only object.
     */
    private ApsConstants() {}

    /**
     * Get the full APS configuration for a game ID
     * @param gameId The game ID
     * @return APS configuration or null if not found
     */
    @Nullable
    public final ApsConfig getConfig(int gameId) {
        // Only game IDs 9, 11 and 14 have entries. Any other ID, including 0 or a negative one,
        // returns null. The int is boxed to Integer so it matches the map keys.
        return APS_CONFIGS.get(gameId);
    }

    /**
     * Get APS app ID for a game
     * @param gameId The game ID
     * @return APS app ID or null if not found
     */
    @Nullable
    public final String getAppId(int gameId) {
        // Each getter repeats the lookup and returns null for an unknown game instead of throwing.
        // Callers must check for null before using the result.
        ApsConfig config = APS_CONFIGS.get(gameId);
        return config != null ? config.getAppId() : null;
    }

    /**
     * Get APS banner slot ID for phones
     * @param gameId The game ID
     * @return Banner slot ID for phones or null if not found
     */
    @Nullable
    public final String getBannerPhoneSlotId(int gameId) {
        // Phones and tablets use separate banner slot IDs, and the caller picks one by device
        // type.
        ApsConfig config = APS_CONFIGS.get(gameId);
        return config != null ? config.getBannerPhoneSlotId() : null;
    }

    /**
     * Get APS banner slot ID for tablets
     * @param gameId The game ID
     * @return Banner slot ID for tablets or null if not found
     */
    @Nullable
    public final String getBannerTabletSlotId(int gameId) {
        ApsConfig config = APS_CONFIGS.get(gameId);
        return config != null ? config.getBannerTabletSlotId() : null;
    }

    /**
     * Get APS video interstitial slot ID
     * @param gameId The game ID
     * @return Video interstitial slot ID or null if not found
     */
    @Nullable
    public final String getVideoInterstitialSlotId(int gameId) {
        // Interstitial and rewarded formats each have their own slot ID for the same game.
        ApsConfig config = APS_CONFIGS.get(gameId);
        return config != null ? config.getVideoInterstitialSlotId() : null;
    }

    /**
     * Get APS rewarded video slot ID
     * @param gameId The game ID
     * @return Rewarded video slot ID or null if not found
     */
    @Nullable
    public final String getRewardedVideoSlotId(int gameId) {
        ApsConfig config = APS_CONFIGS.get(gameId);
        return config != null ? config.getRewardedVideoSlotId() : null;
    }
}
