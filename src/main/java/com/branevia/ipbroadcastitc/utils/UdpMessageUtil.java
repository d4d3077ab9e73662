/*
 * Repeatedly sends one UDP payload to a host every three seconds and reads text replies on the
 * same socket, all through one shared instance. The first send opens the socket on the given local
 * port and creates the timer, and every call then schedules another repeating task. receive blocks
 * on that socket, so a send must have run first. close shuts the socket and cancels every
 * scheduled task, so the next send sets both up again.
 */
package com.branevia.ipbroadcastitc.utils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Timer;
import java.util.TimerTask;

public class UdpMessageUtil {

    /**
     * Shared by every receive call; a datagram longer than 1024 bytes is cut to this size.
     */
    private byte[] bytes = new byte[1024];

    //发送数据使用的UdpSocket
    private DatagramSocket mDatagramSocket = null;
    /**
     * Static, and it also marks whether send has already set up the socket; close puts it back to
     * null.
     */
    private static Timer timer;

    //重复发送信息的间隔时间
    private static final int SEND_INTERVAL_TIME = 3000;

    //构造函数私有化
    private UdpMessageUtil() {
    }

    //用于获取单例的UdpMessage实例
    public static UdpMessageUtil getInstance() {
        // Holder-class idiom: the JVM creates the instance once, when SingleUdpMessage is first
        // loaded by this call.
        return SingleUdpMessage.instance;
    }

    //UdpMessageUtil的内部类用单例
    private static class SingleUdpMessage {
        private static UdpMessageUtil instance = new UdpMessageUtil();
    }

    /**
     * 定时循环发送信息
     *
     * @param host      目标地址;
     * @param port      目标端口;
     * @param bytes     发送的byte[]类型的数据
     * @param localPort 本地端口
     */
    public void send(final String host, final int port, final byte[] bytes, int localPort) {
        try {
            DatagramPacket dp;
            // The socket is opened only when no timer exists, so the localPort of later calls is
            // ignored until close runs.
            if (timer == null){
                mDatagramSocket = new DatagramSocket(localPort);
                timer = new Timer();
            }
            // The host is resolved before any task is scheduled, so a failed lookup throws here
            // and is caught below with nothing scheduled.
            dp = new DatagramPacket(bytes, bytes.length, InetAddress.getByName(host), port);
            //设置定时任务,指定要启动的和间隔时间
            TimerTask task = new TimerTask() {
                public void run() {
                    try {
                        // Reopens the socket on localPort if it is null when the task runs.
                        if (mDatagramSocket == null) {
                            mDatagramSocket = new DatagramSocket(localPort);
                        }
                        mDatagramSocket.send(dp);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            };
            // The first packet goes out at once and then every 3000 ms; two calls give two packets
            // per period.
            timer.schedule(task, 0, SEND_INTERVAL_TIME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * UDP接接收信息
     *
     * @param port 本地的端口号
     * @return 返回接收的字符串数据
     */
    public String receive(int port) {
        // 建立用户接收数据的byte数组
        DatagramPacket dp = new DatagramPacket(bytes, bytes.length);
        dp.setPort(port);
        try {
            // Any failure, including a socket that was never opened, is caught and yields an empty
            // string.
            mDatagramSocket.receive(dp);// 从协议栈获得数据
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        // Only the received length is decoded, with the platform default charset, so bytes left
        // over from a longer earlier datagram are dropped.
        return new String(dp.getData(), 0, dp.getLength());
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
            // Cancelling discards all scheduled tasks, and nulling the timer lets the next send
            // rebuild the socket and timer.
            timer.cancel();
            timer = null;
        }
    }
}
