/*
 * Receives connection state from the Ignite service. On connect it sends a connected counter and
 * then notifies PSDTXPromoInstalls. On disconnect it does the same, passing the reason text as the
 * third tracking argument, and catches any exception so it is logged through Analytics instead of
 * leaving the callback. PSDTIgniteSdkWrapper creates one shared instance and passes it to both
 * connect and disconnect.
 */
package in.mellavo.common;

import android.util.Log;

import com.welsavel.ignite.cl.aidl.client.callbacks.IConnectionCallback;

class PSDTIgniteConnectionCallback implements IConnectionCallback {

    @Override
    public void onConnected() {
        Log.d("WordBliss", "Ignite Connected with Ignite Service");
        Track.trackCounterNative(PSConstants.TRACK_IGNITE_AUTO_UPDATE, "", "",
                PSConstants.TRACK_IGNITE_SDK_CONNECTED, "",
                "", "", "", "");
        PSDTXPromoInstalls.handleIgniteConnected();
    }

    @Override
    public void onDisconnected(String s) {
        try {
            Log.d("WordBliss", "Ignite Disconnected with Ignite Service:" + s);
            // Concatenating with "" turns a null reason into the text "null" instead of failing.
            Track.trackCounterNative(PSConstants.TRACK_IGNITE_AUTO_UPDATE, "", "" + s,
                    PSConstants.TRACK_IGNITE_SDK_DISCONNECTED, "  ",
                    "", "", "", "");
            PSDTXPromoInstalls.handleIgniteDisconnected(s);
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }
}
