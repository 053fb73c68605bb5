/*
 * Connects a game's script layer to the Facebook SDK: static entry points start login, logout,
 * Graph API requests, game request dialogs and link, photo or video shares, and results go back as
 * JSON strings passed to GameSpecific.sendCallBack under one fixed function name. setActivity must
 * be called before get(), whose lazily created instance initializes the SDK, creates the shared
 * CallbackManager and registers callbacks on the game request dialog, share dialog and login
 * manager. A successful login stores the LoginResult and then requests /me through onApi; that
 * response makes sendLoginCallBack merge token, recently granted permissions and profile fields
 * into one login message. Other Graph responses are tagged, handed to Friends for friend lists,
 * written to local storage and announced to the script by file name.
 */
package in.mellavo.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import in.mellavo.GameSpecific;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry points are static; the single instance only holds the dialogs and login manager built once
 * in its constructor.
 */
@SuppressWarnings("deprecation")
public class FacebookWrapper {

	/**
	 * login switches to the publish login path when this permission name appears in its input.
	 */
	static final String PUBLISH_ACTIONS = "publish_actions";
	/**
	 * Lazily filled by get(); get() returns null while no activity is set, so setActivity has to
	 * run before any entry point.
	 */
	static FacebookWrapper fbWrapperObj;
	/**
	 * Script-side function name sent with each message through GameSpecific.sendCallBack.
	 */
	private static final String CALLBACK_FUNCTION="fbWrapperObj.jsbCallBack";
	/**
	 * These ids are passed to onApi as apiId; they pick the stored file name, e.g. REQ_FRIENDS
	 * gives friendsData1.json, and the branch taken in the response handler.
	 */
	private static final int REQ_FRIENDS=1;
	private static final int REQ_INVITABLE_FRIENDS=2;
	private static final int REQ_ALL_OPEN=3;
	private static final int REQ_DELETE_OPEN=4;
	private static final int REQ_PHOTO_UPLOAD=5;
	private static final int REQ_LEVELUP_COGS=6;
	private static final int REQ_SPINNER_COGS=7;
	/**
	 * The /me request made after login; its response completes the login flow instead of being
	 * stored to a file.
	 */
	private static final int USER_INFO=8;
	private ShareDialog shareDialog;
	public GameRequestDialog grd;
	/**
	 * Shared by all three registrations in initFbSDK and replaced whenever that method runs again.
	 */
	private static CallbackManager callbackManager;
	public LoginManager loginManager;

	private static Activity activity;
	/**
	 * Set on login success and read by sendLoginCallBack; it keeps the last successful login.
	 */
	private static LoginResult loginResult;
	static final String TAG = "WordBliss/FB";
	/**
	 * Values go in the "success" field of game request and share messages: 0 success, 1 cancel, 2
	 * error; sendLoginCallBack uses 0 and -1 instead.
	 */
	enum LOGIN_RESULT { SUCCESS(0), CANCEL(1), ERROR(2);
		private int value;

		private LOGIN_RESULT(int value) {
			this.value = value;
		}

		public int getValue(){
			return value;
		}
	}
	// common output parameters
	public final static int FBERROR =-2;
	/**
	 * JSON key names and type values used in the messages sent to the script.
	 */
	public final static String TYPE = "type";
	public final static String TYPE_API = "api";
	public final static String TYPE_LINK_SHARE = "linkShare";
	public final static String TYPE_APP_REQUEST = "appRequest";
	public final static String TYPE_LOGIN = "login";
	public final static String TYPE_LOGOUT="logout";
	public final static String SUCCESS = "success";
	public final static String KEY_ERROR = "error";
	public final static String API_ID="apiId";
	public final static String KEY_POST_ID="postId";
	public final static String KEY_REQ_ID="request";
	public final static String KEY_TO="to";
	public final static String ACCESS_TOKEN="accessToken";
	public final static String GRANTED_PERMISSIONS="permissions";



