/*
 * Every 2000 ms, sends a 148-byte packet with a fresh PCM header to the server address cached as
 * "server_ip", on the PCM UDP port, through UdpPCMMessageUtil's immediate send from local port
 * 5120. Only the header bytes of sendData are written here, so its 128 audio bytes stay zero. stop
 * cancels the timer, and a later start creates a new one.
 */
package com.branevia.ipbroadcastitc.utils.audio;

import com.branevia.ipbroadcastitc.cache.AppDataCache;
import com.branevia.ipbroadcastitc.utils.ConfigUtil;
import com.branevia.ipbroadcastitc.utils.NetWorkUtil;
import com.branevia.ipbroadcastitc.utils.UdpPCMMessageUtil;

import java.util.Timer;
import java.util.TimerTask;

public class PCMNoListenerRecorder {

    private static byte[] localIpByte;
    private static final int SEND_PCM_SIZE = 128;
    private static Timer timer;
    private static byte[] sendData = new byte[SEND_PCM_SIZE + 20];

    public static void startPCMNoListenerRecorder(final String localIp){
        localIpByte = NetWorkUtil.getLocalIpByte(localIp);
        if (timer == null){
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // A new header is built on every tick, so each packet carries the next
                // StreamHeader sequence number.
                byte[] header = StreamHeader.getPCMHeader(localIpByte, 0x04);
                System.arraycopy(header, 0, sendData, 0, 20);
                UdpPCMMessageUtil.getInstance().send(AppDataCache.getInstance().getString("server_ip"), ConfigUtil.SERVICE_PCM_PORT_UDP, sendData, 5120, true);
            }
        }, 0, 2000);
    }

    public static void stopPCMNoListenerRecorder(){
        if (timer != null){
            timer.cancel();
            timer = null;
        }
    }
}
