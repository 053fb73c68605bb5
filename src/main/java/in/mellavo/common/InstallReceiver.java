/*
 * Forwards an install referrer broadcast to both the Adjust and the Google Analytics campaign
 * receivers.
 */
package in.mellavo.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.adjust.sdk.AdjustReferrerReceiver;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class InstallReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Each forward has its own try, so a failure in one still lets the other receive the
		// intent.
		try {
			AdjustReferrerReceiver adjustReceiver = new AdjustReferrerReceiver();
			adjustReceiver.onReceive(context, intent);
		} catch (Exception e) {
			Log.i("WordBliss", "Failed to send install tracking to Adjust");
			Analytics.logException(e);
		}
		try {
			CampaignTrackingReceiver googleReceiver = new CampaignTrackingReceiver();
			googleReceiver.onReceive(context, intent);
		} catch (Exception e) {
			Log.i("WordBliss", "Failed to send install tracking to Google");
			Analytics.logException(e);
		}
	}
}
