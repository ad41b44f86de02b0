/*
 * Keeps the signed-in user's profile, push id, login flag and platform tokens in shared
 * preferences, and runs the network calls that change them. One instance is built lazily from the
 * application context. Reads and writes go through SharePreferenceUtils under two groups:
 * REGISTER_ID for the push id and USER_INFO for the rest. Social login runs in a fixed order:
 * login authorizes through the Umeng SDK, saves the token and sets the login flag, then
 * bindUserAcount posts the token and stores the returned user, ids and session. loginUser and
 * logOut broadcast "login_status_change" through Notify on success.
 */
package com.evtavan.toutiao.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evtavan.toutiao.Constance;
import com.evtavan.toutiao.base.BaseActivity;
import com.evtavan.toutiao.observer.Notify;
import com.evtavan.toutiao.request.CommonRequest;
import com.evtavan.toutiao.user.entity.RegDeviceAndReConnection;
import com.evtavan.toutiao.user.entity.User;
import com.rendavel.projectutils.base.Base;
import com.rendavel.projectutils.fileutils.SharePreferenceUtils;
import com.rendavel.projectutils.toastutils.ToastUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息的获取
 * 
 */
public class UserUtils {
	/**
	 * Application context taken in getInstance, so the static instance does not keep the caller's
	 * activity alive.
	 */
	private Context mContext;
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static UserUtils userUtils;
	/**
	 * Preference group holding only the push registration id, so clearUserInfo leaves it in place.
	 */
	private static final String REGISTER_ID = "REGISTER_ID";
	/**
	 * Preference group for profile fields, user id, platform tokens and the login flag;
	 * clearUserInfo wipes all of them at once.
	 */
	private static final String USER_INFO = "USER_INFO";
	/**
	 * Values returned by getPlatformName and sent as the platform name when binding.
	 */
	private static final String WEIBO = "weibo";
	private static final String QQ = "qq";
	/**
	 * Key suffixes joined to a platform prefix, e.g. "weibo" + TOKEN gives the key "weibotoken"
	 * and "qq" + OPEN_ID gives "qqopenID".
	 */
	private static final String TOKEN = "token";
	private static final String OPEN_ID = "openID";
	private static final String LOGIN_STATUS = "loginStatus";

	