	/**
	 * onApi uses this activity to move response handling onto the UI thread.
	 */
	static Activity getActivity(){
		return activity;
	}
	/**
	 * options is a JSON string with optional message, to and title keys; invalid JSON throws
	 * before any dialog appears, and the outcome arrives later through the game request callback
	 * set up in initFbSDK.
	 */
	public static void appRequests(String options) throws JSONException{
		if(fbWrapperObj == null)
			fbWrapperObj = get();

		JSONObject inputObj = new JSONObject(options);
		GameRequestContent.Builder builder = new GameRequestContent.Builder();
		Analytics.sendReport("Sending FB Game Requests");

		if(inputObj.has("message")){
			builder.setMessage(inputObj.getString("message"));
		}
		if(inputObj.has(KEY_TO)){
			String to = inputObj.getString(KEY_TO);
			builder.setTo(to);
			// The recipient string is passed on unchanged; the log counts comma-separated ids,
			// e.g. "11,22" logs 2.
			Log.d("WordBliss", "to = "+to.split(",").length+","+to);
		}if(inputObj.has("title")){
			builder.setTitle(inputObj.getString("title"));
		}
		fbWrapperObj.grd.show(builder.build());
	}
	static void setLoginResult(LoginResult loginResult) {
		FacebookWrapper.loginResult = loginResult;
	}

