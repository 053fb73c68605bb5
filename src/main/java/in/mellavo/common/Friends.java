/*
 * Keeps one shared, lazily created friends record with invitable, playing and PS friend lists plus
 * fetch timestamps, persisted as JSON under bliss_friends.json. get() builds the instance and
 * loads it, and save() writes every field back under the same keys load() reads. attemptUpdate
 * throttles the Facebook friend fetch, while the update handlers reload from storage, replace one
 * list, stamp the time and save. Several static members use the shared instance directly, so it
 * must already have been created by get() or by an attempt or update method.
 */
package in.mellavo.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import in.mellavo.GameSpecific;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Friends {
	private static final String TAG = "WordBliss";
	/**
	 * Shared instance read by every static method; it stays null until get() runs.
	 */
	private static Friends friends = null;
	public static Controller friendsController = null;
	private static Context context = null;

	private JSONArray invitableFriends = new JSONArray();
	private JSONArray playingFriends = new JSONArray();
	private JSONArray psFriends = new JSONArray();
	private long lastUpdate = 0;
	private long lastPsUpdate = 0;
	/**
	 * lastReqTo, lastInviteTo and sentAtMap are only loaded, saved and reset in this class.
	 */
	private int lastReqTo = 0;
	private int lastInviteTo = 0;
	private JSONObject sentAtMap = new JSONObject();


	private Friends(){}

	public static void attemptPsFriendsUpdate() {
		if (friends == null) {
			try {
				friends = Friends.get();
			} catch (Exception ex) {
				Analytics.logException(ex);
				return;
			}
		}
		Log.i(TAG, "DEBUG:: Friends.java attemptPsFriendsUpdate Attempting PS friends update");
		long curTime = PSUtil.getCurrentTimestamp();
		// lastPsUpdate is stamped in respHandler after a successful sync reply, so this interval
		// counts from the last stored PS list.
		if ((curTime - friends.lastPsUpdate) > PSConstants.FRIENDS_FETCH_INTERVAL) {
			syncPsFriends();
		} else {
			Log.i(TAG, "DEBUG:: Unable to fetch friends right now ");
		}
	}

	public static void attemptUpdate() {
		if (friends == null) {
			try {
				friends = Friends.get();
			} catch (Exception ex) {
				Analytics.logException(ex);
				return;
			}
		}
		Log.i(TAG, "DEBUG:: Friends.java attemptUpdate Attempting friend list update");
		long curTime = PSUtil.getCurrentTimestamp();
		// lastUpdate is stamped only in updateInvitableFriends, so until an invitable list has
		// been stored this check passes on every call.
		if ((curTime - friends.lastUpdate) > PSConstants.FRIENDS_FETCH_INTERVAL) {
			FacebookWrapper.getPlayingFriends();
		} else {
			Log.i(TAG, "DEBUG:: Unable to fetch friends right now " + friends.lastUpdate);
		}
		attemptPsFriendsUpdate();
	}

	public static void downloadTopKInvitableFriends(int k) throws JSONException {
		Log.d(TAG, "starting download top k friends");
		String listToDownload = "";
		JSONObject friend;
		// Requires the shared instance and k at most the invitable count, since getJSONObject
		// throws JSONException past the end. Each friend appends "url,name.jpg;", so friends A and
		// B build "urlA,A.jpg;urlB,B.jpg;", and downloadFile runs once per friend with the list so
		// far.
		for(int i = 0; i < k; i++) {
			friend = friends.invitableFriends.getJSONObject(i);
			listToDownload += friend.getJSONObject("picture").getJSONObject("data").getString("url") + "," + friend.getString("name") + ".jpg" + ";";
			GameSpecific.downloadFile(friend.getString("name"), listToDownload, "", "", "");
		}
		Log.d(TAG, "downloading invitable friends " + listToDownload);
	}

	/**
	 * The field is assigned before load() so that load()'s fallback save(), which goes through the
	 * static field, finds this instance.
	 */
	public static Friends get() throws Exception {
		if (friends == null) {
			friends = new Friends();
			friends.load();
		}
		return friends;
	}

	// fills names and pics for num invitable friends and returns the last index used;
	// -4 if a picture is missing, -1 on error, or the code from getRandomInvitableIndex
	public static int getRandomInvitable(Bitmap[] pics, String[] names, int num){
		int randomIndex = getRandomInvitableIndex();
		// Negative codes from getRandomInvitableIndex pass straight through, with names and pics
		// untouched.
		if((randomIndex != -1) && (randomIndex != -2) && (randomIndex != -3)) {
			int arraySize = friends.invitableFriends.length();
			int actualIndex = randomIndex;
			try
			{
				for(int i = 0; i < num; i++){
					// Steps accumulate and wrap modulo 10, and an index past the list end falls
					// back to 0. With randomIndex 3, num 3 and 8 friends, i=0 gives 3, i=1 gives 4
					// and i=2 gives 6, so entries 3, 4 and 6 are used and 6 is returned.
					actualIndex = (actualIndex + i) % 10;
					if(actualIndex >= arraySize){
						actualIndex = 0;
					}
					names[i] = friends.invitableFriends.getJSONObject(actualIndex).getString("name");
					// Pictures are read from <filesDir>/<name>.jpg; if the arrays hold fewer than
					// num slots, the catch returns -1.
					pics[i] = BitmapFactory.decodeFile(PSUtil.getFilesDirPath() + "/" + names[i] + ".jpg");
					if(pics[i] == null) {
						return -4;
					}
				}
				return actualIndex;
			} catch (Exception ex) {
				Analytics.logException(ex);
				return -1;
			}
		} else {
			return randomIndex;
		}
	}
	// returns -2 if friends are not loaded yet, -3 if there are no invitable friends,
	// otherwise a random index
	public static int getRandomInvitableIndex() {
		if(friends == null) {
			return -2;
		}
		int size = friends.invitableFriends.length();
		if(size == 0) {
			return -3;
		}
		int index = PSUtil.getRandomIntInRange(0, 10);
		// The bound is the 0..10 draw, not the list size: with 4 friends, a draw of 4 is returned
		// as is and a draw of 7 becomes 0.
		if(index <= size) {
			return index;
		}
		return 0;
	}

	/**
	 * Keys are read in a fixed order, so a missing later key leaves earlier fields already
	 * replaced. Any failure, such as no stored file, writes the current in-memory state back via
	 * save() and returns false.
	 */
	private boolean load(){
		try {
			String invitableString = GameSpecific.loadFromLocalStorage("bliss_friends.json");
			JSONObject invitableObject = new JSONObject(invitableString);

			this.playingFriends = invitableObject.getJSONArray("playingFriends");
			this.invitableFriends = invitableObject.getJSONArray("invitableFriends");
			this.lastUpdate = invitableObject.getLong("lastUpdate");
			this.lastReqTo = invitableObject.getInt("lastReqTo");
			this.lastInviteTo = invitableObject.getInt("lastInviteTo");
			this.sentAtMap = invitableObject.getJSONObject("sentAtMap");
			this.psFriends = invitableObject.getJSONArray("psFriends");
			this.lastPsUpdate = invitableObject.getLong("lastPsUpdate");
			return true;
		} catch(Exception ex) {
			friends.save();
			Log.i(TAG, "Exception when reading friends data.");
			return false;
		}
	}

	/**
	 * Clears fields in memory only; nothing is written until the next save().
	 */
	public static void reset() {
		Log.d(TAG, "DEBUG:: reset friends called");
		friends.invitableFriends = new JSONArray();
		friends.playingFriends = new JSONArray();
		friends.psFriends = new JSONArray();
		friends.lastUpdate = 0;
		friends.lastPsUpdate = 0;
		friends.lastReqTo = 0;
		friends.lastInviteTo = 0;
		friends.sentAtMap = new JSONObject();
	}

	public static void respHandler(String tag, JSONObject resp, boolean isSuccess) {
		// Only the sync reply is handled. psfriends arrives as a JSON string that is parsed again
		// to reach its Friends array.
		if (tag.equals("sync")) {
			if (!isSuccess) {
				return;
			}
			try {
				String psFriendsString = resp.getString("psfriends");
				JSONObject psFriendsObject = new JSONObject(psFriendsString);
				friends.psFriends = psFriendsObject.getJSONArray("Friends");
				friends.lastPsUpdate = PSUtil.getCurrentTimestamp();
				friends.save();
			} catch (Exception e) {
				Analytics.logException(e);
			}
		}
	}

	public static void setContext(Context ctx) {
		context = ctx;
	}

	public static void syncPsFriends() {
		Log.i(TAG, "Attempting to sync ps friends");
		try {
			User.get();
		} catch (Exception ex) {
			Analytics.logException(ex);
		}
		// Failures of User.get() are only logged, so the base map is read either way. The method
		// returns early when the token, refId or Facebook id is empty.
		HashMap<String, String> baseMap = User.getBaseMap();
		if (baseMap.get("fbAccessToken").equals("") || baseMap.get("refId").equals("") || baseMap.get("fbid").equals("")) {
			Log.i(TAG, "Not yet ready to fetch ps friends");
			return;
		}
	}

	public static void updateInvitableFriends(JSONObject response){
		try {
			if (friends == null) {
				friends = Friends.get();
			}
			if (friends == null) {
				return;
			}

			// Reloading first brings the other lists and counters in line with storage before
			// invitableFriends and lastUpdate are replaced and everything is saved.
			friends.load();

			friends.invitableFriends = response.getJSONArray("data");
			Log.i(TAG, "Invitable friends:" + friends.invitableFriends.length());
			friends.lastUpdate = PSUtil.getCurrentTimestamp();
			friends.save();

			Log.i(TAG, "DEBUG:: Friends fetched:" + friends.invitableFriends.length() + ";" + friends.playingFriends.length());
		} catch(Exception ex) {
			Analytics.logException(ex);
		}
	}

	public static void updatePlayingFriends(JSONObject response) {
		try {
			if (friends == null) {
				try {
					friends = Friends.get();
				} catch (Exception ex) {
					Analytics.logException(ex);
					return;
				}
			}
			friends.load();

			friends.playingFriends = response.getJSONArray("data");
			friends.save();

			// The invitable fetch is requested only after the playing list has been saved, and it
			// is skipped if anything above throws.
			FacebookWrapper.getInvitableFriends();
		} catch(Exception ex) {
			Analytics.logException(ex);
		}
	}

	public String getFbPicUrl(String userFbId) {
		return "https://graph.facebook.com/" + userFbId + "/picture?type=normal&width=200&height=200&access_token=" + FacebookWrapper.getAccessToken();
	}

	/**
	 * Serializes the static shared instance under the same eight keys load() reads. Returns false
	 * after logging if building or storing the JSON fails.
	 */
	public boolean save(){
		JSONObject friendSaveObject = new JSONObject();

		try {
			friendSaveObject.put("playingFriends", friends.playingFriends);
			friendSaveObject.put("invitableFriends", friends.invitableFriends);
			friendSaveObject.put("psFriends", friends.psFriends);
			friendSaveObject.put("lastUpdate", friends.lastUpdate);
			friendSaveObject.put("lastPsUpdate", friends.lastPsUpdate);
			friendSaveObject.put("lastReqTo",friends.lastReqTo);
			friendSaveObject.put("lastInviteTo",friends.lastInviteTo);
			friendSaveObject.put("sentAtMap",friends.sentAtMap);
			String saveString = friendSaveObject.toString();
			GameSpecific.saveToLocalStorage("bliss_friends.json",saveString);
			return true;
		} catch(Exception ex) {
			Analytics.logException(ex);
		}
		return false;
	}

}
