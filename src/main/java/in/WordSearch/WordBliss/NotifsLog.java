/*
 * Keeps a notification log string in a static field and persists it as JSON, under the key
 * notifsLogStr, in the Cocos2d-x local storage entry bliss_notifs_log.json. setContext must be
 * called before get(). get() lazily creates the single instance and reloads the string from
 * storage on every call. save appends one notification to the current string and writes the result
 * back to storage.
 */
package in.WordSearch.WordBliss;

import android.content.Context;
import android.util.Log;

import in.mellavo.common.Analytics;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;

public class NotifsLog {
	private static Context context = null;
	private static String notifsLogStr = "";
	private static NotifsLog notifsLog;
	
	private NotifsLog() {
		
	}
	
	/**
	 * Throws unless setContext has stored a non-null context; reloading on every call means
	 * callers always see the stored value rather than a stale one.
	 */
	public static NotifsLog get() throws Exception {
		if (context == null)
			throw new Exception("NotifsLog context must be initialized before asking for notifsLog object.");
		if (notifsLog == null)
			notifsLog = new NotifsLog();
		notifsLog.load();
		return notifsLog;
	}
	
	
	public static String getNotifsLogStr() {
		return notifsLogStr;
	}


	public static void setContext(Context context) {
		NotifsLog.context = context;
	}
	
	
	public static void setNotifsLogStr(String notifsLogStr) {
		NotifsLog.notifsLogStr = notifsLogStr;
	}
	

	/**
	 * Any failure, such as a missing entry, malformed JSON or an absent key, is caught; the method
	 * then returns false and leaves notifsLogStr unchanged.
	 */
	public boolean load() {
		String json = "";
		JSONObject object;
		try {
			json = Cocos2dxLocalStorage.getItem("bliss_notifs_log.json");
			
			Log.i("WordBliss", json);
			object = new JSONObject(json);
			notifsLogStr = object.getString("notifsLogStr");
		} catch(Exception e) {
			Log.e("WordBliss", "No data for notifsLog yet." + json);
			return false;
		}
		return true;
	}
	
	/**
	 * The stored value becomes notifsLogStr followed by notif, but the static field is not
	 * reassigned, so it only reflects the new text after the next load(), for example via get().
	 */
	public boolean save(String notif) {
		JSONObject object = new JSONObject();
		
		try {
			object.put("notifsLogStr", notifsLogStr.concat(notif));
			Cocos2dxLocalStorage.setItem("bliss_notifs_log.json", object.toString());
			Log.i("WordBliss", "Saved notifsLog as:" + object.toString());
		} catch (Exception e) {
		    Analytics.logException(e); 
			Log.i("WordBliss", "Exception when saving notifsLog");
			return false;
		}
		return true;
	}
}
