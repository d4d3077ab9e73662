/*
 * BuilPlay starts a new thread that fills the static list and then calls startTimer; the Timer
 * thread then reads the list and frame_index. Two streams over the same file work together. A
 * Bitstream parses each frame header to learn the size of the next frame, while a FileInputStream
 * copies that many raw bytes into the package after its header. All state lives in static fields,
 * so every call shares one list, index and timer.
 */
package com.branevia.ipbroadcastitc.utils;

import android.util.Log;

import com.branevia.ipbroadcastitc.cache.AppDataCache;
import com.branevia.ipbroadcastitc.utils.audio.StreamHeader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Header;

/**
 * Reads a whole MP3 into memory as packages, each a frame with a 20-byte header in front, then
 * sends one package per frame's duration to the server logged in to. Each call starts a fresh list.
 */
public class JPlayMain {
    private static int frame_size;  //每帧大小
    private static int first_frame_size;  //第一帧大小
    private static int frame_count;  //帧数
    private static int file_size;  //文件大小
    private static float frame_ms; //每帧时间毫秒
    private static Header header;
    private static byte[] localIpByte;
    private static Timer timer;
    private static JSocketPlay nSocketPlay;
    private static List<byte[] > list = new ArrayList<>();
    private static boolean isFirst = true;
    private static Bitstream bitstream = null;
    private static FileInputStream fis = null;
    private static int frame_index = 0;
    public static void BuilPlay(final String filename) throws SocketException, UnknownHostException {
        new Thread(new Runnable() {
            @Override
            public void run() {
                localIpByte = NetWorkUtil.getLocalIpByte(AppDataCache.getInstance().getString("local_ip"));
                // Clearing the list and index first means each call builds and plays only its own
                // file's packages.
                list.clear();
                frame_index = 0;
                DatagramSocket nDatagramSocket = null;
                InetAddress nAddress = null;
                try {
                    nDatagramSocket = new DatagramSocket(5124);
                    nAddress = InetAddress.getByName(AppDataCache.getInstance().getString("server_ip"));
                    nDatagramSocket.setSendBufferSize(64 * 1024);
                } catch (SocketException e) {
                    e.printStackTrace();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
                nSocketPlay = new JSocketPlay(nDatagramSocket, nAddress);
                try {
                    File file = new File(filename);
                    if ((file != null && file.exists()) && file.isFile() ) {
                        fis = new FileInputStream(filename);
                        file_size = fis.available();
                        bitstream = new Bitstream(new FileInputStream(filename));
                        // Skipping header_pos() bytes lines the raw stream up with the first frame
                        // the Bitstream parses, so the copied bytes start at a frame boundary.
                        fis.skip(bitstream.header_pos());
                        header = bitstream.readFrame();
                        if (null != header) {
                            frame_ms = header.ms_per_frame();
                            boolean vbr = header.vbr(); // true,表位VBR格式 否则为CBR格式
                            if (vbr) {
                                float total_sec = header.total_ms(file_size - bitstream.header_pos()) * frame_ms;
                            } else {
                                // 这种算法 是 针对cbr
                                float total_sec = header.total_ms(file_size - bitstream.header_pos());
                            }
                            // Each read takes framesize + 4 bytes. For example, a framesize of 413
                            // gives 417-byte reads and 437-byte packages once the 20 header bytes
                            // are added.
                            first_frame_size = frame_size = header.framesize + 4;
                            frame_count = header.max_number_of_frames(file_size);
                            // closeFrame releases the frame just read so that the next readFrame
                            // moves on to the following header.
                            bitstream.closeFrame();
                            int preFrameCount = 5374 / first_frame_size + 1;
                            byte[] nPackage = null;
                            Log.e("==存储前==", System.currentTimeMillis()+"====");
                            // 读取全部帧，每帧前加20字节的数据头后存入list
                            while (true) {
                                nPackage = new byte[frame_size + 20];
                                try {
                                    // Frame bytes are read in at offset 20, behind the header. A
                                    // short read, such as at end of file, ends the loop without
                                    // storing that package.
                                    if (fis.read(nPackage,20, frame_size) < frame_size) {
                                        break;
                                    } else {
                                        // The frame_count written into each header comes from
                                        // max_number_of_frames(file_size), recomputed after every
                                        // frame.
                                        byte[] broadHeadByte = StreamHeader.getMP3Header(localIpByte, 5128, 2, frame_count, frame_size);
                                        System.arraycopy(broadHeadByte,0,nPackage,0,20);
                                        list.add(nPackage);
                                        // The header read here sets the size of the next package.
                                        // A null header, when no frame is left, stops the loop
                                        // after the current package is stored.
                                        header = bitstream.readFrame();
                                        if (null == header) break;
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (BitstreamException e) {
                                    e.printStackTrace();
                                }
                                frame_size = header.framesize + 4;
                                frame_count = header.max_number_of_frames(file_size);
                                bitstream.closeFrame();
                                isFirst = false;
                            }
                            Log.e("==nPackage==",list.size()+"存储完成:"+System.currentTimeMillis());
                            bitstream.close();
                            fis.close();
                            // Playback starts only after the whole file is stored in the list.
                            startTimer();
                        } else {
                            // When no first frame header can be read, the streams are closed and
                            // the file itself is deleted.
                            if (null != bitstream)
                                bitstream.close();
                            if (null != fis)
                                fis.close();
                            File fDelete = new File(filename);
                            fDelete.delete();
                        }
                    }
                } catch (Exception e) {

                }
            }
        }).start();
    }

    /**
     * Sends one stored package per tick to the cached server_ip on SERVICE_PCM_PORT_UDP through
     * UdpPCMMessageUtil. Ticks run at a fixed rate of frame_ms truncated to whole milliseconds,
     * e.g. 26.12 ms becomes a 26 ms period.
     */
    public static void startTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        //定时播放
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (list.size() > 0) {
                    // Once the index passes the last package, it is reset to 0 and the timer is
                    // cancelled and cleared, so the next startTimer builds a new Timer.
                    if (frame_index > list.size()-1) {
                        frame_index = 0;
                        timer.cancel();
                        timer = null;
                    }
                    Log.e("==nPackage==",Arrays.toString(list.get(frame_index)));
                    UdpPCMMessageUtil.getInstance().send(AppDataCache.getInstance().getString("server_ip"),ConfigUtil.SERVICE_PCM_PORT_UDP,list.get(frame_index),5128,true);
                    frame_index++;
                }
            }
        },0,(long) frame_ms);
    }

    /**
     * Takes the MP3 path as the first argument; exceptions from starting the thread are ignored.
     */
    public static void main(String[] args){
        try {
            JPlayMain.BuilPlay(args[0]);
        } catch (Exception e) {
        }
    }
}
