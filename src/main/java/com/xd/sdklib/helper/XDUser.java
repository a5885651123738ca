/*
 * Holds the account of the current session in one static instance, `user`, and a session counts as
 * logged in when that instance exists with a non-empty token in `id`. setUser builds a fresh
 * instance from a login response unless the response carries the token already held, and the
 * constructor saves that token to the token store. setUserByToken then fills profile fields,
 * creating an instance if none exists and starting from the stored token. logout clears the stores
 * and cookies and drops the instance. Several instance getters read the static `user` rather than
 * `this`, while the rest read the object's own fields.
 */
package com.xd.sdklib.helper;

import android.graphics.Bitmap;

import com.xd.xdsdk.Constants;
import com.xd.xdsdk.XDPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class XDUser {
	
	/**
	 * The one shared account; null until setUser or setUserByToken runs, and set back to null by
	 * logout.
	 */
	private static XDUser user;

	/**
	 * Access token, which getToken returns; an empty value means not logged in, and its equality
	 * with RealID is what isGuester tests.
	 */
	private String id = "";
	private String RealID = "";
	private String name = "";
	private JSONObject start_params = null;
	private JSONObject origin_data = null;
	private String site = "";
	private boolean isBinded = false;
	private String xd_id = "";
    private String phone = "";
    private String fullName = null;
    private String idCardNumber = null;
    private String taptap_id = null;
    private String taptap_name = null;
    private int authoriz_state;
	private String userInfo = "";
	private String roleId = null;
	private String roleName = null;
	private String roleAvatarUrl = null;
	private Bitmap roleAvatar = null;
	private String antiAnddictionToken = "";
	private String game = "";
	private int fcm = 0;
	private boolean isAnonymous;

	public String getGame() {
		if (user != null) {
			return user.game;
		}
		return "";
	}

	/**
	 * Reads the shared instance, not this object, so every XDUser gives the same answer; "" when
	 * no user exists.
	 */
	public String getToken(){
		if (user != null) {
			return user.id;
		}
		return "";
	}
	
	public String getID(){
		if (user != null) {
			return user.RealID;
		}
		return "";
	}
	
	public String getXdId(){
		if (user != null) {
			return user.xd_id;
		}
		return "";
	}
	
	
	public String getSite(){
		if (user != null) {
			return user.site;
		}
		return "";
	}

	public String getAntiAnddictionToken() {
		if (user != null) {
			return user.antiAnddictionToken;
		}
		return "";
	}
	
	
	/**
	 * Keeps the current object, with its profile fields, when the JSON token equals the held one.
	 * Example: held id "abc" and access_token "abc" return the old user; access_token "xyz"
	 * replaces it.
	 */
	public static XDUser setUser(JSONObject jsonObject){
		if(!hasLoggedin(jsonObject)){
			user = new XDUser(jsonObject);
		}
		return user;
	}

	public int getFcmSwitch(){
		if (user != null){
			return user.fcm;
		}
		return 0;
	}

	/**
	 * "id" and "name" are required: if either is missing, getString throws, and the catch skips
	 * every later field while keeping earlier assignments.
	 */
	public static XDUser setUserByToken(JSONObject jsonObject){
		if (user == null) {
			user = new XDUser();
		}
		XDStoreToken tokenStore = new XDStoreToken(XDPlatform._context);
		user.id = tokenStore.getToken();
		try {
			user.RealID = jsonObject.getString("id");
            user.name = jsonObject.getString("name");
            user.userInfo = jsonObject.optString("userInfo", "");
            if (jsonObject.has("site")) {
                user.site = jsonObject.getString("site");
				// An empty site swaps the token for the account id, so isGuester then returns
				// true.
				if(user.site.equals("")){
					user.id = user.RealID;
				}
            }
            if (jsonObject.has("tmp_to_xd")) {
                user.isBinded = jsonObject.getBoolean("tmp_to_xd");
            }
            if (jsonObject.has("xd_id")) {
                user.xd_id = jsonObject.getString("xd_id");
            }
            if (jsonObject.has("phone")) {
                user.phone = jsonObject.getString("phone");
            }
            if (jsonObject.has("authoriz_state")) {
                user.authoriz_state = jsonObject.getInt("authoriz_state");
            }
            // "userInfo" is read twice: as a string above (optString falls back to "") and here as
            // an object. Its "mobile" value overwrites any "phone" set just above; a value it
            // lacks, or a userInfo that is no object, leaves the fields as they are.
            if (jsonObject.optJSONObject("userInfo") != null) {
                    JSONObject userInfoJson = jsonObject.getJSONObject("userInfo");
                    user.phone = userInfoJson.optString("mobile", user.phone);
                    user.fullName = userInfoJson.optString("fullName", user.fullName);
                    user.idCardNumber = userInfoJson.optString("idCardNumber", user.idCardNumber);
            }
            if (jsonObject.has("taptap_id")) {
                    user.taptap_id = jsonObject.getString("taptap_id");
            }
            if (jsonObject.has("taptap_nickname")) {
                    user.taptap_name = jsonObject.getString("taptap_nickname");
            }
			if (jsonObject.has("anti_addiction_token")) {
				user.antiAnddictionToken = jsonObject.getString("anti_addiction_token");
			}
			if (jsonObject.has("game")) {
				user.game = jsonObject.getString("game");
			}
			if (jsonObject.has("fcm")){
				user.fcm = jsonObject.getInt("fcm");
			}

			if (jsonObject.has("is_anonymous")){
				// Only the value 1 marks the user as anonymous.
				user.isAnonymous = jsonObject.getInt("is_anonymous") == 1;
			}

			try {
				JSONObject properties = new JSONObject();
				properties.put("xd_userId", user.RealID);
			}catch (Exception e){
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return user;
	}
	
	public static XDUser getUser(){
		return user;
	}
	
	public static String getUserName(){
		return user.name;
	}

    public String getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * With no user, a login failure goes to the platform listener instead. If "name" is present
     * but "site" missing, name is still updated.
     */
    public static void setUserName(JSONObject jsonObject){
		try {
			if(user == null){
				XDPlatform.getLis().onResult(Constants.XD_ACTION_RET_LOGIN_FAIL, "内部异常");
			}else{
				user.name = jsonObject.getString("name");
				user.site = jsonObject.getString("site");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Token store, cookies, third-party token and the auto-login URL are cleared on every call;
	 * the instance is dropped only when its token is non-empty.
	 */
	public static void logout(){
		
		XDStoreToken tokenStore = new XDStoreToken(XDPlatform._context);
		tokenStore.cleanToken();
		XDHTTPService.clearAllCookie();
		
		XDthirdAccesstoken thirdToken = new XDthirdAccesstoken(XDPlatform._context);
		thirdToken.cleanToken();
		
		if (hasLoggedin()) {
			user = null;
		}

		XDLoginService.AUTOLOGINURL = "";

		try {
			JSONObject properties = new JSONObject();
			properties.put("xd_userId", "");
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public static boolean hasLoggedin(){
		return (user != null && !user.id.equals(""));
	}
	
	/**
	 * An empty token never matches, because hasLoggedin() requires a non-empty id.
	 */
	public static boolean hasLoggedin(String token){
		return (hasLoggedin() && user.id.equals(token));
	}
	
	public static boolean hasLoggedin(JSONObject jsonObject){
		return hasLoggedin(getToken(jsonObject));
	}
	
	/**
	 * The token goes to the store at once, so setUserByToken can read it back later. RealID
	 * prefers "uuid" over "user_id" and stays empty if neither is present.
	 */
	private XDUser(JSONObject jsonObject){
		
		this.id = getToken(jsonObject);
		XDStoreToken tokenStore = new XDStoreToken(XDPlatform._context);
		tokenStore.setToken(this.id);
		try {
			if(jsonObject.has("uuid")){
				RealID = jsonObject.getString("uuid");
			}else if(jsonObject.has("user_id")){
				RealID = jsonObject.getString("user_id");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Priority is access_token, then uuid, then id. Only access_token goes through toString; a
	 * non-string uuid or id fails the cast, and the catch returns "". Example:
	 * {"uuid":"u1","id":"i1"} gives "u1".
	 */
	private static String getToken(JSONObject jsonObject){
		String access = "";
		try {
			if(jsonObject.has("access_token")){
				access = jsonObject.get("access_token").toString();
			}else if(jsonObject.has("uuid")){
				access = (String) jsonObject.get("uuid");
			}else if(jsonObject.has("id")){
				access = (String) jsonObject.get("id");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return access;
	}

	public XDUser() {

	}

	/**
	 * Writes sid, servername and type into start_params itself and returns that same object.
	 * "lastserver" picks the last* keys, otherwise the new* keys. Returns null when start_params
	 * is null.
	 */
	public JSONObject getStartParams() {
		JSONObject jsonObject = null;
		if(start_params != null){
			try {
				if(origin_data.has("lastserver")){
					jsonObject = start_params;
					start_params.put("app", "jsandroid");
					start_params.put("sid", origin_data.getString("lastsid"));
					start_params.put("servername", origin_data.getString("lastserver"));
					start_params.put("type", "lastserver");
				}else{
					jsonObject = start_params;
					start_params.put("app", "jsandroid");
					start_params.put("sid", origin_data.getString("newsid"));
					start_params.put("servername", origin_data.getString("newserver"));
					start_params.put("type", "newserver");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonObject;
	}
	
	/**
	 * Writes the current server id into start_params and returns that same object, or null when
	 * start_params is null.
	 */
	public JSONObject getStartParamByApp(String app){
		JSONObject jsonObject = null;
		if(start_params != null){
			try {
				jsonObject = start_params;
				start_params.put("sid", getCurrentServerId());
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
		}
		return jsonObject;
	}

	/**
	 * Prefers "lastsid"; without it, "newsid" is required, or getString throws.
	 */
	private String getCurrentServerId() throws JSONException {
		String sid = "";
		if (origin_data.has("lastsid")) {
			sid = origin_data.getString("lastsid");
		} else {
			sid = origin_data.getString("newsid");
		}
		return sid;
	}

	/**
	 * True when the token equals the account id, as after setUserByToken receives an empty site.
	 */
	public boolean isGuester() {
		return this.id.equals(this.RealID);
	}

	public boolean isBinded() {
		return isBinded;
	}

    public String getPhone() {
        return phone;
    }

    public String getFullName() {
        return fullName;
    }

    public String getIdCardNumber() {
        return idCardNumber;
    }

    public String getTaptap_id() {
        return taptap_id;
    }

    public String getTaptap_name() {
        return taptap_name;
    }

    public int getAuthoriz_state() {
        return authoriz_state;
    }

    /**
     * Static setters write the shared user and do nothing when none exists.
     */
    public static void setPhone(String phone) {
		if (user != null) user.phone = phone;
    }

	public static void setFullName(String fullName) {
		if (user != null) user.fullName = fullName;
	}

    public static void setIdCartNumber(String idCardNumber) {
		if (user != null) user.idCardNumber = idCardNumber;
    }

    public static void setTapTapName(String name) {
		if (user != null) user.taptap_name = name;
    }

    public static void setTapTapId(String taptap_id) {
		if (user != null) user.taptap_id = taptap_id;
    }

    public static void setAuthoriz_state(int authoriz_state) {
		if (user != null) user.authoriz_state = authoriz_state;
    }

	/**
	 * Clears the cached avatar bitmap so the previous role's image does not remain; setRoleAvatar
	 * supplies a new one.
	 */
	public static void setRole(String roleId, String roleName, String roleAvatarUrl) {
		if (user != null) {
			user.roleId = roleId;
			user.roleName = roleName;
			user.roleAvatarUrl = roleAvatarUrl;
			user.roleAvatar = null;
		}
	}

	public static void clearRole() {
		if (user != null) {
			user.roleId = null;
			user.roleName = null;
			user.roleAvatar = null;
			user.roleAvatarUrl = null;
		}
	}

	public String getRoleId() {
		return roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getRoleAvatarUrl() {
		return roleAvatarUrl;
	}

	public Bitmap getRoleAvatar() {
		return roleAvatar;
	}

	/**
	 * Writes the shared instance's field, not this object's.
	 */
	public void setRoleAvatar(Bitmap roleAvatar) {
		if (user != null) user.roleAvatar = roleAvatar;
	}

	public boolean isAnonymous() {
		return isAnonymous;
	}
}
