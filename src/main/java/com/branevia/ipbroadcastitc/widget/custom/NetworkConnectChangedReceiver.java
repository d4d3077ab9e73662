/*
 * Follows connectivity broadcasts and stores under "isHasNetwork" in AppDataCache whether a
 * connected, available network is present. A connection counts only if it is Wi-Fi or mobile. The
 * first broadcast that reaches either branch only records the state. Later ones post a
 * NetWorkStateChangeEvent. On reconnect they also resend the UDP heartbeats, and on loss they
 * close both UDP senders and the request socket.
 */
package com.branevia.ipbroadcastitc.widget.custom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.branevia.ipbroadcastitc.application.IpBroadcastApplication;
import com.branevia.ipbroadcastitc.cache.AppDataCache;
import com.branevia.ipbroadcastitc.event.NetWorkStateChangeEvent;
import com.branevia.ipbroadcastitc.utils.ConfigUtil;
import com.branevia.ipbroadcastitc.utils.NetWorkUtil;
import com.branevia.ipbroadcastitc.utils.ReqAsyncReqUtil;
import com.branevia.ipbroadcastitc.utils.StringUtil;
import com.branevia.ipbroadcastitc.utils.UdpHeartUtil;
import com.branevia.ipbroadcastitc.utils.UdpMessageUtil;
import com.branevia.ipbroadcastitc.utils.UdpPCMMessageUtil;

import org.greenrobot.eventbus.EventBus;

public class NetworkConnectChangedReceiver extends BroadcastReceiver {


    /**
     * Cleared by the first broadcast that reaches either branch below; a connected network that is
     * neither Wi-Fi nor mobile leaves it set and changes nothing.
     */
    private boolean isFirstEnter = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        //如果相等的话就说明网络状态发生了变化
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // A broadcast without network info is ignored, leaving both the cached flag and
            // isFirstEnter unchanged.
            NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (networkInfo != null) {
                // Any other state, such as connecting or disconnected, or a network reported
                // unavailable, takes the loss branch below.
                if (NetworkInfo.State.CONNECTED == networkInfo.getState() && networkInfo.isAvailable()) {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        AppDataCache.getInstance().putBoolean("isHasNetwork", true);
                        //如果不是第一次进入的则为断开重连时触发
                        if (!isFirstEnter) {
                            EventBus.getDefault().post(new NetWorkStateChangeEvent(true));
                            Log.i("TAG", "网络连上重新发送心跳");
                            //重发心跳
                            String server_ip = AppDataCache.getInstance().getString("server_ip");
                            String local_ip = AppDataCache.getInstance().getString("local_ip");
                            // With no cached local address, the address is read from the device,
                            // so the data heartbeat still carries a local IP.
                            if (StringUtil.isEmpty(local_ip)) {
                                local_ip = NetWorkUtil.getLocalIpAddress(IpBroadcastApplication.getContext().getApplicationContext());
                            }
                            // The server heartbeat needs a cached server address; the data
                            // heartbeat below is sent without this check.
                            if (!StringUtil.isEmpty(server_ip)) {
                                UdpMessageUtil.getInstance().send(server_ip, ConfigUtil.SERVICE_HEARTBEAT_PORT_UDP, UdpHeartUtil.getInstance().sendServerContent(server_ip), ConfigUtil.LOCAL_HEARTBEAT_PORT_UDP);
                            }
                            UdpPCMMessageUtil.getInstance().send(server_ip, ConfigUtil.SERVICE_PCM_PORT_UDP, UdpHeartUtil.getInstance().sendServerInfo(NetWorkUtil.getLocalIpByte(local_ip)), 5120, false);//数据心跳
                        }
                        isFirstEnter = false;
                    }
                } else {
                    AppDataCache.getInstance().putBoolean("isHasNetwork", false);
                    //如果不是第一次进入的则为断开时触发
                    if (!isFirstEnter) {
                        EventBus.getDefault().post(new NetWorkStateChangeEvent(false));
                        Log.i("TAG", "网络断开关闭心跳");
                        UdpMessageUtil.getInstance().close();
                        UdpPCMMessageUtil.getInstance().close();
                        ReqAsyncReqUtil.getInstance().closeSocket();
                    }
                    isFirstEnter = false;
                }
            }

        }


    }

    /**
     * 获取连接类型
     */
    private String getConnectionType(int type) {
        // Maps TYPE_MOBILE and TYPE_WIFI to display labels; any other type gives an empty string.
        String connType = "";
        if (type == ConnectivityManager.TYPE_MOBILE) {
            connType = "3G网络数据";
        } else if (type == ConnectivityManager.TYPE_WIFI) {
            connType = "WIFI网络";
        }
        return connType;
    }


}
