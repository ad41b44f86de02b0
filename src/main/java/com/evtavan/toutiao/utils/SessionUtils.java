/*
 * Keeps the app's session state. A process-wide instance bound to the application context stores
 * the session id and a device-registered flag in one shared-preference group. deviceReg and
 * reGetSessionID each post to a server endpoint, take the info part of the response and parse it
 * into a RegDeviceAndReConnection. On success they store the flag, session id and user identifiers
 * through this class and UserUtils. Both report failure by returning false instead of throwing.
 */
package com.evtavan.toutiao.utils;

import android.content.Context;

import com.evtavan.toutiao.Constance;
import com.evtavan.toutiao.user.entity.RegDeviceAndReConnection;
import com.rendavel.projectutils.fileutils.SharePreferenceUtils;
import com.rendavel.projectutils.httputils.HttpClient;
import com.rendavel.projectutils.jsonutils.GsonUtils;

public class SessionUtils {
    private Context mContext;
    private static SessionUtils sessionUtils;
    private static final String SESSION_ID = "SESSION_ID";
    private static final String DEVICE_REG_STATUS = "DEVICE_REG_STATUS";

    private SessionUtils(Context context) {
        this.mContext = context;
    }

    public static SessionUtils getInstance(Context context) {
        if (sessionUtils == null) {
            // The application context is kept so the shared instance never holds an activity; the
            // context passed to later calls is ignored.
            sessionUtils = new SessionUtils(context.getApplicationContext());
        }
        return sessionUtils;
    }

    /**
     * 保存SessionId到本地
     *
     * @param sessionId
     */
    public void saveSessionId(String sessionId) {
        // The session id and the registration flag share the SESSION_ID group, and the id also
        // uses SESSION_ID as its key.
        SharePreferenceUtils.getInstance(mContext).saveString(SESSION_ID, SESSION_ID, sessionId);
    }

    /**
     * 获取本地的SessionId
     *
     * @return
     */
    public String getLocalSessionId() {
        return SharePreferenceUtils.getInstance(mContext).getString(SESSION_ID, SESSION_ID);
    }

    /**
     * 检查本地的数据是否注册成功
     *
     * @return
     */
    public boolean checkDeviceRegSuccess() {
        return SharePreferenceUtils.getInstance(mContext).getBoolean(SESSION_ID, DEVICE_REG_STATUS);
    }

    /**
     * 保存本地的数据是否注册成功
     *
     * @param status
     */
    public void saveCheckDeviceRegStatus(boolean status) {
        SharePreferenceUtils.getInstance(mContext).saveBoolean(SESSION_ID, DEVICE_REG_STATUS, status);
    }

    /**
     * 设备注册
     *
     * @return
     */
    public boolean deviceReg() {
        boolean deviceRegSuccess = true;
        try {
            Constance.UrlParams urlParams = Constance.URLConstance.UserAPI.REGISTER_DEVICE(mContext);
            // The response string is used as soon as the call returns, so this method blocks the
            // calling thread for the whole request.
            String sessionIdData = HttpClient.postStringInUIThread(urlParams.getUrl(), urlParams.getParams());
            String infoStr = JsonUtils.getStrInfo(sessionIdData);
            RegDeviceAndReConnection regDeviceAndReConnection = GsonUtils.getInstance().jsonToObject(infoStr, RegDeviceAndReConnection.class);
            // A null parse result counts as failure and leaves every stored value untouched.
            if (regDeviceAndReConnection != null) {
                //保存注册成功到本地
                SessionUtils.getInstance(mContext).saveCheckDeviceRegStatus(true);
                //保存sessionId到本地
                SessionUtils.getInstance(mContext).saveSessionId(regDeviceAndReConnection.getSessionId());
                //保存regId
                UserUtils.getInstance(mContext).saveRegId(regDeviceAndReConnection.getRegId());
                UserUtils.getInstance(mContext).saveUserId(regDeviceAndReConnection.getUserId());
            }else {
                deviceRegSuccess = false;
            }
        } catch (Exception e) {
            // Any exception from the request, the info extraction, the parsing or the saves lands
            // here and yields false.
            e.printStackTrace();
            deviceRegSuccess = false;
        }
        // True only when the response parsed into a non-null object and every save ran without
        // throwing.
        return deviceRegSuccess;
    }


    /**
     * Same flow as deviceReg but against the reconnect endpoint, and it also stores the returned
     * user object.
     */
    public boolean reGetSessionID() {
        boolean reGetSessionIDSuccess = true;
        try {
            Constance.UrlParams urlParams = Constance.URLConstance.UserAPI.RE_CONNECT(mContext);
            String sessionIdData = HttpClient.postStringInUIThread(urlParams.getUrl(), urlParams.getParams());
            String infoStr = JsonUtils.getStrInfo(sessionIdData);
            RegDeviceAndReConnection regDeviceAndReConnection = GsonUtils.getInstance().jsonToObject(infoStr, RegDeviceAndReConnection.class);
            if (regDeviceAndReConnection != null) {
                //保存注册成功到本地
                SessionUtils.getInstance(mContext).saveCheckDeviceRegStatus(true);
                //保存sessionId到本地
                SessionUtils.getInstance(mContext).saveSessionId(regDeviceAndReConnection.getSessionId());
                //保存regId
                UserUtils.getInstance(mContext).saveRegId(regDeviceAndReConnection.getRegId());
                UserUtils.getInstance(mContext).saveUserId(regDeviceAndReConnection.getUserId());
                // Only this path saves user info; deviceReg leaves it unchanged.
                UserUtils.getInstance(mContext).saveUserInfo(regDeviceAndReConnection.getUser());
            }else {
                reGetSessionIDSuccess = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            reGetSessionIDSuccess = false;
        }
        return reGetSessionIDSuccess;
    }
}
