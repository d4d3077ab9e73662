package com.branevia.ipbroadcastitc.utils;

import com.branevia.ipbroadcastitc.cache.AppDataCache;
import com.branevia.ipbroadcastitc.utils.audio.StreamHeader;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * Builds the two heartbeat payloads the phone repeats to the server: the control heartbeat
 * (UDP 51201) and the data heartbeat (UDP 51200).
 */
public class UdpHeartUtil {

    private static final int SEND_PCM_SIZE = 128;
    private static UdpHeartUtil instance;

    private UdpHeartUtil() {
    }

    public static synchronized UdpHeartUtil getInstance() {
        if (instance == null) {
            instance = new UdpHeartUtil();
        }
        return instance;
    }

    /**
     * Control heartbeat: the connection info as JSON text (UTF-8), with the account, the server
     * address (js_ip, as at login), and the phone's address and MAC from the cache.
     */
    public byte[] sendServerContent(String serverIp) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("js_username", AppDataCache.getInstance().getString("login_account"));
            jsonObject.put("js_ip", serverIp);
            jsonObject.put("js_local_ip", AppDataCache.getInstance().getString("local_ip"));
            jsonObject.put("js_mac_addr", AppDataCache.getInstance().getString("local_mac"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString().getBytes(Charset.forName("UTF-8"));
    }

    /**
     * Data heartbeat: the 148-byte keepalive, a PCM header (flag 0x04) for the phone's address
     * followed by 128 zero bytes, as PCMNoListenerRecorder sends it. It tells the server the
     * phone's address and port 5120.
     */
    public byte[] sendServerInfo(byte[] localIpByte) {
        byte[] sendData = new byte[SEND_PCM_SIZE + 20];
        byte[] header = StreamHeader.getPCMHeader(localIpByte, 0x04);
        System.arraycopy(header, 0, sendData, 0, 20);
        return sendData;
    }
}
