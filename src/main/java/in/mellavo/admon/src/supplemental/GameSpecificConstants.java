/*
 * Fixed per-game lists of runtime load keys, which GameSpecificRuntime picks by game id and stores
 * in its shared rewarded video config.
 */
package in.mellavo.admon.src.supplemental;

import java.util.Arrays;
import java.util.List;

public class GameSpecificConstants {
    /**
     * Built with Arrays.asList, so add or remove throws and set writes through to the shared
     * constant. The lists for 11, 9 and 41 hold the same keys.
     */
    public static final List<String> videoSurfacingLoadKeys_22 = Arrays.asList("pCohortBucket",
            "npCohortBucket", "pup", "npup", "pwbt", "npwbt", "pcd", "npcd", "plv", "nplv", "ppr", "nppr");
    public static final List<String> videoSurfacingLoadKeys_11 = Arrays.asList("pCohortBucket",
            "npCohortBucket", "plv", "nplv", "pcd", "npcd", "ppr", "nppr", "por", "npor", "ptc", "nptc");
    public static final List<String> videoSurfacingLoadKeys_9 = Arrays.asList("pCohortBucket",
            "npCohortBucket", "plv", "nplv", "pcd", "npcd", "ppr", "nppr", "por", "npor", "ptc", "nptc");
    public static final List<String> videoSurfacingLoadKeys_41 = Arrays.asList("pCohortBucket",
            "npCohortBucket", "plv", "nplv", "pcd", "npcd", "ppr", "nppr", "por", "npor", "ptc", "nptc");
}
