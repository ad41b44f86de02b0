/*
 * Tracks connectivity with a broadcast receiver. The static regBroadcast and unRegBroadcast add
 * and remove a receiver for the connectivity and wifi state actions, and regBroadcast attaches the
 * listener first. Each broadcast reduces the wifi and mobile states to one of three status codes.
 * The listener is called only when that code differs from the last one recorded by any instance.
 */
package com.evtavan.toutiao.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.rendavel.projectutils.netcheckutils.CheckInternetUtils;
import com.rendavel.projectutils.netcheckutils.NetAuthorityEnum;

/***************************************************
 * description:网络监听广播接收者
 **************************************************/
public class NetworkBroadcast extends BroadcastReceiver {


    /** 没有网络 */
    public static final int STATUS_NONE_NET = 0;

    /** gprs */
    public static final int STATUS_GPRS = 1;

    /** wifi */
    public static final int STATUS_WIFI = 2;

    /**
     * 网络状态值
     */
    private static int mStatus = -1;

    /**网络变化监听*/
    private OnNetWorkChangeListener onNetWorkChangeListener;

    /**
     * 注册广播
     */
    public static void regBroadcast(Context mContext,NetworkBroadcast networkBroadcast,OnNetWorkChangeListener onNetWorkChangeListener) {
        // Only the receiver is checked here; the listener must be non-null, because onReceive
        // calls it on every status change.
        if (networkBroadcast==null)
            throw new NullPointerException("networkBroadcast 不能为空");
        networkBroadcast.setOnNetWorkChangeListener(onNetWorkChangeListener);
        // Three actions feed the same handler, so one network change can deliver several
        // broadcasts; the status comparison in onReceive turns repeats into a single callback.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mContext.registerReceiver(networkBroadcast, filter);
    }


	/***************************************************
	 * description:反注册广播
	 **************************************************/
	public static void unRegBroadcast(Context mContext,NetworkBroadcast networkBroadcast) {
        if (networkBroadcast==null)
            throw new NullPointerException("networkBroadcast 不能为空");
        // Must pair with regBroadcast on the same context and receiver; Android throws
        // IllegalArgumentException when unregistering a receiver that is not registered.
        mContext.unregisterReceiver(networkBroadcast);
	}


    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // 设备不支持某种网络时getNetworkInfo返回null
        NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo gprsInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // A network type the device lacks is treated like a disconnected one, so with neither
        // present the result is STATUS_NONE_NET.
        NetworkInfo.State state_wifi = wifiInfo != null ? wifiInfo.getState() : null;
        NetworkInfo.State state_gprs = gprsInfo != null ? gprsInfo.getState() : null;

        // Wifi takes precedence: with both wifi and mobile connected, the status is STATUS_WIFI.
        int tempStatus = STATUS_NONE_NET;
        // wifi
        if (state_wifi != null && NetworkInfo.State.CONNECTED == state_wifi) {
            tempStatus = STATUS_WIFI;
            // gprs
        } else if (state_gprs != null && NetworkInfo.State.CONNECTED == state_gprs) {
            tempStatus = STATUS_GPRS;
            // 无网络
        } else {
            tempStatus = STATUS_NONE_NET;
        }

        // mStatus is static and starts at -1, so the first broadcast always fires a callback, and
        // the state is shared by every receiver instance. hasNet receives the previous status:
        // wifi to mobile calls hasNet(STATUS_WIFI), and the very first connect calls hasNet(-1).
        if (mStatus != tempStatus) {
            if (tempStatus == STATUS_NONE_NET) {
                // noneNet takes no argument, so the listener is not told which network was lost.
                onNetWorkChangeListener.noneNet();
            } else if (tempStatus == STATUS_WIFI) {
                // For example, after a disconnect the status is 0, so reconnecting to wifi calls
                // hasNet(STATUS_NONE_NET); the listener can use this to tell a reconnect from a
                // switch.
                onNetWorkChangeListener.hasNet(mStatus);
            } else if (tempStatus == STATUS_GPRS) {
                onNetWorkChangeListener.hasNet(mStatus);
            } else {
                NetAuthorityEnum net = CheckInternetUtils.getInstance(context).JudgeCurrentNetState();
                if (net == NetAuthorityEnum.WifiConnect) {
                    onNetWorkChangeListener.hasNet(STATUS_WIFI);
                } else if (net == NetAuthorityEnum.Net2GComnect || net == NetAuthorityEnum.Net3GComnect) {
                    onNetWorkChangeListener.hasNet(STATUS_GPRS);
                } else {
                    onNetWorkChangeListener.noneNet();
                }
            }
        }
        // Stored even when no callback fired, so further broadcasts with the same status stay
        // silent.
        mStatus = tempStatus;
    }

    /***************************************************
     * description:网络变化监听
     **************************************************/
    public interface OnNetWorkChangeListener{
        /***************************************************
         * description:连接网络
         *@param lastStatus 网络状态回调值
         **************************************************/
        void hasNet(int lastStatus);
        /***************************************************
         * description:断开网络
         **************************************************/
        void noneNet();
    }

    /**
     * Replaces any earlier listener on this instance; mStatus is not reset, so a new listener is
     * called only on the next change.
     */
    public void setOnNetWorkChangeListener(OnNetWorkChangeListener onNetWorkChangeListener) {
        this.onNetWorkChangeListener = onNetWorkChangeListener;
    }
}
