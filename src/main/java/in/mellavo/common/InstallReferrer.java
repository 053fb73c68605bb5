/*
 * Fetches the Play install referrer once per install and turns it into attribution tracking.
 * startConnection skips the work when the prefs_misc flag is set; otherwise it connects with this
 * object as listener. On success, handleReferrer parses the UTM parameters, schedules a
 * referral-code check when the term is ref, extracts nested fb_amm fields from utm_content and
 * reports through Analytics. A 30-second timer then sends the tracking counters and sets the flag.
 * Context and user are static so that timer tasks can reach them after the call returns.
 */
package in.mellavo.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallReferrer implements InstallReferrerStateListener {
	private static final String TAG = "WordBliss";
	private static Context context = null;
	private static User user = null;
	InstallReferrerClient referrerClient;

	/**
	 * Only records tracking counters: a missing-refid event while the user has no refId, otherwise
	 * a validating event for the code.
	 */
	private void tryRefCode(String curRefId, String refCode) {
		if (curRefId.equals("")) {
			Track.trackCounter("install", "code", "missing", "refid", refCode, "", "", "0", "");
			return;
		}
		Track.trackCounter("install", "code", "validating", "server", refCode, "auto", "", "0", "");
		Log.i(TAG, "Trying refcode:" + refCode);
	}

	/**
	 * The Play Store and feedback packages count as valid installers; a null installer or any
	 * exception yields false.
	 */
	public static boolean verifyInstallerId(Context context) {
		try {
			List<String> validInstallers = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback"));

			final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
			// true if our app has been downloaded from Play Store
			return installer != null && validInstallers.contains(installer);
		} catch (Exception ex) {
			Analytics.logException(ex);
			return false;
		}
	}

	public void handleReferrer(ReferrerDetails response) {
		String referrerString = response.getInstallReferrer();

		// Click and install-begin times in seconds are joined by an underscore, so 100 and 160
		// give "100_160".
		String referrerClickTime = "" + response.getReferrerClickTimestampSeconds() + "_" + response.getInstallBeginTimestampSeconds();
		String kingdom = "install";
		try {
			Controller.setContext(context);
			User.setContext(context);
			Track.setContext(context);
			user = User.get();
			Track.get();

			// A user that already has a refId is tagged react instead of install; a failure while
			// loading leaves install.
			if (!user.getRefId().equals("")) {
				kingdom = "react";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		String utmSourceStr = "unknown";
		String utmMedium = "";
		String utmContent = "";
		String utmTerm = "";
		String utmCampaign = "";
		try {
			if (referrerString != null) {
				referrerString = URLDecoder.decode(referrerString, "UTF-8");
				Log.d(TAG, "install referrer data: referrer decoded: " + referrerString);
				String params[] = referrerString.split("&");
				HashMap<String, String> convertedParams = new HashMap<String, String>();
				for (int i = 0; i < params.length; i++) {
					String param = params[i];
					// Pairs are split on & and then on =. A parameter without = throws at [1] and
					// is skipped, and only the text between the first and second = is kept. For
					// example, utm_source=ads&utm_term=ref&x gives source ads and term ref, and x
					// is dropped.
					try {
						String name = param.split("=")[0];
						String value = param.split("=")[1];
						convertedParams.put(name, value);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (convertedParams.containsKey("utm_source")) {
					utmSourceStr = convertedParams.get("utm_source");
				} else {
					utmSourceStr = "unknown";
				}
				if (convertedParams.containsKey("utm_medium")) {
					utmMedium = convertedParams.get("utm_medium");
				} else {
					utmMedium = "";
				}
				if (convertedParams.containsKey("utm_term")) {
					utmTerm = convertedParams.get("utm_term");
				} else {
					utmTerm = "";
				}
				if (convertedParams.containsKey("utm_content")) {
					utmContent = convertedParams.get("utm_content");
				} else {
					utmContent = "";
				}
				if (convertedParams.containsKey("utm_campaign")) {
					utmCampaign = convertedParams.get("utm_campaign");
				} else {
					utmCampaign = "";
				}
				// A ref term with non-empty content is treated as a referral code and checked
				// later: after 30 s when the user has no refId yet, and after 10 s otherwise. The
				// task rereads the static user's refId when it fires.
				if (utmTerm != null && utmTerm.equals("ref") && utmContent != null && !utmContent.equals("")) {
					int delay = (user.getRefId().equals("") ? 30000 : 10000);
					Timer timer = new Timer();
					final String refCode = utmContent;
					timer.schedule(new TimerTask() {
						public void run() {
							InstallReferrer.tryRefCodeFor(InstallReferrer.this, getUser().getRefId(), refCode);
							// Cancelling ends the Timer's background thread after its single run.
							timer.cancel();
						}
					}, delay);
				}
			}
		} catch (UnsupportedEncodingException e) {
			Analytics.logException(e);
			e.printStackTrace();
			// A decoding failure returns before any install tracking is sent.
			return;
		}

		String fbAmmNonce = "";
		String fbAmmData = "";
		String fbAmmTimeStr = "";
		String fbAmmAppKeyStr = "";
		try {
			// utm_content may hold JSON with app, t and a source field whose value is itself a
			// JSON string carrying data and nonce. If it is not JSON, these values stay empty.
			JSONObject fbAmmDataObj = new JSONObject(utmContent);
			if (fbAmmDataObj.has("app")) {
				fbAmmAppKeyStr = fbAmmDataObj.optString("app");
			}
			if (fbAmmDataObj.has("t")) {
				fbAmmTimeStr = fbAmmDataObj.optString("t");
			}
			if (fbAmmDataObj.has("source")) {
				String fbAmmSourceString = fbAmmDataObj.optString("source");
				try {
					JSONObject fbAmmSourceObj = new JSONObject(fbAmmSourceString);
					if (fbAmmSourceObj.has("data")) {
						fbAmmData = fbAmmSourceObj.optString("data");
					}
					if (fbAmmSourceObj.has("nonce")) {
						fbAmmNonce = fbAmmSourceObj.optString("nonce");
					}
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		Analytics.install(kingdom, utmSourceStr, utmMedium, utmTerm, utmContent, utmCampaign);
		Log.i(TAG, "Install info:" + kingdom + ";" + utmSourceStr + ";" + utmMedium + ";" + utmTerm + ";" + utmContent + ";" + utmCampaign);
		final Context appContext = context;
		final String k_final = kingdom;
		final String utm_source_final = utmSourceStr;
		final String utm_medium_final = utmMedium;
		final String utm_content_final = utmContent;
		final String utm_campaign_final = utmCampaign;
		final String fb_amm_data_final = fbAmmData;
		final String fb_amm_nonce_final = fbAmmNonce;
		final String time_str_final = fbAmmTimeStr;
		final String app_key_str_final = fbAmmAppKeyStr;
		Timer storeTimer = new Timer();
		// After 30 s the user is reloaded, the platform is chosen from the installer, and the
		// install and fb_amm counters are sent. They are queued while there is still no refId and
		// sent immediately once one exists.
		storeTimer.schedule(new TimerTask() {
			public void run() {
				try {
					InstallReferrer.setUser(User.get());
					Track.setContext(appContext);
					Track.get();
					String platformString = "unknown_dl";
					if (verifyInstallerId(getContext())) {
						platformString = "playstore_dl";
					}
					if (getUser().getRefId().equals("")) {
						Track.trackCounter(k_final, utm_source_final, utm_medium_final, "" + platformString, utm_content_final, utm_campaign_final, referrerClickTime, "0", "");
						Track.trackCounter("fb_amm", utm_source_final, utm_campaign_final, fb_amm_data_final, fb_amm_nonce_final, time_str_final, app_key_str_final, "0", "");
					} else {
						Track.trackCounterImmediate(k_final, utm_source_final, utm_medium_final, "" + platformString, utm_content_final, utm_campaign_final, referrerClickTime, "0", "");
						Track.trackCounterImmediate("fb_amm", utm_source_final, utm_campaign_final, fb_amm_data_final, fb_amm_nonce_final, time_str_final, app_key_str_final, "0", "");
					}
					Log.i(TAG, "Install - Attempting pending tracking sync:" + getUser().getRefId());
					SharedPreferences miscPrefs = getContext().getSharedPreferences("prefs_misc", Context.MODE_PRIVATE);
					// The flag is set only after tracking succeeds, so if anything above threw,
					// startConnection fetches the referrer again on a later launch.
					miscPrefs.edit().putBoolean("install_referrer", true).apply();
				}catch(Exception ex){
					Analytics.logException(ex);
				} finally {
					// Cancelling in finally ends the timer thread whether or not tracking
					// succeeded.
					storeTimer.cancel();
				}
			}
		}, 30000);
	}

	/**
	 * Static bridge that lets the timer task call the private instance method on the enclosing
	 * object.
	 */
	static void tryRefCodeFor(InstallReferrer irObj, String curRefId, String refCode){
		irObj.tryRefCode(curRefId, refCode);
	}

	static Context getContext(){ return context; }
	static User getUser(){ return user; }
	static void setUser(User u){ user = u; }

	@Override
	public void onInstallReferrerServiceDisconnected() {
	}

	@Override
	public void onInstallReferrerSetupFinished(int responseCode) {
		switch (responseCode) {
			case InstallReferrerClient.InstallReferrerResponse.OK:
				// Connection established
				try {
					Log.v(TAG, "InstallReferrer connected");
					// The connection is ended whether or not reading the referrer succeeds.
					handleReferrer(referrerClient.getInstallReferrer());
				} catch (RemoteException e) {
					Analytics.logException(e);
				} finally {
					referrerClient.endConnection();
				}
				break;
			case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
				// API not available on the current Play Store app
				Log.w(TAG, "InstallReferrer not supported");
				break;
			case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
				// Connection could not be established
				Log.w(TAG, "Unable to connect to the service");
				break;
			default:
				Log.w(TAG, "responseCode not found.");
		}
	}

	public void startConnection(Context ctx) {
		// The context is stored for the static helpers before the flag check. Once a previous run
		// has set install_referrer, the method returns without connecting.
		context = ctx;
		SharedPreferences miscPrefs = context.getSharedPreferences("prefs_misc", Context.MODE_PRIVATE);
		if (miscPrefs.getBoolean("install_referrer", false)) {
			Log.d(TAG, "install referrer data: details already fetched");
			return;
		}
		try {
			referrerClient = InstallReferrerClient.newBuilder(context).build();
			// The setup result arrives later, in onInstallReferrerSetupFinished.
			referrerClient.startConnection(this);
		} catch (RuntimeException ex) {
			Analytics.logException(ex);
		}
	}
}
