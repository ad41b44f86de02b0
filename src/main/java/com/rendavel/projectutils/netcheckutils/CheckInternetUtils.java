/*
 * Classifies the active network as none, Wi-Fi, 2G or faster mobile using ConnectivityManager,
 * through one instance bound to the application context.
 */
package com.rendavel.projectutils.netcheckutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络状态检测
 */
public class CheckInternetUtils {
    private static CheckInternetUtils checkInternetUtils;
    private Context mContext;

    private CheckInternetUtils(Context context) {
        this.mContext = context;
    }

    public static CheckInternetUtils getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (checkInternetUtils == null || checkInternetUtils.mContext != appContext) {
            checkInternetUtils = new CheckInternetUtils(appContext);
        }
        return checkInternetUtils;
    }

    /**
     * 判断当前连接的网络:wifi、2G、3G(及以上)或者无网络
     */
    public NetAuthorityEnum JudgeCurrentNetState() {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo() is null with no default network; a network that exists but is not
        // connected also counts as none.
        if (info == null || !info.isConnected()) {
            return NetAuthorityEnum.NoneConnect;
        }
        // Wi-Fi is decided by type before subtype, since subtypes describe mobile radio
        // technologies.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetAuthorityEnum.WifiConnect;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetAuthorityEnum.Net2GComnect;
            // Every other subtype falls here, including NETWORK_TYPE_UNKNOWN: UMTS or LTE gives
            // Net3GComnect, and so does any non-Wi-Fi network without one of the listed subtypes.
            default:
                return NetAuthorityEnum.Net3GComnect;
        }
    }
}