	public static FacebookWrapper get() {
		if(activity == null){
			Log.e("WordBliss", "Please set activity b4 init");
			return null;
		}if(fbWrapperObj == null) {
			fbWrapperObj = new FacebookWrapper();
		}
		return fbWrapperObj;
	}
	/**
	 * Returns the current token string, or "" when there is no token or it has expired; an expired
	 * token starts an async refresh whose result is only logged, so this call still returns "" and
	 * a later call may get the refreshed token.
	 */
	public static String getAccessToken(){
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		String token = "";
		if (isFacebookLoggedIn()) {
			// isFacebookLoggedIn returned true, so a current token exists at this point.
			if(!accessToken.isExpired()) {
				token = accessToken.getToken();
			}else {
				AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {

					@Override
					public void OnTokenRefreshFailed(FacebookException e) {
						Log.d("WordBliss", "access token failed to refresh");
					}

					@Override
					public void OnTokenRefreshed(AccessToken refreshedToken) {
						Log.d("WordBliss", "access token refreshed");
					}
				});
			}
		}
		Log.d(TAG, "returning access token, empty = "+token.isEmpty());
		return token;
	}
	public static CallbackManager getCallbackManager() {
		return callbackManager;
	}

	public static void getInvitableFriends() {
	}

	/**
	 * Asks for up to 200 friends with 200x200 pictures; the response reaches
	 * Friends.updatePlayingFriends and is saved as friendsData1.json.
	 */
	public static void getPlayingFriends(){

		JSONObject params=new JSONObject();
		try {
			params.put("fields", "name,picture.width(200).height(200)");
			params.put("limit", 200);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		onApi("/me/friends", "GET", params.toString(), REQ_FRIENDS);
	}

	/**
	 * With no current token the call throws, the exception is logged and "" is returned.
	 */
	public static String getUserID() {
		String userID="";
		try{
			userID = AccessToken.getCurrentAccessToken().getUserId();
		}catch(Exception e){
			Analytics.logException(e);
		}
		return userID;
	}

	/**
	 * Called from the login success callback; its USER_INFO response decides whether the script is
	 * told the login succeeded.
	 */
	public static void getUserInformation(){
		JSONObject obj = new JSONObject();
		try {
			obj.put("fields", "id,name,email,gender,token_for_business");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		onApi("/me", "GET", obj.toString(), USER_INFO);
	}

	/**
	 * True whenever a current token exists, expired or not; no validity check is made here.
	 */
	public static boolean isFacebookLoggedIn(){
		boolean loginStatus=false;
		try{
			AccessToken accessToken = AccessToken.getCurrentAccessToken();
			if(accessToken==null) return loginStatus;
			loginStatus=true;
		}catch(Exception e){
			Analytics.logException(e);
		}

		return loginStatus;
	}

	/**
	 * permissions is comma separated, e.g. "public_profile,email" becomes a read request for those
	 * two; the outcome comes back through the login manager callback.
	 */
	public static void login(String permissions) {
		Log.d("WordBliss/FB", "login attempt");
		if(fbWrapperObj == null)
			fbWrapperObj = get();

		Analytics.sendReport("Attempting FB Login");
		String[] permArray = permissions.split(",");

		// This is a substring check on the raw string. If publish_actions appears anywhere, only
		// publish_actions is requested through the publish login.
		if (permissions.contains(PUBLISH_ACTIONS)) {
			fbWrapperObj.loginManager.logInWithPublishPermissions(activity, Arrays.asList(PUBLISH_ACTIONS));
		} else{
			fbWrapperObj.loginManager.logInWithReadPermissions(activity, Arrays.asList(permArray));
		}
	}

	/**
	 * Only clears the SDK login; no message is sent to the script from here.
	 */
	public static void logout(){
		if(fbWrapperObj == null)
			fbWrapperObj = get();

		try {
			fbWrapperObj.loginManager.logOut();
		}catch(Exception e){
			Log.e("WordBliss", "Logging out had exception");
			e.printStackTrace();
			Analytics.logException(e);
		}
	}

	/**
	 * Runs a Graph API request; the response is saved to local storage
	 * and its file name is passed to the JS callback.
	 *
	 * @param path Graph API path
	 * @param method HTTP method name (GET, POST or DELETE)
	 * @param params request parameters as a JSON object string
	 * @param apiId id of the request, sent back with the response
	 */

	public static void onApi(String path, String method, String params,final int apiId){
		// The outer try logs any exception thrown while building or sending the request.
		try{
		Analytics.sendReport("Getting FB Request "+path);
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// One file per apiId, e.g. USER_INFO maps to friendsData8.json, so a newer response of the
		// same kind overwrites the older file.
		final String fileName = "friendsData"+apiId+".json";
		// Without a token nothing is sent and the script gets no callback.
		if(accessToken == null){
			Log.i("WordBliss", "DEBUG:: Not making api call as access token is null");
			return;
		}
		
		// A null or unrecognized method falls back to GET, e.g. "PUT" is sent as GET.
		HttpMethod httpMethod = HttpMethod.GET;
		if(method != null) {
			switch (method) {
			case "GET":
				httpMethod = HttpMethod.GET;
				break;
			case "POST":
				httpMethod = HttpMethod.POST;
				break;
			case "DELETE":
				httpMethod = HttpMethod.DELETE;
				break;
			default:
				break;
			}
		}
		Bundle bParams = new Bundle();
		JSONObject paramObj=null;


		// Unparseable params abort the call with only a log line and no callback.
		try {
			paramObj = new JSONObject(params);
		} catch (JSONException e1) {
			Log.e("WordBliss", "Json exception while parsing in onApi:"+params);
			return;
		}
		// Each top-level value is stored as a string through getString, so a limit of 200 is sent
		// as "200"; a key whose value fails to convert is logged and skipped.
		Iterator<String> keys=paramObj.keys();
		while(keys.hasNext()){
			String key=keys.next();
			try {
				bParams.putString(key, paramObj.getString(key));
			} catch (JSONException e) {
				Analytics.logException(e);
			}
		}
		boolean dataOnSDCard=false;
		if(path.contains("/me") ){
			dataOnSDCard=true;
		}
		new GraphRequest(accessToken, path, bParams, httpMethod, new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				// The response is processed on the UI thread, so Friends updates and script
				// callbacks run there.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						JSONObject jObj = response.getJSONObject();
						// A response without a JSON body reports back only for USER_INFO, as a
						// login error; other requests end silently.
						if(jObj == null){
							if(apiId == USER_INFO){
								sendLoginCallBack(LOGIN_RESULT.ERROR, null);
							}
							return;
						}
						try {
							// Tagging comes before dispatch so Friends and the saved file both
							// carry type and apiId.
							jObj.put("type", "api");
							jObj.put("apiId", apiId);
							switch(apiId){
								case REQ_FRIENDS:{
									Analytics.sendReport("FB Response - Playing Friends");
									Friends.updatePlayingFriends(jObj);
									break;
								}
								case REQ_INVITABLE_FRIENDS:{
									Analytics.sendReport("FB Response - Invitable Friends");
									Friends.updateInvitableFriends(jObj);
									break;
								}
								case REQ_ALL_OPEN:{
									Analytics.sendReport("FB Response - Open Requests");
									break;
								}
								case REQ_DELETE_OPEN:{
									Analytics.sendReport("FB Response - Delete Requests");
									break;
								}
								case USER_INFO:{
									if (jObj.has(KEY_ERROR)){
										sendLoginCallBack(LOGIN_RESULT.ERROR, null);
									} else {
										sendLoginCallBack(LOGIN_RESULT.SUCCESS, jObj);
									}
									// Returning here keeps user info out of local storage and out
									// of the generic api callback.
									return;
								}
							}
						} catch (Exception e) {
							// A failure during dispatch is logged and the response is still saved
							// and announced below.
							Analytics.logException(e);
						}
						// The script receives the file name, not the body, e.g.
						// {"type":"api","data":"friendsData1.json","apiId":1}; if saving or
						// building fails an empty string is sent instead.
						String data;
						try {
							GameSpecific.saveToLocalStorage(fileName, jObj.toString());
							JSONObject obj = new JSONObject();
							obj.put("type", "api");
							obj.put("data", fileName);
							obj.put("apiId", apiId);
							data = obj.toString();
						}catch (Exception e) {
							Analytics.logException(e);
							data = "";
						}
						GameSpecific.sendCallBack(CALLBACK_FUNCTION, data );
					}
				});
			}
		}).executeAsync();
		}catch(Exception e){
			Analytics.logException(e);

		}

	}
	/**
	 * Reports success 0 only for SUCCESS with a stored LoginResult, otherwise -1; profile fields
	 * are copied from jObj only when present.
	 */
	public static void sendLoginCallBack(LOGIN_RESULT success, JSONObject jObj) {
		// send result to JS
		JSONObject rObj = new JSONObject();
		try {
			rObj.put(TYPE, TYPE_LOGIN);
			Analytics.sendReport("FBLogin Call back"+success);

			if(success == LOGIN_RESULT.SUCCESS && loginResult != null){
				rObj.put(SUCCESS, 0);
				rObj.put(ACCESS_TOKEN, loginResult.getAccessToken().getToken());
				Set<String> sPerm = loginResult.getRecentlyGrantedPermissions();
				String permissions = "";
				// Joins the granted permissions with commas, e.g. {email, public_profile} becomes
				// "email,public_profile,"; the order follows the set's iteration.
				for(Iterator<String> p= sPerm.iterator();p.hasNext();){
					permissions += p.next()+",";
				}
				// Strips the trailing comma; an empty set leaves "".
				permissions = permissions.length()>0 ? permissions.substring(0, permissions.length()-1): permissions;
				rObj.put(GRANTED_PERMISSIONS, permissions);
				if (jObj != null) {
					// add info
					if (jObj.has("id")) {
						rObj.put("id", jObj.get("id"));
					}
					if (jObj.has("name")) {
						rObj.put("name", jObj.get("name"));
					}
					if (jObj.has("gender")) {
						rObj.put("gender", jObj.get("gender"));
					}
					if (jObj.has("email")) {
						rObj.put("email", jObj.get("email"));
					}
					if (jObj.has("token_for_business")) {
						rObj.put("token_for_business", jObj.get("token_for_business"));
					}
				}
			}else{
				rObj.put(SUCCESS, -1);
			}
		} catch (JSONException e) {
			Analytics.logException(e);
		}

		// Sent even after a JSON error, carrying whatever fields were put before it.
		GameSpecific.sendCallBack(CALLBACK_FUNCTION, rObj.toString());
	}
	public static void setActivity(Activity activity) {
		FacebookWrapper.activity = activity;
	}

	/**
	 * When the dialog cannot show link content nothing is displayed and no callback is sent.
	 */
	public static void shareLink(String lnkUrl) {
		if(fbWrapperObj == null)
			fbWrapperObj = get();
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			ShareLinkContent content = new ShareLinkContent.Builder()
					.setContentUrl(Uri.parse(lnkUrl))
					.build();
			Analytics.sendReport("FB Share");
			fbWrapperObj.shareDialog.show(content);
		}
	}

	/**
	 * Reads share_photo.png from the files directory, which must already exist; any exception
	 * shows a retry message to the user.
	 */
	public static void sharePhotoOnFb(){
		if(fbWrapperObj == null)
			fbWrapperObj = get();

		try {
			Bitmap image = BitmapFactory.decodeFile(PSUtil.getFilesDirPath()+"/share_photo.png");
			SharePhoto photo = new com.facebook.share.model.SharePhoto.Builder()
					.setBitmap(image)
					.build();
			ShareMediaContent content = new com.facebook.share.model.ShareMediaContent.Builder()
					.addMedium(photo)
					.build();

			fbWrapperObj.shareDialog.show(content);

		}catch(Exception e){
			Analytics.logException(e);
			Log.i("WordBliss", "Video sharing failed");
			PSUtil.showMessage("Unable to complete action. Please try again in some time.");
		}
	}

	/**
	 * Shares the photo and video files from the files directory together as one media post;
	 * results arrive through the share dialog callback.
	 */
	public static void shareVideo(){
		if(fbWrapperObj == null)
			fbWrapperObj = get();

		try {

			ShareVideo video = new ShareVideo.Builder()
					.setLocalUrl(Uri.fromFile(new File(PSUtil.getFilesDirPath()+"/share_video.mp4")))
					.build();
			Bitmap image = BitmapFactory.decodeFile(PSUtil.getFilesDirPath()+"/share_photo.png");
			SharePhoto photo = new com.facebook.share.model.SharePhoto.Builder()
					.setBitmap(image)
					.build();

			ShareMediaContent content = new com.facebook.share.model.ShareMediaContent.Builder()
					.addMedium(photo)
					.addMedium(video)
					.build();
			fbWrapperObj.shareDialog.show(content);
		}catch(Exception e){
			Analytics.logException(e);
			Log.i("WordBliss", "Video sharing failed");
			PSUtil.showMessage("Unable to complete action. Please try again in some time.");
		}
	}
	
	public GameRequestDialog getGrd() {
		return grd;
	}

	/**
	 * Private, so only get() creates the instance, and it does so once.
	 */
	private FacebookWrapper() {
		initFbSDK();
	}

	/**
	 * The SDK is initialized and the CallbackManager created before the registrations below, since
	 * each dialog and the login manager binds its callback to that manager.
	 */
	public void initFbSDK(){
		try {
			Log.i("WordBliss", "Setting activity in FB sdk:"+activity);
			setActivity(activity);
			FacebookSdk.sdkInitialize(activity);
			callbackManager = CallbackManager.Factory.create();
			
			grd = new GameRequestDialog(activity);
			// Cancel and error send request id FBERROR (-2) so the script can tell them from a
			// real request id.
			grd.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
				@Override
				public void onCancel() {
					Log.e("WordBliss", "error cancel");
					JSONObject obj = new JSONObject();
					try {
						obj.put(TYPE, TYPE_APP_REQUEST);
						obj.put(KEY_REQ_ID, FBERROR);
						obj.put(SUCCESS, LOGIN_RESULT.CANCEL.getValue());
					} catch (JSONException e) {
						Analytics.logException(e);
					}
					GameSpecific.sendCallBack(CALLBACK_FUNCTION, obj.toString());
				}

				@Override
				public void onError(FacebookException e) {
					JSONObject obj = new JSONObject();
					try {
						obj.put(TYPE, TYPE_APP_REQUEST);
						obj.put(KEY_REQ_ID, FBERROR);
						obj.put(SUCCESS, LOGIN_RESULT.ERROR.getValue());
						obj.put(KEY_ERROR, e.getLocalizedMessage());
					} catch (JSONException e1) {
						Analytics.logException(e1);
					}
					GameSpecific.sendCallBack(CALLBACK_FUNCTION, obj.toString());
				}

				@Override
				public void onSuccess(GameRequestDialog.Result result) {
					JSONObject obj = new JSONObject();
					try {
						String reqId = result.getRequestId();
						// A result without a request id produces no callback.
						if(reqId == null){
							return;
						}
						Log.i("WordBliss/GRD", ""+result.getRequestRecipients());
						Log.i("WordBliss/GRD", ""+reqId);

						obj.put(TYPE, TYPE_APP_REQUEST);
						obj.put(KEY_REQ_ID, reqId);
						obj.put(SUCCESS, LOGIN_RESULT.SUCCESS.getValue());
						List<String> userReqIds = result.getRequestRecipients();
						String to="";
						// Recipients are joined like the permissions in sendLoginCallBack; an
						// empty list shows a prompt and sends nothing.
						for(String id:userReqIds){
							to+=id+",";
						}
						int length = to.length();
						if(length > 0){
							to = to.substring(0,length-1);
							obj.put(KEY_TO, to);
						}else{
							PSUtil.showMessage("You have not selected any friends. Please select a friend to continue.");
							return;
						}
						Analytics.invite("request", "any", userReqIds.size());
					} catch (JSONException e) {
						Analytics.logException(e);
					}
					GameSpecific.sendCallBack(CALLBACK_FUNCTION, obj.toString());

				}
			});

			shareDialog = new ShareDialog(activity);
			// Link, photo and video shares all use this dialog, so all of them report with type
			// linkShare.
			shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

				@Override
				public void onCancel() {
					Log.d("WordBliss/FB", "share link cancel");
					JSONObject obj = new JSONObject();
					try {
						obj.put(TYPE, TYPE_LINK_SHARE);
						obj.put(SUCCESS, LOGIN_RESULT.CANCEL.getValue());
					} catch (Exception e) {
						Analytics.logException(e);
					}
					GameSpecific.sendCallBack(CALLBACK_FUNCTION, obj.toString());
				}

				@Override
				public void onError(FacebookException e) {
					Log.d("WordBliss/FB", "share link error");
					JSONObject obj = new JSONObject();
					try {
						obj.put(TYPE, TYPE_LINK_SHARE);
						obj.put(KEY_ERROR, e.getLocalizedMessage());
						obj.put(SUCCESS, LOGIN_RESULT.ERROR.getValue());
					} catch (Exception e1) {
						Analytics.logException(e1);
					}
					GameSpecific.sendCallBack(CALLBACK_FUNCTION, obj.toString());
				}

				@Override
				public void onSuccess(Sharer.Result result) {
					Log.d("WordBliss/FB", "share link success");
					JSONObject obj = new JSONObject();
					try {
						obj.put(TYPE, TYPE_LINK_SHARE);
						obj.put(KEY_POST_ID, result.getPostId());
						obj.put(SUCCESS, LOGIN_RESULT.SUCCESS.getValue());
					} catch (Exception e) {
						Analytics.logException(e);
					}
					// The user sees the confirmation before the script is told.
					PSUtil.showMessage("Post Shared Successfully!");
					GameSpecific.sendCallBack(CALLBACK_FUNCTION, obj.toString());
				}
			});

			loginManager = LoginManager.getInstance();
			// Cancel and error report -1 at once; success stores the result and waits for the /me
			// response before the script is told.
			loginManager.registerCallback(callbackManager,
					new FacebookCallback<LoginResult>() {
				@Override
				public void onCancel() {
					Log.d("WordBliss/FB", "login cancel");
					sendLoginCallBack(LOGIN_RESULT.CANCEL, null);
				}

				@Override
				public void onError(FacebookException error) {
					Log.d("WordBliss/FB", "login error");
					sendLoginCallBack(LOGIN_RESULT.ERROR, null);
				}

				@Override
				public void onSuccess(LoginResult result) {
					Log.d("WordBliss/FB", "login success");
					setLoginResult(result);
					getUserInformation();
				}
			});
		}catch(Exception e){
			Analytics.logException(e);
		}
	}
}
