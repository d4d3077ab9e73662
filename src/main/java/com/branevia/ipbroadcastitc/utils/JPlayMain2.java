/*
 * Streams an MP3 file from the app folder to a fixed address over UDP through JSocketPlay, frame
 * by frame, on the calling thread. A Bitstream parses each frame header to size the next read,
 * while a FileInputStream copies the raw frame bytes into a package. The thread sleeps for one
 * frame's duration before each send, so the call blocks until the file ends.
 */
package com.branevia.ipbroadcastitc.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Header;

public class JPlayMain2 {
    public static void BuilPlay() throws SocketException, UnknownHostException {
        DatagramSocket nDatagramSocket;
        InetAddress nAddress;
        // The socket binds to any free local port and is closed once streaming ends.
        nDatagramSocket = new DatagramSocket();
        nAddress = InetAddress.getByName("172.16.9.211");
        nDatagramSocket.setSendBufferSize(64 * 1024);
        JSocketPlay nSocketPlay = new JSocketPlay(nDatagramSocket, nAddress);
        String filename = CaoZuoMp3Utils.getAppPath() + "test2.mp3";
        try {
            File file = new File(filename);
            if ( (file != null && file.exists()) && file.isFile() ) {
                FileInputStream fis = new FileInputStream(filename);
                Bitstream bitstream = null;
                try {
                    int file_size = fis.available();
                    bitstream = new Bitstream(new FileInputStream(filename));
                    Header header = bitstream.readFrame();
                    if (null != header) {
                        boolean vbr = header.vbr(); // true,表位VBR格式 否则为CBR格式
                        float frame_ms = header.ms_per_frame();
                        if (vbr) {
                            float total_sec = header.total_ms(file_size - bitstream.header_pos()) * frame_ms;
                        } else {
                            // 这种算法 是 针对cbr
                            float total_sec = header.total_ms(file_size - bitstream.header_pos());
                        }
                        int frame_size = 0;
                        frame_size = header.framesize + 4;
                        // Skipping header_pos() bytes aligns the raw reads with the first frame
                        // the Bitstream parsed.
                        fis.skip(bitstream.header_pos());
                        bitstream.closeFrame();
                        int s = 5374 / frame_size + 1;
                        byte[] nPackage = null;
                        // 每隔一帧的时长发送一帧
                        while (true) {
                            // Sleeping before the read delays even the first frame by one frame's
                            // duration, e.g. 26 ms for a frame_ms of 26.12, and paces every later
                            // send the same way.
                            Thread.sleep((long) frame_ms);
                            nPackage = new byte[frame_size + 20];
                            Log.e("==nPackage==",nPackage.length+"======="+frame_size);
                            // A read shorter than frame_size, including at end of file, ends
                            // streaming without sending.
                            if (fis.read(nPackage, 20, frame_size) < frame_size) {
                                break;
                            } else {
                                // Only byte 6 of the 20-byte header is set; the other header bytes
                                // stay zero.
                                nPackage[6] = 2;
                                nSocketPlay.SendPacket(nPackage, nPackage.length);
                                // The next header sets the size of the following read, and a null
                                // header ends the loop.
                                header = bitstream.readFrame();
                                if (null == header)
                                    break;
                                else {
                                    frame_size = header.framesize + 4;
                                    bitstream.closeFrame();
                                }
                            }
                        }
                    } else {
                        // When no first frame header can be read, the streams are closed and the
                        // file is deleted.
                        if (null != bitstream)
                            bitstream.close();
                        if (null != fis)
                            fis.close();
                        File fDelete = new File(filename);
                        fDelete.delete();
                    }
                } catch (Exception e) {

                } finally {
                    // Both streams are closed however sending ends; bitstream closes its own.
                    fis.close();
                    if (null != bitstream)
                        bitstream.close();
                }
            }
        } catch (Exception e) {

        }
        nDatagramSocket.close();
    }
}
