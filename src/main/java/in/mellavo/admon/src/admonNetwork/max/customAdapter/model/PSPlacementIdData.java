package in.mellavo.admon.src.admonNetwork.max.customAdapter.model;

import in.mellavo.admon.src.supplemental.MediationUtil;

/**
 * Holds the timing of one PS placement request. The request time is stamped at construction.
 * Loaded and failed are exclusive, and each setter clears the other's timestamp.
 */
public class PSPlacementIdData {
    private String psPlacementId;
    private long requestAt;
    private long loadedAt;
    private long loadFailedAt;
    private boolean isLoaded;

    public PSPlacementIdData(String psPlacementId) {
        this.psPlacementId = psPlacementId;
        requestAt = MediationUtil.getCurrentTimestampMs();
        loadedAt = 0;
        loadFailedAt = 0;
        isLoaded = false;
    }

    public long getLoadFailedAt() {
        // If no failure was recorded for a placement that has not loaded, the first read stamps the
        // current time. Later reads return that same value until setLoadedAt clears it. A loaded
        // placement has no failure time and reads 0.
        if (loadFailedAt == 0 && !isLoaded) loadFailedAt = MediationUtil.getCurrentTimestampMs();
        return loadFailedAt;
    }

    public long getLoadedAt() {
        return loadedAt;
    }

    public String getPsPlacementId() {
        return psPlacementId;
    }

    public long getRequestAt() {
        return requestAt;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setLoadFailedAt() {
        isLoaded = false;
        loadedAt = 0;
        loadFailedAt = MediationUtil.getCurrentTimestampMs();
    }


    public void setLoadedAt() {
        isLoaded = true;
        loadedAt = MediationUtil.getCurrentTimestampMs();
        loadFailedAt = 0;
    }
}
