/*
 * Builds request URLs for the server API and queues Volley requests on the application's shared
 * RequestQueue, handing results to the listeners each caller passes. Most methods read the key,
 * session key and session id from GMRApplication preferences at call time and append them as query
 * parameters after the base URI from GMRApiConfigUtil, so a new session takes effect on the next
 * call. Plain text replies go through StringRequest, JSON bodies through JsonObjectRequest, and
 * typed replies through GsonRequest. getMemberSession sends an encrypted device id instead of
 * stored credentials, and postToServer posts to whatever full URL it is given.
 */
package com.ixsarex.getmerated.net;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.dratanex.util.LogIt;
import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.bo.MemberFollowersData;
import com.ixsarex.getmerated.bo.MemberLoginBean;
import com.ixsarex.getmerated.bo.SessionBean;
import com.ixsarex.getmerated.bo.VersionObject;
import com.ixsarex.getmerated.utils.AppUtil;
import com.ixsarex.getmerated.utils.Base64Utils;
import com.ixsarex.getmerated.utils.EncryptionUtil;
import com.ixsarex.getmerated.utils.GMRApiConfigUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class GMRApi {
	/**
	 * Created on the first getInstance call and reused after that; the constructor is public too,
	 * so other code can still make separate instances.
	 */
	private static GMRApi instance = null;

	private RequestQueue mRequestQueue;

	public static GMRApi getInstance() {
		if (instance == null) {
			instance = new GMRApi();
		}

		return instance;
	}

	/**
	 * Starts with ?, so it suits a path with no query string yet, and it carries no session key;
	 * in this class only searchContent uses it.
	 */
	public static final String API_SUFIX_K_SID = "?k=%s&sid=%s";
	public static final String API_SUFIX_K_SK_SID = "k=%s&sk=%s&sid=%s";

	public static final String MEMBERS_LOGIN = "Members/Login/GetMeRated";
	public static final String MEMBERS_ADD = "Members/Add";
	/**
	 * Paths with %s must be filled with String.format before they reach the request methods, which
	 * take the uri argument as a finished path; GET_MEMBER_INFORMATION with id 42 becomes
	 * Members/Get/42.
	 */
	public static final String GET_MEMBER_INFORMATION = "Members/Get/%s";
	public static final String MEMBERS_UPDATE = "Members/Update";
	public static final String SET_PROFILE_PHOTO = "Members/SetProfilePhoto/";
	public static final String POST_MEMBER_SETTINGS_UPDATE = "Members/Settings/Update";

	public static final String GET_NOTIFICATIONS = "Notifications/GetBefore";
	public static final String GET_LATEST_NOTIFICATIONS = "Notifications/GetLatest";

	public static final String LIVE_FEED_GET_BEFORE = "Photos/LiveFeed/GetBefore";
	public static final String LIVE_FEED_GET_LATEST = "Photos/LiveFeed/GetLatest";

	public static final String FEED_FOLLOWING_BEFORE = "Photos/Following/GetBefore";
	public static final String FEED_FOLLOWING_LATEST = "Photos/Following/GetLatest";

	public static final String FEED_POPULAR_GET = "Photos/PopularFeed/Get";

	public static final String GET_PHOTO_DETAIL = "Photos/Get/%s";

	public static final String GET_PHOTO_STATS = "Photos/Stats/Get/%s";

	public static final String GET_SEARCH_MEMBERS = "Members/Search";
	public static final String REGISTER_PUSH_NOTIFICATIONS = "PushNotifications/Android/Register";

	// Urls for photo comments ( add, delete, getcomments)
	public static final String SEND_PHOTO_COMMENT = "Photos/Comments/Add/";
	/**
	 * Uses %d, so it must be formatted with an integral number; passing a String throws
	 * IllegalFormatConversionException.
	 */
	public static final String DELETE_COMMENT = "Photos/Comments/Delete/%d";
	public static final String GET_PHOTO_COMMENTS = "Photos/Comments/GetRange/%s";

	public static final String PHOTOS_MEMBER_FEED = "Photos/MemberFeed/GetBefore/%s";
	public static final String FACEBOOK_LOGIN = "Facebook/Login";
	public static final String FACEBOOK_CONNECT = "Facebook/Connect";
	public static final String FACEBOOK_DISCONNECT = "Facebook/Disconnect";
	public static final String FOLLOW_URL = "Members/Follow/%s";
	public static final String UNFOLLOW_URL = "Members/UnFollow/%s";
	public static final String MEMBER_STATS = "Members/Stats/Get/%s";

	public static final String PHOTO_SEARCH = "Photos/Search";
	public static final String DELETE_PICTURE = "Photos/Delete/%s";

	// Getting follower/following list
	public static final String GET_MEMBER_FOLLOWERS = "Members/Followers/GetBefore/%s";
	public static final String GET_MEMBER_FOLLOWING = "Members/Following/GetBefore/%s";

	/**
	 * Holds its own query string, so getVersion fills its three placeholders in order with key,
	 * session id and app version and adds nothing else; no session key is sent.
	 */
	public static final String GET_VERSION = "GetVersion?k=%s&sid=%s&s=3&v=%s";

	public static final String MEMBER_SEARCH = "Members/Search";
	public static final String POST_PURCHASES = "Store/Credits/Purchase/Android";

	public static final String INSTAGRAM_LOGIN = "Instagram/Login";
	public static final String INSTAGRAM_CONNECT = "Instagram/Connect";
	public static final String INSTAGRAM_DISCONNECT = "Instagram/Disconnect";

	// Twitter Declarations
	public static final String TWITTER_LOGIN = "Twitter/Login";
	public static final String TWITTER_CONNECT = "Twitter/Connect";
	public static final String TWITTER_DISCONNECT = "Twitter/Disconnect";
	public static final String GET_CHAT = "Chat/Sessions/Get";

	public static final String SESSION_ADD = "Session/Add";
	public static final String REPORT_PHOTO = "Photos/Report/Add/";
	public static final String GET_RANDOM_PHOTOS = "Photos/Random/Get";
	public static final String GET_ACTIVITY_FOLLOWING = "Activity/Livefeed/Following/Getbefore";
	public static final String GET_ACTIVITY_EVERYONE = "Activity/Livefeed/Everyone/GetBefore";
	public static final String CHAT_DELETE = "Chat/Delete";
	public static final String BLOCK_USER = "Members/Block";
	public static final String UNBLOCK_USER = "Members/Unblock";
	public static final String SEND_CHAT_REQUEST = "Chat/SendRequest";
	public static final String ACCEPT_CHAT_REQUEST = "Chat/AcceptRequest";

	public static final String ADD_CHAT_MESSAGE = "Chat/Sessions/AddMessage";
	public static final String GET_CHAT_MESSAGES = "Chat/Sessions/GetMessages";
	public static final String GET_CHAT_STATUS = "Chat/GetStatus";

	public static final String GET_NOTIFICATIONS_COUNT = "Members/Stats/GetNotificationCount";
	public static final String GET_APP_SETTINGS = "Settings/Get";

	public static final String FACEBOOK_INVITE = "Invite/Facebook/InviteAppRequests";

	public GMRApi() {
		mRequestQueue = GMRApplication.getRequestQueue();
	}

	/**
	 * Posts jsonParamsObject as the JSON body to the URL from apiURLFor; the object must not be
	 * null, because toString is called on it for the log line before the request is built.
	 */
	public void postJsonObject(String uri, JSONObject jsonParamsObject, Response.Listener<JSONObject> listener,
			Response.ErrorListener erroListener) {

		final String apiUrl = apiURLFor(uri);

		LogIt.d(GMRApi.class, "Posting JSON:", jsonParamsObject.toString());

		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, apiUrl,
				jsonParamsObject, listener, erroListener);

		mRequestQueue.add(jsObjRequest);
	}

	public String apiURLFor(String uri) {
		String key = GMRApplication.getPreferences().getKey();
		String secret = GMRApplication.getPreferences().getSessionKey();
		String sessionId = GMRApplication.getPreferences().getSessionId();

		return String.format("%s%s", GMRApiConfigUtil.GMRAPIURI(), uri) + "?" + String.format(API_SUFIX_K_SK_SID, key, secret, sessionId);
	}

	/**
	 * Same URL as apiURLFor with extrasPath appended raw after the session id, so it must start
	 * with & to form a new parameter: &count=20 gives ...&sid=I&count=20, while count=20 would run
	 * into the sid value. Null or empty extrasPath adds nothing.
	 */
	public void postJsonObject(String uri, String extrasPath, JSONObject jsonParamsObject, Response.Listener<JSONObject> listener, Response.ErrorListener erroListener) {
		String key = GMRApplication.getPreferences().getKey();
		String secret = GMRApplication.getPreferences().getSessionKey();
		String sessionId = GMRApplication.getPreferences().getSessionId();

		StringBuilder apiUrl = new StringBuilder();

		apiUrl.append(String.format("%s%s", GMRApiConfigUtil.GMRAPIURI(), uri));
		apiUrl.append("?");
		apiUrl.append(String.format(API_SUFIX_K_SK_SID, key, secret, sessionId));
		if (!TextUtils.isEmpty(extrasPath)) {
			apiUrl.append(extrasPath);
		}

		LogIt.d(GMRApi.class, "Posting JSON:", jsonParamsObject.toString());

		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, apiUrl.toString(),
				jsonParamsObject, listener, erroListener);

		mRequestQueue.getCache().get(apiUrl.toString());

		mRequestQueue.add(jsObjRequest);
	}

	/**
	 * Puts the registration id first, as did after ?, then the credentials after &, giving
	 * ...Register?did=D&k=K&sk=S&sid=I; the id is inserted as given, and the body is an empty JSON
	 * object, so all data travels in the query.
	 */
	public void postGMCRegistrationId(String gcmRegistrationId, Response.Listener<JSONObject> listener,
			Response.ErrorListener pErrorListener) {
		String key = GMRApplication.getPreferences().getKey();
		String secret = GMRApplication.getPreferences().getSessionKey();
		String sessionId = GMRApplication.getPreferences().getSessionId();

		StringBuilder urlPath = new StringBuilder();
		urlPath.append(String.format("%s%s", GMRApiConfigUtil.GMRAPIURI(), REGISTER_PUSH_NOTIFICATIONS));

		urlPath.append(String.format("%s%s", "?did=", gcmRegistrationId));
		urlPath.append("&");
		urlPath.append(String.format(API_SUFIX_K_SK_SID, key, secret, sessionId));

		LogIt.d(GMRApi.class, "Posting url:", REGISTER_PUSH_NOTIFICATIONS);

		final String apiUrl = urlPath.toString();
		JSONObject jsonParamsObject = new JSONObject();

		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, apiUrl, jsonParamsObject, listener,
				pErrorListener);
		mRequestQueue.add(jsObjRequest);
	}

	/**
	 * GET to the loginAction path with credentials, then userDataParams appended raw, so it must
	 * already start with & and be URL-encoded by the caller; there is no empty check here, and a
	 * null appends the text null. GsonRequest parses the reply into MemberLoginBean before
	 * pMemberDetailListner runs.
	 */
	public void loginUser(String loginAction, String userDataParams,
			Response.Listener<MemberLoginBean> pMemberDetailListner, Response.ErrorListener pErrorListener) {

		String key = GMRApplication.getPreferences().getKey();
		String secret = GMRApplication.getPreferences().getSessionKey();
		String sessionId = GMRApplication.getPreferences().getSessionId();

		StringBuilder urlAddress = new StringBuilder();

		urlAddress.append(String.format("%s%s", GMRApiConfigUtil.GMRAPIURI(), loginAction));
		urlAddress.append("?");
		urlAddress.append(String.format(API_SUFIX_K_SK_SID, key, secret, sessionId));
		urlAddress.append(userDataParams);

		LogIt.d(GMRApi.class, "Doing login/signup:", loginAction);

		GsonRequest<MemberLoginBean> request = new GsonRequest<MemberLoginBean>(Request.Method.GET,
				urlAddress.toString(), MemberLoginBean.class, pMemberDetailListner, pErrorListener);

		// Add the request to the RequestQueue.
		mRequestQueue.add(request);
	}

	/**
	 * Sends only k and sid, without the session key; pType is the path, such as
	 * GET_MEMBER_FOLLOWERS already formatted with an id, and non-empty extras are appended raw and
	 * should start with &.
	 */
	public void getFollowersFollowing(String pType, String extras,
			Response.Listener<MemberFollowersData> pFollowerDeatils, Response.ErrorListener pErrorListener) {

		String key = GMRApplication.getPreferences().getKey();
		String sessionId = GMRApplication.getPreferences().getSessionId();

		StringBuilder urlAddress = new StringBuilder();

		urlAddress.append(String.format("%s%s", GMRApiConfigUtil.GMRAPIURI(), pType));

		urlAddress.append(String.format("?k=%s&sid=%s", key, sessionId));

		if (!TextUtils.isEmpty(extras)) {
			urlAddress.append(extras);
		}

		LogIt.d(GMRApi.class, "Calling Follow/Unfollow:", pType);

		GsonRequest<MemberFollowersData> request = new GsonRequest<MemberFollowersData>(Request.Method.GET,
				urlAddress.toString(), MemberFollowersData.class, pFollowerDeatils, pErrorListener);

		// Add the request to the RequestQueue.
		mRequestQueue.add(request);
	}

	public void getVersion(Response.Listener<VersionObject> pVersionListener, Response.ErrorListener pErrorListener) {

		String key = GMRApplication.getPreferences().getKey();
		String sessionId = GMRApplication.getPreferences().getSessionId();
		String version = AppUtil.getAppVersion();

		String path = String.format(GMRApi.GET_VERSION, key, sessionId, version);

		StringBuilder urlAddress = new StringBuilder();

		urlAddress.append(String.format("%s%s", GMRApiConfigUtil.GMRAPIURI(), path));

		LogIt.d(GMRApi.class, "Getting app version:", version);

		GsonRequest<VersionObject> request = new GsonRequest<VersionObject>(Request.Method.GET, urlAddress.toString(),
				VersionObject.class, pVersionListener, pErrorListener);

		// Add the request to the RequestQueue.
		mRequestQueue.add(request);
	}

	/**
	 * Generic form of the GET builders: credentials follow ?, a non-empty uriSubPath is appended
	 * raw, and GsonRequest parses the reply into mClazz, so the listener gets a T, or the error
	 * listener a ParseError when the JSON does not fit.
	 */
	public <T> void getGsonRequest(String uri, String uriSubPath, Class<T> mClazz, Response.Listener<T> pListener,
			Response.ErrorListener errorListener) {
		String key = GMRApplication.getPreferences().getKey();
		String secret = GMRApplication.getPreferences().getSessionKey();
		String sessionId = GMRApplication.getPreferences().getSessionId();

		StringBuilder urlPath = new StringBuilder();

		urlPath.append(String.format("%s%s", GMRApiConfigUtil.GMRAPIURI(), uri));
		urlPath.append("?");
		urlPath.append(String.format(API_SUFIX_K_SK_SID, key, secret, sessionId));
		if (!TextUtils.isEmpty(uriSubPath)) {
			urlPath.append(uriSubPath);
		}

		LogIt.d(GMRApi.class, "calling:", uri);

		GsonRequest<T> request = new GsonRequest<T>(Request.Method.GET, urlPath.toString(), mClazz, pListener,
				errorListener);

		mRequestQueue.add(request);
	}

	// GET requests
	public void getRequest(final String endUrl, String extraParameters, Response.Listener<String> pListener,
			Response.ErrorListener errorListener) {

		// Same URL rules as getGsonRequest, but the reply reaches pListener as the raw response
		// String, leaving parsing to the caller.
		final String key = GMRApplication.getPreferences().getKey();
		final String secret = GMRApplication.getPreferences().getSessionKey();
		final String sessionId = GMRApplication.getPreferences().getSessionId();

		StringBuilder urlPath = new StringBuilder();

		urlPath.append(String.format("%s%s", GMRApiConfigUtil.GMRAPIURI(), endUrl));
		urlPath.append("?");
		urlPath.append(String.format(API_SUFIX_K_SK_SID, key, secret, sessionId));
		if (!TextUtils.isEmpty(extraParameters)) {
			urlPath.append(extraParameters);
		}

		LogIt.d(GMRApi.class, "GET to URL:", endUrl);

		StringRequest stringRequest = new StringRequest(Request.Method.GET, urlPath.toString(), pListener, errorListener);
		mRequestQueue.add(stringRequest);
	}

	// POST requests
	public void postToServer(String endUrl, final Map<String, String> paramsToSend,
			Response.Listener<String> responseResultHandler, Response.ErrorListener errorHandler) {
		// endUrl is used as given, so the caller supplies the full address and any credentials;
		// Volley calls getParams when building the body and sends the map form-encoded, and a null
		// or empty map sends no body.
		StringRequest stringPostRequest = new StringRequest(Request.Method.POST, endUrl, responseResultHandler,
				errorHandler) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return paramsToSend;
			}
		};

		LogIt.d(GMRApi.class, "Post to url: ", endUrl);

		mRequestQueue.add(stringPostRequest);
	}

	/**
	 * Asks the server for a session by POST to Session/Add, sending system, encrypted device id,
	 * app version and device id in the query and no body; the reply arrives as a SessionBean.
	 * pContext is needed only while no device id is stored.
	 */
	public void getMemberSession(final Response.Listener<SessionBean> pSessionlistener, Response.ErrorListener errorListener,
			final Context pContext) {

		String encodedSharedSecret = GMRApiConfigUtil.GMRSHAREDSECRET();
		/* The device id is stored once and reused afterwards */
		String uuid;
		if (TextUtils.isEmpty(GMRApplication.getPreferences().getUuid())) {
			uuid = Settings.Secure.getString(pContext.getContentResolver(), Settings.Secure.ANDROID_ID);
			GMRApplication.getPreferences().setUuid(uuid);
		} else {
			uuid = GMRApplication.getPreferences().getUuid();
		}

		try {
			// The encrypted text becomes bytes through ISO-8859-1, which maps each char from 0 to
			// 255 to one byte, then Base64; the result is URL-encoded because Base64 may contain
			// +, / and =, which would change meaning in a query.
			String gsec = URLEncoder.encode(
					Base64Utils.encode(EncryptionUtil.encrypt(uuid, encodedSharedSecret).getBytes("iso-8859-1")),
					"UTF-8");
			String version = AppUtil.getAppVersion();

			StringBuilder builder = new StringBuilder();
			builder.append(String.format("%s%s", GMRApiConfigUtil.GMRAPIURI(), SESSION_ADD));

			/*
			 * Content in uri: 1) .s (system) - 3 for android 2) .g - encrypted device id 3) .v (version) - current
			 * version 4) .did (device id)
			 */
			builder.append("?s=3");// .s
			builder.append(String.format("%s%s", "&g=", gsec));// .g
			builder.append(String.format("%s%s", "&v=", version));// .v
			builder.append(String.format("%s%s", "&did=", uuid));// .did

			String sessionUri = builder.toString();

			GsonRequest<SessionBean> sessionrequest = new GsonRequest<SessionBean>(Request.Method.POST, sessionUri,
					SessionBean.class, pSessionlistener, errorListener);

			LogIt.d(GMRApi.class, "Post to url: ", sessionUri);

			mRequestQueue.add(sessionrequest);
		} catch (final UnsupportedEncodingException e) {

			// On this failure no request is queued and neither listener is called, so the caller
			// gets no reply at all.
			LogIt.e(GMRApi.class, e, e.getMessage());
		}

	}

	/**
	 * GET with k and sid only, a fixed count of 20, pLastPictureId as after and the search text;
	 * pUri picks the endpoint, such as PHOTO_SEARCH or MEMBER_SEARCH.
	 */
	public void searchContent(String pUri, long pLastPictureId, String pText, Response.Listener<String> pListener,
			Response.ErrorListener pErrorListener) {

		final String key = GMRApplication.getPreferences().getKey();
		final String sessionId = GMRApplication.getPreferences().getSessionId();

		try {

			String urlPath = String.format("%s%s", GMRApiConfigUtil.GMRAPIURI(), pUri);

			StringBuilder writePath = new StringBuilder();
			writePath.append(urlPath);
			writePath.append(String.format(GMRApi.API_SUFIX_K_SID, key, sessionId));
			writePath.append("&count=20");
			writePath.append("&after=").append(pLastPictureId);

			// For pLastPictureId 0 and text red car the tail is &count=20&after=0&search=red+car;
			// a null pText makes URLEncoder throw NullPointerException, which is not caught here.
			writePath.append("&search=").append(URLEncoder.encode(pText, "UTF-8"));

			StringRequest stringRequest = new StringRequest(Request.Method.GET, writePath.toString(), pListener,
					pErrorListener);
			mRequestQueue.add(stringRequest);

		} catch (UnsupportedEncodingException e) {
			LogIt.e(GMRApi.class, e, e.getMessage());
		}

	}

}
