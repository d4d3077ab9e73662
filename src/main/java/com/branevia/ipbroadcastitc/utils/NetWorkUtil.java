package com.branevia.ipbroadcastitc.utils;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.branevia.ipbroadcastitc.widget.custom.NetworkConnectChangedReceiver;

import java.util.HashMap;
import java.util.Map;

public class NetWorkUtil {

    /**
     * One receiver per registering context, so each context unregisters only its own.
     */
    private static final Map<Context, NetworkConnectChangedReceiver> receivers = new HashMap<>();

    /**
     * The device's IPv4 address as text, from the Wi-Fi connection; "" when there is none.
     */
    public static String getLocalIpAddress(Context context) {
        WifiInfo wifiInfo = getWifiInfo(context);
        int ip = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
        if (ip == 0) {
            return "";
        }
        // The int holds the first octet in its lowest byte.
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    public static String getLocalMacAddress(Context context) {
        WifiInfo wifiInfo = getWifiInfo(context);
        if (wifiInfo == null || wifiInfo.getMacAddress() == null) {
            return "";
        }
        return wifiInfo.getMacAddress();
    }

    /**
     * The 4 raw bytes of a dotted IPv4 address: "192.168.1.20" gives {c0, a8, 01, 14}. Text that
     * is not an address gives 4 zero bytes.
     */
    public static byte[] getLocalIpByte(String ip) {
        byte[] bytes = new byte[4];
        if (!ipCheck(ip)) {
            return bytes;
        }
        String[] parts = ip.split("\\.");
        for (int i = 0; i < 4; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i]);
        }
        return bytes;
    }

    /**
     * True for a dotted IPv4 address with four parts of 0..255.
     */
    public static boolean ipCheck(String ip) {
        if (StringUtil.isEmpty(ip)) {
            return false;
        }
        return ip.matches("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    }

    /**
     * True while a network is connected.
     */
    public static boolean isConnectedByState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Registers a NetworkConnectChangedReceiver for connectivity changes on this context; a
     * second call for the same context does nothing.
     */
    public static synchronized void registerReceiverNetwork(Context context) {
        if (receivers.containsKey(context)) {
            return;
        }
        NetworkConnectChangedReceiver receiver = new NetworkConnectChangedReceiver();
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        receivers.put(context, receiver);
    }

    /**
     * Unregisters the receiver this context registered, if any.
     */
    public static synchronized void unregisterReceiverNetwork(Context context) {
        NetworkConnectChangedReceiver receiver = receivers.remove(context);
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    private static WifiInfo getWifiInfo(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager == null ? null : wifiManager.getConnectionInfo();
    }
}