	private UserUtils(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Later calls return the first instance and ignore the context they pass.
	 */
	public static UserUtils getInstance(Context mContext) {
		if (userUtils == null) {
			userUtils = new UserUtils(mContext.getApplicationContext());
		}
		return userUtils;
	}
	/**
	 * 获取regid 推送相关
	 * @return
	 */
	public String getRegId() {
		// Reads key "regId" in the REGISTER_ID group, the key saveRegId writes.
		return SharePreferenceUtils.getInstance(mContext).getString(
				REGISTER_ID, "regId");
	}

	/**
	 * 保存regid 推送相关
	 * 
	 */
	public void saveRegId(String regId) {
		SharePreferenceUtils.getInstance(mContext).saveString(REGISTER_ID,
				"regId", regId);
	}

	/**
	 * 获取user_id
	 * 
	 * @return
	 * 
	 */
	public String getUserId() {
		return SharePreferenceUtils.getInstance(mContext).getString(
				USER_INFO, "userId");
	}

	/**
	 * 保存user_id
	 * 
	 * @param user_id
	 */
	public void saveUserId(int user_id) {
		// Stored as text, e.g. 42 is saved as "42", which getUserId returns as is.
		SharePreferenceUtils.getInstance(mContext).saveString(USER_INFO,
				"userId", String.valueOf(user_id));
	}

	/**
	 * 保存user信息到本地
	 * @param user
	 */
	public void saveUserInfo(User user) {
		// A null user writes nothing. Each field setter below skips empty values, so a field the
		// server leaves empty keeps whatever was stored before instead of being blanked.
		if (user != null) {
			saveGender(user.getGender());
			saveCity(user.getCity());
			saveOpen_id(user.getOpen_id());
			saveLast_login(user.getLast_login());
			saveCustom_count(user.getCustom_count());
			saveDescription(user.getDescription());
			savePhoto(user.getPhoto());
			savePlatform(user.getPlatform());
			saveAccess_token(user.getAccess_token());
			saveAlert_count(user.getAlert_count());
			saveProvince(user.getProvince());
			saveName(user.getName());
			saveLocation(user.getLocation());
			saveId(user.getId());
			saveAdd_time(user.getAdd_time());
		}
	}

	public void saveGender(String gender) {
		// Only non-empty values are written; null or "" leaves the old stored value. The same rule
		// holds for every field setter down to saveAdd_time.
		if (!TextUtils.isEmpty(gender)) {
			SharePreferenceUtils.getInstance(mContext).saveString(USER_INFO,
					"gender", gender);
		}
	}

	public void saveCity(String city) {
		if (!TextUtils.isEmpty(city)) {
			SharePreferenceUtils.getInstance(mContext).saveString(USER_INFO,
					"city", city);
		}
	}

	public void saveOpen_id(String open_id) {
		if (!TextUtils.isEmpty(open_id)) {
			SharePreferenceUtils.getInstance(mContext).saveString(USER_INFO,
					"open_id", open_id);
		}
	}

	public void saveLast_login(String last_login) {
		if (!TextUtils.isEmpty(last_login)) {
			SharePreferenceUtils.getInstance(mContext).saveString(USER_INFO,
					"last_login", last_login);
		}
	}

	public void saveCustom_count(String custom_count) {
		if (!TextUtils.isEmpty(custom_count)) {
			SharePreferenceUtils.getInstance(mContext).saveString(USER_INFO,
					"custom_count", custom_count);
		}
	}

	public void saveDescription(String description) {
		if (!TextUtils.isEmpty(description)) {
			SharePreferenceUtils.getInstance(mContext).saveString(USER_INFO,
					"description", description);
		}
	}

	public void savePhoto(String photo) {
		if (!TextUtils.isEmpty(photo)) {
			SharePreferenceUtils.getInstance(mContext).saveString(USER_INFO,
					"photo", photo);
		}
	}

	public void savePlatform(String platform) {
		if (!TextUtils.isEmpty(platform)) {
			SharePreferenceUtils.getInstance(mContext).saveString(USER_INFO,
					"platform", platform);
		}
	}

	public void saveAccess_token(String access_token) {
		if (!TextUtils.isEmpty(access_token)) {
			SharePreferenceUtils.getInstance(mContext).saveString(USER_INFO,
					"access_token", access_token);
		}
	}

	public void saveAlert_count(String alert_count) {
		if (!TextUtils.isEmpty(alert_count)) {
			SharePreferenceUtils.getInstance(mContext).saveString(USER_INFO,
					"alert_count", alert_count);
		}
	}

	public void saveProvince(String province) {
		if (!TextUtils.isEmpty(province)) {
			SharePreferenceUtils.getInstance(mContext).saveString(USER_INFO,
					"province", province);
		}
	}

	public void saveName(String name) {
		if (!TextUtils.isEmpty(name)) {
			SharePreferenceUtils.getInstance(mContext).saveString(USER_INFO,
					"name", name);
		}
	}

	public void saveLocation(String location) {
		if (!TextUtils.isEmpty(location)) {
			SharePreferenceUtils.getInstance(mContext).saveString(USER_INFO,
					"location", location);
		}
	}

	public void saveId(String id) {
		if (!TextUtils.isEmpty(id)) {
			SharePreferenceUtils.getInstance(mContext).saveString(USER_INFO,
					"id", id);
		}
	}

	public void saveAdd_time(String add_time) {
		if (!TextUtils.isEmpty(add_time)) {
			SharePreferenceUtils.getInstance(mContext).saveString(USER_INFO,
					"add_time", add_time);
		}
	}

	/**
	 * Each getter reads the key its matching setter writes in USER_INFO.
	 */
	public String getGender() {
		return SharePreferenceUtils.getInstance(mContext).getString(USER_INFO,
				"gender");
	}

	public String getCity() {
		return SharePreferenceUtils.getInstance(mContext).getString(USER_INFO,
				"city");
	}

	public String getOpen_id() {
		return SharePreferenceUtils.getInstance(mContext).getString(USER_INFO,
				"open_id");
	}

	public String getLast_login() {
		return SharePreferenceUtils.getInstance(mContext).getString(USER_INFO,
				"last_login");
	}

	public String getCustom_count() {
		return SharePreferenceUtils.getInstance(mContext).getString(USER_INFO,
				"custom_count");
	}

	public String getDescription() {
		return SharePreferenceUtils.getInstance(mContext).getString(USER_INFO,
				"description");
	}

	public String getPhoto() {
		return SharePreferenceUtils.getInstance(mContext).getString(USER_INFO,
				"photo");
	}

	public String getPlatform() {
		return SharePreferenceUtils.getInstance(mContext).getString(USER_INFO,
				"platform");
	}

	public String getAccess_token() {
		return SharePreferenceUtils.getInstance(mContext).getString(USER_INFO,
				"access_token");
	}

	public String getAlert_count() {
		return SharePreferenceUtils.getInstance(mContext).getString(USER_INFO,
				"alert_count");
	}

	public String getProvince() {
		return SharePreferenceUtils.getInstance(mContext).getString(USER_INFO,
				"province");
	}

	public String getName() {
		return SharePreferenceUtils.getInstance(mContext).getString(USER_INFO,
				"name");
	}

	public String getLocation() {
		return SharePreferenceUtils.getInstance(mContext).getString(USER_INFO,
				"location");
	}

	public String getId() {
		return SharePreferenceUtils.getInstance(mContext).getString(USER_INFO,
				"id");
	}

	public String getAdd_time() {
		return SharePreferenceUtils.getInstance(mContext).getString(USER_INFO,
				"add_time");
	}

	/**
	 * Removes the whole USER_INFO group: profile, user id, both platforms' tokens and the login
	 * flag. The push id in REGISTER_ID survives.
	 */
	public void clearUserInfo() {
		SharePreferenceUtils.getInstance(mContext).clear(USER_INFO);
	}

	/**
	 * 获取登陆状态
	 * @return
	 */
	public boolean getLoginStatus() {

		// The flag sits in USER_INFO beside the profile, so clearUserInfo removes it too.
		return SharePreferenceUtils.getInstance(mContext).getBoolean(
				USER_INFO, LOGIN_STATUS);
	}

	/**
	 * 更改登陆状态 已经登陆
	 */
	public void saveLoginStatus() {

		SharePreferenceUtils.getInstance(mContext).saveBoolean(
				USER_INFO, LOGIN_STATUS, true);
	}
	/**
	 * 更改登陆状态 未登陆
	 */
	public void resetLoginStatus() {
		SharePreferenceUtils.getInstance(mContext).saveBoolean(
				USER_INFO, LOGIN_STATUS, false);
	}
	/**
	 * 保存weibotoken和openID
	 * @param token
	 * @param openID
	 */
	public void saveWeiboToken(String token, String openID) {
		// For Weibo the uid from authorization is stored as the open ID; see the SINA branch of
		// login.
		SharePreferenceUtils.getInstance(mContext).saveString(USER_INFO, "weibo"+TOKEN, token);
		SharePreferenceUtils.getInstance(mContext).saveString(USER_INFO, "weibo"+OPEN_ID, openID);
	}

	public String getWeiBoToken() {
		return SharePreferenceUtils.getInstance(mContext).getString(USER_INFO, "weibo"+TOKEN);
	}

	public String getWeiBoOpenID() {
		return SharePreferenceUtils.getInstance(mContext).getString(USER_INFO, "weibo"+OPEN_ID);
	}

	/**
	 * 保存QQtoken和openID
	 * @param token
	 * @param openID
	 */
	public void saveQQToken(String token, String openID) {

		// For QQ the open ID is the "openid" field of the authorization result.
		SharePreferenceUtils.getInstance(mContext).saveString(USER_INFO, "qq"+TOKEN, token);
		SharePreferenceUtils.getInstance(mContext).saveString(USER_INFO, "qq"+OPEN_ID, openID);
	}

	public String getQQToken() {
		return SharePreferenceUtils.getInstance(mContext).getString(USER_INFO, "qq"+TOKEN);
	}

	public String getQQOpenID() {
		return SharePreferenceUtils.getInstance(mContext).getString(USER_INFO, "qq"+OPEN_ID);
	}

	/**
	 * 根据platform 获取平台名称
	 * @param platform
	 * @return
	 */
	public String getPlatformName(SHARE_MEDIA platform) {
		// QQ maps to "qq", SINA to "weibo", and any other platform to an empty string.
		if (SHARE_MEDIA.QQ == platform) {
			return QQ;
		} else if (SHARE_MEDIA.SINA == platform) {
			return WEIBO;
		} else {
			return "";
		}
	}
	/**
	 * 登陆
	 * @param activity
	 * @param platform
	 */
	public void login(final BaseActivity activity, final SHARE_MEDIA platform) {
		/**
		 * 新浪微博 SSO 授权
		 */
		UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
		// Sina and QQ single-sign-on handlers are registered on the "com.umeng.login" service, the
		// same descriptor doOauthVerify uses below.
		SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
		mController.getConfig().setSsoHandler(sinaSsoHandler);
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity, appId,
				appKey);
		qqSsoHandler.addToSocialSDK();

		// The service is fetched again by the same descriptor; the result comes back through the
		// four listener callbacks, each of which shows a toast.
		UMServiceFactory.getUMSocialService("com.umeng.login").doOauthVerify(
				activity, platform, new SocializeListeners.UMAuthListener() {

					@Override
					public void onStart(SHARE_MEDIA platform) {
						Toast.makeText(activity, "开始授权登录", Toast.LENGTH_SHORT)
								.show();

					}

					@Override
					public void onError(SocializeException e,
							SHARE_MEDIA platform) {
						Toast.makeText(activity, "授权登录失败", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {
						String uid = value.getString("uid");
						String openId = value.getString("openid");
						String access_token = value.getString("access_token");
						// Success needs an access token plus either a uid or an openid; e.g. a
						// bundle with access_token and uid but no openid passes, one with uid
						// alone fails.
						if ((!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(access_token))
								|| (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(access_token))) {
							Toast.makeText(activity, "授权登录完成",
									Toast.LENGTH_SHORT).show();
							// For a platform other than QQ or SINA no token is saved here, and
							// bindUserAcount then reads the QQ values.
							if (platform == SHARE_MEDIA.QQ) {
								saveQQToken(access_token, openId);
							} else if (platform == SHARE_MEDIA.SINA) {
								saveWeiboToken(access_token, uid);
							}
							// The login flag is set before the bind request runs; a failed bind
							// resets it.
							saveLoginStatus();
							// Must follow the token save above, because bindUserAcount reads the
							// token and open ID back from preferences.
							bindUserAcount(activity, platform);
						} else {
							Toast.makeText(activity, "授权登录失败...",
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
						Toast.makeText(activity, "授权登录已取消",
								Toast.LENGTH_SHORT).show();
					}
				});

	}
	
	/**
	 * 邮箱，手机登陆
	 * @param activity
	 * @param user
	 * @param pwd
	 */
	public void loginUser(final BaseActivity activity, String user,
			String pwd) {

		
		// The URL and body come from UserAPI.loginUser, and the response is parsed into
		// RegDeviceAndReConnection before the listener runs; the request goes through the
		// activity's volleyAdd.
		activity.volleyAdd(new CommonRequest<>(
				Request.Method.POST,
				RegDeviceAndReConnection.class,
 Constance.URLConstance.UserAPI.loginUser(activity, user,
						pwd),new Response.Listener<RegDeviceAndReConnection>() {

						@Override
						public void onResponse(RegDeviceAndReConnection regDeviceAndReConnection) {

							// A null parsed response is ignored: no flag, no data, no toast.
							// Unlike the social path, the login flag is set only after the server
							// answers.
							if(regDeviceAndReConnection!=null){
								saveLoginStatus();
								 User user = regDeviceAndReConnection
										 .getUser();
								 if (user != null) {
								 saveUserInfo(user);
								 }
								 // User id, push id and session id are written as the response
								 // carries them; only the profile fields skip empty values.
								 saveUserId(regDeviceAndReConnection
											.getUserId());
								 saveRegId(regDeviceAndReConnection
										.getRegId());
								//保存会话session
								 SessionUtils
										.getInstance(
												activity.getApplicationContext())
										.saveSessionId(
												regDeviceAndReConnection
														.getSessionId());
							
								// Sent after every value is stored, so observers read the new
								// state.
								Notify.getInstance().notifyObserver(
										"login_status_change");
							}
							
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError volleyError) {
							// A network or parse failure leaves stored data and the login flag as
							// they were.
							ToastUtils.showToast(activity, "登陆失败");
						}
					}));
	}
	
	/**
	 * 注册
	 * @param activity
	 * @param plat
	 */
	public void bindUserAcount(final BaseActivity activity, final SHARE_MEDIA plat) {
		// Empty only until one branch below fills them from preferences.
		String accessToken = "";
		String platformID = "";
		String platFormName = "";
		// Any platform other than SINA, not only QQ, takes the QQ branch.
		if (plat == SHARE_MEDIA.SINA) {
			// getInstance returns this same object, so these read the token and open ID that login
			// just saved.
			accessToken = getInstance(mContext).getWeiBoToken();
			platformID = getInstance(mContext).getWeiBoOpenID();
			platFormName = getInstance(mContext).getPlatformName(
					SHARE_MEDIA.SINA);

		} else {
			accessToken = getInstance(mContext).getQQToken();
			platformID = getInstance(mContext).getQQOpenID();
			platFormName = getInstance(mContext)
					.getPlatformName(SHARE_MEDIA.QQ);
		}
	
		activity.volleyAdd(new CommonRequest<>(Request.Method.POST,
						RegDeviceAndReConnection.class,
 Constance.URLConstance.UserAPI.BIND(
								mContext, accessToken, platFormName,
								platformID),
						new Response.Listener<RegDeviceAndReConnection>() {

							@Override
							public void onResponse(
									RegDeviceAndReConnection regDeviceAndReConnection) {
								// Same storage sequence as loginUser, except that the login flag
								// is not set here; login set it before this request.
								User user = regDeviceAndReConnection.getUser();
								saveUserInfo(user);
								saveRegId(regDeviceAndReConnection.getRegId());
								saveUserId(regDeviceAndReConnection.getUserId());
								// 把保存更新session
								SessionUtils
										.getInstance(mContext)
										.saveSessionId(
												regDeviceAndReConnection
														.getSessionId());
								// Observers are told only after user, ids and session are stored.
								Notify.getInstance().notifyObserver(
										"login_status_change");
							}
						}, new Response.ErrorListener() {

							// A failed bind resets the login flag and says so.
							@Override
							public void onErrorResponse(
									VolleyError error) {
								resetLoginStatus();
								ToastUtils.showToast(activity, "登陆失败");
							}
						}));
	}
	
	/**
	 * 登出账户
	 */
	public void logOut(final Base base, final Context context) {

		// The URL here and the POST body in getParams both come from UserAPI.LOGOUT(context),
		// which is built once for each.
		base.volleyAdd(new StringRequest(Request.Method.POST,
				Constance.URLConstance.UserAPI.LOGOUT(context).getUrl(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(s);

							// Local data is cleared only when status is "succ". Any other status,
							// a missing "status" key or malformed JSON keeps the user logged in
							// locally and says so. The JSON failures are caught as JSONException.
							if ((jsonObject.getString("status")).equals("succ")) {
								// Clearing USER_INFO also drops the login flag and tokens before
								// observers are told.
								clearUserInfo();
								Notify.getInstance().notifyObserver(
										"login_status_change");
							} else {
								ToastUtils.showToast(context, "退出失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtils.showToast(context, "退出失败");
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// A network failure keeps all local data, so the user stays logged in on
						// the device.
						ToastUtils.showToast(context, "退出失败");
					}

				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				// Volley calls this while building the POST body, so these params are sent
				// form-encoded.
				return Constance.URLConstance.UserAPI.LOGOUT(context).getParams();

			}

		});
	}
	



}
