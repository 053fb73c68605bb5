/*
 * Holds rewarded video runtime settings; both fields stay false or null until set.
 */
package in.mellavo.admon.src.supplemental;

import java.util.List;

public class GameSpecificRuntimeConfig {
    public boolean isCohortBucketEnabled;
    public List<String> runtimesToLoad;
}
