/*
 * Tracks a request counter that starts at zero and can be set directly or raised by one per
 * incrementRequestCount call.
 */
package in.mellavo.admon.model.adTypeModel;

public class AdModelBase {
    private int _reqCount;

    public AdModelBase() {
    }

    public final int getRequestCount() {
        return this._reqCount;
    }

    public final void setRequestCount(int reqCount) {
        this._reqCount = reqCount;
    }

    public final void incrementRequestCount() {
        ++this._reqCount;
    }
}
