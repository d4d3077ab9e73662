/*
 * Sends raw byte buffers as UDP datagrams to one fixed host on port 5120, over a socket supplied
 * by the caller. The constructor builds one reusable packet, and each SendPacket call swaps in new
 * data and sends it.
 */
package com.branevia.ipbroadcastitc.utils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class JSocketPlay {

    private DatagramSocket socket;
    private DatagramPacket packet;

    public JSocketPlay(DatagramSocket s, InetAddress ip) {
        byte[] nPacket = new byte[1024];//待发送的字节组
        try {
            socket = s;//套接字
            packet = new DatagramPacket(nPacket, 0, nPacket.length, ip, 5120);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void SendPacket(byte[] Packet, int nLen) {
        try {
            // Only the first nLen bytes go out; if nLen is larger than the array, the error is
            // printed and nothing is sent.
            packet.setData(Packet, 0, nLen);
            socket.send(packet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
