/*
 * Picks the rewarded video load keys for a game id and writes them into one static config object
 * that every caller shares, returning that same object.
 */
package in.mellavo.admon.src.supplemental;

public class GameSpecificRuntime {
    /**
     * Each call changes and returns this one instance, so a caller holding an earlier result sees
     * any later change.
     */
    public static GameSpecificRuntimeConfig gameSpecificRuntimeConfigRV = new GameSpecificRuntimeConfig();

    /**
     * Fills the shared rewarded video runtime config with the load keys for the given game id.
     * Unknown ids leave the config unchanged.
     */
    public static GameSpecificRuntimeConfig getRuntimeObjectForRV(int gameId) {
        // Example: id 22 sets videoSurfacingLoadKeys_22 with cohort buckets on, and a later call
        // with 5 keeps those values.
        switch (gameId) {
            case 9:
                gameSpecificRuntimeConfigRV.runtimesToLoad = GameSpecificConstants.videoSurfacingLoadKeys_9;
                // No branch sets this back to false once a known id has enabled it.
                gameSpecificRuntimeConfigRV.isCohortBucketEnabled = true;
                break;
            case 11:
                gameSpecificRuntimeConfigRV.runtimesToLoad = GameSpecificConstants.videoSurfacingLoadKeys_11;
                gameSpecificRuntimeConfigRV.isCohortBucketEnabled = true;
                break;
            case 22:
                gameSpecificRuntimeConfigRV.runtimesToLoad = GameSpecificConstants.videoSurfacingLoadKeys_22;
                gameSpecificRuntimeConfigRV.isCohortBucketEnabled = true;
                break;
            case 41:
                gameSpecificRuntimeConfigRV.runtimesToLoad = GameSpecificConstants.videoSurfacingLoadKeys_41;
                gameSpecificRuntimeConfigRV.isCohortBucketEnabled = true;
                break;
            default:
                break;
        }
        return gameSpecificRuntimeConfigRV;
    }
}
