/*
 * Holds a request id fixed at construction and a loaded flag that setAdLoaded can change later.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.model;

public class MaxAdUnitIdData {
    public MaxAdUnitIdData(int requestId, boolean isAdLoaded) {
        this.requestId = requestId;
        this.isAdLoaded = isAdLoaded;
    }

    private int requestId;
    private boolean isAdLoaded;

    public int getRequestId() {
        return requestId;
    }

    public boolean isAdLoaded() {
        return isAdLoaded;
    }

    public void setAdLoaded(boolean adLoaded) {
        isAdLoaded = adLoaded;
    }
}
