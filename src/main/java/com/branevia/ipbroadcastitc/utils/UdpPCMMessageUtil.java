/*
 * Shared-instance UDP helper for PCM audio packets. With isData true, send transmits one datagram
 * at once on the caller's thread; otherwise it schedules the datagram every three seconds. The
 * first send opens the socket on localPort and creates the timer. receive reads from that socket
 * into a fixed 148-byte buffer, and close tears both down so that the next send reopens them.
 */
package com.branevia.ipbroadcastitc.utils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Timer;
import java.util.TimerTask;

public class UdpPCMMessageUtil {

    /**
     * 148 bytes is one 20-byte header plus 128 PCM bytes, the packet size PCMRecorder builds.
     */
    private byte[] bytes = new byte[148];
    //发送数据使用的UdpSocket
    private DatagramSocket mDatagramSocket = null;
    private static Timer timer;
    //重复发送信息的间隔时间
    private static final int SEND_INTERVAL_TIME = 3000;

    //构造函数私有化
    private UdpPCMMessageUtil() {
    }

    //用于获取单例的UdpPCMMessageUtil实例
    public static UdpPCMMessageUtil getInstance() {
        return SingleUdpMessage.instance;
    }

    public void send(final String host, final int port, final byte[] bytes, int localPort, boolean isData) {
        try {
            DatagramPacket dp;
            // Setup depends on the timer even for immediate sends, so a first immediate send also
            // creates the timer.
            if (timer == null) {
                mDatagramSocket = new DatagramSocket(localPort);
                timer = new Timer();
            }
            dp = new DatagramPacket(bytes, bytes.length, InetAddress.getByName(host), port);
            if (isData){
                // Immediate path: nothing is scheduled and the send blocks the caller.
                mDatagramSocket.send(dp);
            }else {
                //设置定时任务,指定要启动的和间隔时间
                TimerTask task = new TimerTask() {
                    public void run() {
                        try {
                            mDatagramSocket.send(dp);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                };
                timer.schedule(task, 0, SEND_INTERVAL_TIME);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * UDP接接收信息
     *
     * @param port 本地的端口号
     * @return 返回接收的byte[]数据
     */
    public byte[] receive(int port) {
        // 建立用户接收数据的byte数组
        DatagramPacket dp = new DatagramPacket(bytes, bytes.length);
        dp.setPort(port);
        try {
            // 从协议栈获得数据
            mDatagramSocket.receive(dp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the shared buffer itself, so the next receive overwrites it. After a failure, or
        // a datagram shorter than 148 bytes, the buffer keeps older bytes.
        return dp.getData();
    }


    //关闭发送和接收的Udp，并且停止定时发送
    public void close() {
        if (mDatagramSocket != null) {
            try {
                mDatagramSocket.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            mDatagramSocket = null;
        }
        if (timer != null) {
            // Drops every repeating task scheduled by the non-data path.
            timer.cancel();
            timer = null;
        }
    }

    //UdpPCMMessageUtil的内部类用单例
    private static class SingleUdpMessage {
        /**
         * Created once, when the holder class is first loaded by getInstance.
         */
        private static UdpPCMMessageUtil instance = new UdpPCMMessageUtil();
    }
}
